/*
 * Builds one hit target per atom of the document's main molecule graph union, in atom index order,
 * all using the given painter transformation.
 */
package beldetia.marvin.sketch.hit.collector;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.Hitable;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.target.chemical.ChemicalTargets;
import beldetia.struc.MDocument;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.Collection;

/** The atoms of the document's molecule. */
class AtomCollector implements TargetCollector {

    public Collection<Hitable> collectTargets(MDocument doc, MolPainterTransformations transformations) {
        Collection<Hitable> r = new ArrayList<Hitable>();
        // An empty graph gives an empty list.
        MoleculeGraph g = doc.getMainMoleculeGraph().getGraphUnion();
        for (int i = 0; i < g.getAtomCount(); ++i) {
            // Each atom gets its own target, which measures its distance on screen.
            r.add(ChemicalTargets.atomTarget(g.getAtom(i), transformations));
        }
        return r;
    }
}
