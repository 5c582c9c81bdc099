package beldetia.enumeration;

import beldetia.struc.MolAtom;

/**
 * Selection state of atoms for Markush processing: where a molecule has selected atoms only
 * those count; where it has none, every atom counts.
 */
public final class SelectionUtil {

    private SelectionUtil() {
    }

    public static boolean isSelected(MolAtom atom) {
        if (atom.isSelected() || atom.getParent() == null) {
            return true;
        }
        for (MolAtom a : atom.getParent().getAtomArray()) {
            if (a.isSelected()) {
                return false;
            }
        }
        return true;
    }
}
