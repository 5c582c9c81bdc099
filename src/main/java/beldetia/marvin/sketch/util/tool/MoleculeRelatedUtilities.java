package beldetia.marvin.sketch.util.tool;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

/**
 * Helpers of the editor commands on the selected part of a molecule.
 */
public class MoleculeRelatedUtilities {

    private MoleculeRelatedUtilities() {
    }

    /**
     * The one bond that joins the selection to the rest of its molecule, or null if there is
     * none or more than one.
     */
    public static MolBond findOutGoingBond(MoleculeGraph sel) {
        MolBond found = null;
        for (int i = 0; i < sel.getAtomCount(); ++i) {
            MolAtom a = sel.getAtom(i);
            for (int j = 0; j < a.getBondCount(); ++j) {
                MolBond b = a.getBond(j);
                if (sel.indexOf(b.getOtherAtom(a)) < 0) {
                    if (found != null) {
                        return null;
                    }
                    found = b;
                }
            }
        }
        return found;
    }
}
