/*
 * Builds hit targets for the document's graphic objects, walked in object index order, skipping
 * the chemical structure and the "No Structure" labels.
 */
package beldetia.marvin.sketch.hit.collector;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.Hitable;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.target.chemical.ChemicalTargets;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.NoStructure;
import beldetia.struc.graphics.MChemicalStruct;

import java.util.ArrayList;
import java.util.Collection;

/** The graphic objects of the document (not its structure or No-Structure labels). */
class MObjectCollector implements TargetCollector {

    public Collection<Hitable> collectTargets(MDocument doc, MolPainterTransformations transformations) {
        Collection<Hitable> r = new ArrayList<Hitable>();
        for (int i = 0; i < doc.getObjectCount(); ++i) {
            MObject o = doc.getObject(i);
            // The structure is left to the atom and bond collectors, and the labels to the
            // No-Structure collector, so none of these gets a second, overlapping target here.
            if (!(o instanceof MChemicalStruct) && !(o instanceof NoStructure)) {
                // The remaining objects each get one target through the painter transformation.
                r.add(ChemicalTargets.mObjectTarget(o, transformations));
            }
        }
        return r;
    }
}
