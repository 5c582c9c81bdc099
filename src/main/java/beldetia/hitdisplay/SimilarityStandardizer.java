/*
 * Pairs a molecule with a standardized form and with atom index maps in both directions between
 * them. Without a Standardizer the standardized molecule is the very same object and both maps are
 * the identity; with one, a clone is standardized and the maps come from the Standardizer. The
 * getters hand out the stored molecules and arrays themselves, so callers share them.
 */
package beldetia.hitdisplay;

import beldetia.reaction.Standardizer;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;

class SimilarityStandardizer {

    private final Standardizer standardizer;
    private final Molecule origMol;
    private final Molecule standardMol;
    /** maps old to new (non standard to standard) */
    private final int[] mapOldNew;
    /** maps new to old (standard to nonstandard) */
    private final int[] mapNewOld;

    public SimilarityStandardizer(Molecule mol, Standardizer standardizer) {
        this.standardizer = standardizer;
        origMol = mol;
        // Identity maps: for three atoms both arrays are {0, 1, 2}.
        if (standardizer == null) {
            standardMol = origMol;
            mapOldNew = new int[mol.getAtomCount()];
            mapNewOld = new int[mol.getAtomCount()];
            for (int i = 0; i < mapOldNew.length; i++) {
                mapOldNew[i] = i;
                mapNewOld[i] = i;
            }
        } else {
            standardMol = origMol.cloneMolecule();
            standardizer.setAtomIndexQuery(true);
            try {
                standardizer.standardize(standardMol);
            } catch (SearchException se) {
                throw new IllegalArgumentException("cannot standardize input molecule");
            }
            // Read straight after standardize, before the shared Standardizer handles another
            // molecule.
            mapOldNew = standardizer.getOldToNew();
            mapNewOld = standardizer.getNewToOld();
        }
    }

    /**
     * @return the standardMol
     */
    Molecule getStandardMol() {
        return standardMol;
    }

    /**
     * @return the mapOldNew
     */
    int[] getMapOldNew() {
        return mapOldNew;
    }

    /**
     * @return the mapNewOld
     */
    int[] getMapNewOld() {
        return mapNewOld;
    }

    /**
     * @return the origMol
     */
    Molecule getOrigMol() {
        return origMol;
    }
}
