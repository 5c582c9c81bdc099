package beldetia.core.util;

import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

/**
 * Bond indexes of a molecule graph by pairs of atom indexes.
 */
public class BondTable {
    private final int[][] index;

    public BondTable(MoleculeGraph g) {
        int n = g.getAtomCount();
        index = new int[n][n];
        for (int[] row : index) {
            java.util.Arrays.fill(row, -1);
        }
        for (int k = 0; k < g.getBondCount(); k++) {
            MolBond b = g.getBond(k);
            int i = g.indexOf(b.getAtom1()), j = g.indexOf(b.getAtom2());
            if (i >= 0 && j >= 0) {
                index[i][j] = k;
                index[j][i] = k;
            }
        }
    }

    public int getAtomCount() {
        return index.length;
    }

    /** The index of the bond between atoms i and j, or -1. */
    public int getBondIndex(int i, int j) {
        return index[i][j];
    }
}
