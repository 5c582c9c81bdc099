/*
 * Builds one hit target for each "No Structure" label of the document. Each target gets the font
 * settings, which it needs to measure the label's text box when it is hit-tested.
 */
package beldetia.marvin.sketch.hit.collector;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.sketch.hit.Hitable;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.target.chemical.ChemicalTargets;
import beldetia.struc.MDocument;
import beldetia.struc.NoStructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The "No Structure" labels of the document. */
class NoStructureCollector implements TargetCollector {

    /**
     * The settings are handed unchanged to every target this collector makes.
     */
    private final FontSettings fontSettings;

    NoStructureCollector(FontSettings fontSettings) {
        this.fontSettings = fontSettings;
    }

    public Collection<Hitable> collectTargets(MDocument doc, MolPainterTransformations transformations) {
        Collection<Hitable> r = new ArrayList<Hitable>();
        // The list can be null.
        List<NoStructure> all = NoStructure.getAllFromDocument(doc);
        // A null list is read as empty, so a document without labels yields an empty collection
        // rather than failing.
        for (NoStructure n : all != null ? all : new ArrayList<NoStructure>()) {
            r.add(ChemicalTargets.noStructureTarget(n, transformations, fontSettings));
        }
        return r;
    }
}
