package beldetia.marvin.modelling.struc;

import beldetia.struc.Molecule;

/**
 * Finds the atom correspondences of a molecule with itself (its symmetries), for overlays that
 * may match symmetric atoms to each other.
 */
public interface SelfMatchInterface {

    void setMol(Molecule mol);

    /** The correspondences: result[k][i] is the atom that atom i goes to in the k-th one. */
    int[][] getResult();
}
