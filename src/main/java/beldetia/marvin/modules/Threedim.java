package beldetia.marvin.modules;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.Arrays;

/**
 * Z-order related utilities package.
 */
public
class Threedim {

    /**
     * Number of bits used for the object index.
     */
    final static private int INDEX_NBITS = 31;

    /**
     * This mask will always produce a positive result (and don't exceed int maximum).
     */
    final static private long INDEX_MASK = (long)((1L << INDEX_NBITS) - 1);

    /**
     * Mask for the Z part of a rank.
     */
    final static private long Z_MASK = 0x7fffffffL;

    /**
     * Offset subtracted from Z values to handle negative coordinates.
     */
    final static private double Z_MIN = -1.0737418245E9;

    /**
     * Sort a set of objects using the z coordinate of its centers.
     *
     * @param mol the molecule which contains the objects
     * @param screenCoords screen coordinates ordered by atom index
     * @param nobjs number of objects
     * @param objarray objects to be sorted
     * @param tscr a transformation matrix
     *
     * @see #getMolGraphRank
     * @see #getMolBondRank
     * @see #getMolAtomRank
     * @see #getMObjRank
     */
    public static void zsort(MoleculeGraph mol,
                             DPoint3[] screenCoords,
                             int nobjs,
                             Object[] objarray,
                             CTransform3D tscr) {

        // call a private method based on object type

        long[] ranks = new long[nobjs];
        // Each rank packs a Z key in the high bits and the array index i in the low 31 bits.
        // Sorting the longs therefore orders by Z, and the index can be recovered afterwards.
        for (int i=0; i< nobjs; i++) {
            Object obj = objarray[i];
            if (obj instanceof MolAtom) {
                ranks[i] = getMolAtomRank(mol, screenCoords, i, obj);
            } else if (obj instanceof MolBond || obj instanceof MolAtom[]) {
                MolAtom a1 = null;
                MolAtom a2 = null;
                if (obj instanceof MolBond) {
                    MolBond b = (MolBond)obj;
                    a1 = b.getAtom1();
                    a2 = b.getAtom2();
                } else {
                    MolAtom[] atoms = (MolAtom[])objarray[i];
                    a1 = atoms[0];
                    a2 = atoms[1];
                }
                ranks[i] = getMolBondRank(mol, screenCoords, i, a1, a2);
            } else {
                if (obj instanceof MObject) {
                    ranks[i] = getMObjRank(tscr, i, obj);
                } else {
                    ranks[i] = getMolGraphRank(tscr, i, obj);
                }
            }
        }

        //------------------
        // Sort
        //------------------
        Arrays.sort(ranks);

        //------------------
        // Reorder input
        //------------------
        Object zobjtmp[] = new Object[nobjs];
        for (int i=0; i< nobjs; i++) {
            // Only the low 31 bits hold the index, so nobjs must stay below 2^31. objarray must
            // hold at least nobjs entries; entries past nobjs are left untouched.
            zobjtmp[i] = objarray[(int)(ranks[i] & INDEX_MASK)];
        }
        System.arraycopy(zobjtmp, 0, objarray, 0, nobjs);

    }

    /**
     * Get a rank for MoleculeGraphs.
     *
     * @param tscr a transformation matrix
     * @param i an index for the rank
     * @param obj a MoleculeGraph.
     * @return a rank
     *
     * @see #INDEX_MASK
     * @see #Z_MASK
     * @see #Z_MIN
     */
    private static long getMolGraphRank(CTransform3D tscr, int i, Object obj) {
        DPoint3 pscr = new DPoint3();
        MoleculeGraph molg = (MoleculeGraph)obj;
        molg.calcCenter(pscr);
        tscr.transform(pscr);
        // Subtracting Z_MIN shifts negative z upward before truncation to long. Only the low 31
        // bits are kept, so the order follows Z only while z - Z_MIN stays within [0, 2^31).
        long iz =  (long)(pscr.z - Z_MIN) & Z_MASK;
        return (iz << 32) | i;
    }

    /**
     * Get a rank for MObject-s.
     *
     * @param tscr a transformation matrix
     * @param i an index for the rank
     * @param obj an MObject
     * @return a rank
     *
     * @see #INDEX_MASK
     * @see #Z_MASK
     * @see #Z_MIN
     */
    private static long getMObjRank(CTransform3D tscr, int i, Object obj) {
        DPoint3 pscr = new DPoint3();
        MObject mo = (MObject)obj;
        mo.calcCenter(pscr, tscr);
        long iz =  (long)(pscr.z - Z_MIN) & Z_MASK;
        // This equals (iz << 32) | (1 << 31) | i. Bonds and MObjects get bit 31 set, so at the
        // same Z key they sort after atoms and molecule graphs.
        return ((iz << 1) | 1L) << INDEX_NBITS | i;
    }

    /**
     * Get a rank for bonds.
     *
     * @param mol the molecule which contains the objects
     * @param screenCoords screen coordinates ordered by atom index
     * @param i an index for the rank
     * @param a1 the first atom
     * @param a2 the second atom
     * @return a rank
     *
     * @see #INDEX_MASK
     * @see #Z_MASK
     * @see #Z_MIN
     */
    private static long getMolBondRank(MoleculeGraph mol, DPoint3[] screenCoords, int i, MolAtom a1, MolAtom a2) {
        // Z: the average Z of the two ends of a bond
        int nz = 0;
        double z = 0.0;
        if (a1 != null) {
            DPoint3 p1 = screenCoords[mol.indexOf(a1)];
            z += p1.z;
            nz++;
        }
        if (a2 != null) {
            DPoint3 p2 = screenCoords[mol.indexOf(a2)];
            z += p2.z;
            nz++;
        }
        // With both atoms null, z stays 0. For example, ends at z 2 and z 4 give 3.
        if (nz != 0) {
            z /= nz;
        }

        long iz = (long)(z - Z_MIN) & Z_MASK;
        return ((iz << 1) | 1L) << INDEX_NBITS | i;
    }

    /**
     * Get a rank for atoms.
     *
     * @param mol the molecule which contains the objects
     * @param screenCoords screen coordinates ordered by atom index
     * @param i an index for the rank
     * @param a an atom
     * @return a rank
     *
     * @see #INDEX_MASK
     * @see #Z_MASK
     * @see #Z_MIN
     */
    private static long getMolAtomRank(MoleculeGraph mol, DPoint3[] screenCoords, int i, Object a) {
        // Z of the atom
        DPoint3 p = screenCoords[mol.indexOf((MolAtom)a)];
        long iz =  (long)(p.z - Z_MIN) & Z_MASK;
        return (iz << 32) | i;
    }

}
