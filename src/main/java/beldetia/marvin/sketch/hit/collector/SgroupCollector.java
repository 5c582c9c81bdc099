/*
 * Builds one hit target for each S-group of the document's primary molecule. Each target gets the
 * painter transformation and the font settings.
 */
package beldetia.marvin.sketch.hit.collector;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.sketch.hit.Hitable;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.target.chemical.ChemicalTargets;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.Collection;

/** The S-groups of the document's molecule. */
class SgroupCollector implements TargetCollector {

    private final FontSettings fontSettings;

    SgroupCollector(FontSettings fontSettings) {
        this.fontSettings = fontSettings;
    }

    public Collection<Hitable> collectTargets(MDocument doc, MolPainterTransformations transformations) {
        Collection<Hitable> r = new ArrayList<Hitable>();
        // S-groups are taken from the primary molecule, not from the main graph union that the
        // atom and bond collectors use.
        Molecule m = doc.getPrimaryMolecule();
        // With no primary molecule, an empty array stands in, and the result is an empty list.
        for (Sgroup sg : m != null ? m.getSgroupArray() : new Sgroup[0]) {
            r.add(ChemicalTargets.sgroupTarget(sg, transformations, fontSettings));
        }
        return r;
    }
}
