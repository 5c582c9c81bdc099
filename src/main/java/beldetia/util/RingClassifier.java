/*
 * Declares a classify step over a CGraph plus boolean queries by integer index or index pair.
 */
package beldetia.util;

import beldetia.struc.CGraph;

public interface RingClassifier {
    void classify(CGraph g);
    boolean isRingAtom(int ai);
    boolean isRingBond(int ai, int aj);
}
