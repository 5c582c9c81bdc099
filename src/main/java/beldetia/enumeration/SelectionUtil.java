package beldetia.enumeration;

import beldetia.struc.MolAtom;

/**
 * Selection state of atoms.
 */
public final class SelectionUtil {

    private SelectionUtil() {
    }

    public static boolean isSelected(MolAtom atom) {
        return atom.isSelected();
    }
}
