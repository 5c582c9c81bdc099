package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;

/**
 * A group of atoms bound as a whole (for example a ring in a haptic bond) through a central
 * atom.
 */
public class MulticenterSgroup extends Sgroup {
    private static final long serialVersionUID = 1L;
    private MolAtom centralAtom;

    public MolAtom getCentralAtom() {
        return centralAtom;
    }

    public void setCentralAtom(MolAtom a) {
        centralAtom = a;
    }

    /** Whether an atom of the group has a bond to an atom outside it other than the center. */
    public boolean hasNonCoordinateBond() {
        for (int i = 0; i < getAtomCount(); ++i) {
            MolAtom a = getAtom(i);
            for (int j = 0; j < a.getBondCount(); ++j) {
                MolAtom o = a.getBond(j).getOtherAtom(a);
                if (o != centralAtom && indexOf(o) < 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public int indexOf(MolAtom a) {
        for (int i = 0; i < getAtomCount(); ++i) {
            if (getAtom(i) == a) {
                return i;
            }
        }
        return -1;
    }
}
