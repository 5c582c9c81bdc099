package beldetia.standardizer;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * What an action changed: the new index of each old atom, -1 for removed atoms.
 */
public class Changes {

    private final int[] oldToNew;

    /** The changes from the atoms before the action to the molecule after it. */
    public Changes(MolAtom[] before, Molecule after) {
        oldToNew = new int[before.length];
        for (int i = 0; i < before.length; i++) {
            oldToNew[i] = after.indexOf(before[i]);
        }
    }

    public int[] getOldToNew() {
        return oldToNew.clone();
    }
}
