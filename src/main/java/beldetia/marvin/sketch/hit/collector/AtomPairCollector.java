/*
 * Builds hit targets for atom pairs of the main molecule graph, which is cast to Molecule. The
 * number of source atoms given to the constructor picks which validator query runs. Each returned
 * pair is wrapped, together with the shared weights array, as an atom-pair target.
 */
package beldetia.marvin.sketch.hit.collector;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.Hitable;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.target.chemical.ChemicalTargets;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.util.EFlowPlacementValidators;

import java.util.ArrayList;
import java.util.Collection;

public class AtomPairCollector implements TargetCollector {

    private MolAtom[] source;
    private double[] weights;

    public AtomPairCollector(double[] weights, MolAtom... source) {
        this.weights = weights;
        this.source = source;
    }

    @Override
    public Collection<Hitable> collectTargets(MDocument doc, MolPainterTransformations transformations) {
        Molecule mol = (Molecule) doc.getMainMoleculeGraph();
        MolAtom[][] validPairs;
        // Zero atoms asks for valid source pairs and one atom for valid sink pairs from that atom.
        // Two atoms ask for sink pairs from the bond joining them, and three or more produce no
        // targets.
        switch (source.length) {
            case 0:
                validPairs = EFlowPlacementValidators.getValidSourceAtomPairs(mol);
                break;
            case 1:
                validPairs = EFlowPlacementValidators.getValidSinkAtomPairs(mol, source[0]);
                break;
            case 2:
                validPairs = EFlowPlacementValidators.getValidSinkAtomPairs(mol, source[0].getBondTo(source[1]));
                break;
            default:
                validPairs = new MolAtom[0][];
                break;
        }
        return asHitables(validPairs, transformations);
    }

    private Collection<Hitable> asHitables(MolAtom[][] validPairs, MolPainterTransformations transformations) {
        Collection<Hitable> result = new ArrayList<>();
        for (MolAtom[] pair : validPairs) {
            // Only the first two atoms of each pair are read.
            Hitable h = ChemicalTargets.atomPairTarget(pair[0], pair[1], transformations, weights);
            result.add(h);
        }
        return result;
    }
}
