/*
 * Converts a molecule graph to a CDK container, marks its ring atoms and bonds, and answers ring
 * queries by atom index.
 */
package beldetia.core.calculations;

import beldetia.formats.CdkConverter;
import beldetia.struc.MoleculeGraph;

import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

/**
 * Ring atoms and ring bonds of a graph (ring perception by CDK).
 */
public class BondClassifier implements RingClassifier {

    private IAtomContainer container;

    @Override
    public void classify(MoleculeGraph graph) {
        container = CdkConverter.toCdk(graph);
        Cycles.markRingAtomsAndBonds(container);
    }

    @Override
    public boolean isRingAtom(int i) {
        // classify must run before any query, and the indexes are those of the converted
        // container.
        return container.getAtom(i).isInRing();
    }

    @Override
    public boolean isRingBond(int i, int j) {
        IBond b = container.getBond(container.getAtom(i), container.getAtom(j));
        // A null bond means the atoms are not bonded, which counts as not a ring bond.
        return b != null && b.isInRing();
    }
}
