package beldetia.util;

import beldetia.common.util.TernaryBoolean;

/**
 * Ring membership of atoms and bonds in an R-group molecule, where it may depend on the
 * R-group members chosen: UNKNOWN unless the walk of R-atoms leading to the atom is given.
 */
public interface RgMoleculeRingClassifier {
    TernaryBoolean getRingmembershipOfAtom(int i);

    TernaryBoolean getRingmembershipOfAtom(int i, int[] graphWalkToAtom);

    TernaryBoolean getRingmembershipOfBond(int i, int j);

    TernaryBoolean getRingmembershipOfBond(int i, int j, int[] graphWalkToAtom);
}
