/*
 * Static factories for each kind of TargetCollector, so callers depend only on the interface. The
 * atom-pair factory passes its weights and source atoms through unchanged, so the count of atoms
 * supplied decides which pairs the resulting collector yields.
 */
package beldetia.marvin.sketch.hit.collector;

import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.struc.MolAtom;

public class Collectors {

    public static TargetCollector atomCollector() {
        return new AtomCollector();
    }

    public static TargetCollector bondCollector() {
        return new BondCollector();
    }

    public static TargetCollector atomPairCollector(double[] weights, MolAtom... source) {
        return new AtomPairCollector(weights, source);
    }

    public static TargetCollector noStructureCollector(FontSettings fontSettings) {
        return new NoStructureCollector(fontSettings);
    }

    public static TargetCollector sgroupCollector(FontSettings fontSettings) {
        return new SgroupCollector(fontSettings);
    }

    public static TargetCollector mObjectCollector() {
        return new MObjectCollector();
    }

}
