package beldetia.core.calculations;

import beldetia.struc.MoleculeGraph;

/**
 * Tells which atoms and bonds of a classified graph are in rings.
 */
public interface RingClassifier {
    void classify(MoleculeGraph graph);

    boolean isRingAtom(int i);

    /** Whether the bond between atoms i and j is in a ring. */
    boolean isRingBond(int i, int j);
}
