package beldetia.sss.search;

import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Bracket (mixture and polymer S-group) data of a molecule for comparing brackets.
 */
public class BracketComparator {

    private BracketComparator() {
    }

    /**
     * For each S-group of the molecule whose type is one of types (and that holds one of atoms,
     * if atoms is not null), the indexes of its S-groups from the outermost ancestor down to the
     * S-group itself.
     */
    public static int[][] initSgroupData(Molecule mol, MolAtom[] atoms, IntVector types) {
        List<int[]> result = new ArrayList<int[]>();
        Sgroup[] sgroups = mol.getSgroupArray();
        for (Sgroup sg : sgroups) {
            if (!contains(types, sg.getType()) || atoms != null && !holdsAny(sg, atoms)) {
                continue;
            }
            List<Integer> chain = new ArrayList<Integer>();
            for (Sgroup s = sg; s != null; s = s.getParentSgroup()) {
                chain.add(0, indexOf(sgroups, s));
            }
            int[] row = new int[chain.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = chain.get(i);
            }
            result.add(row);
        }
        return result.toArray(new int[result.size()][]);
    }

    private static boolean contains(IntVector v, int x) {
        for (int i = 0; i < v.size(); i++) {
            if (v.get(i) == x) {
                return true;
            }
        }
        return false;
    }

    private static boolean holdsAny(Sgroup sg, MolAtom[] atoms) {
        for (MolAtom a : atoms) {
            if (sg.hasAtom(a)) {
                return true;
            }
        }
        return false;
    }

    private static int indexOf(Sgroup[] sgroups, Sgroup s) {
        for (int i = 0; i < sgroups.length; i++) {
            if (sgroups[i] == s) {
                return i;
            }
        }
        return -1;
    }
}
