package beldetia.marvin.sketch;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * The button-down step of the delete tool ({@link RubberSO}), which calls it by name through
 * {@link MolEditor#callInteger}: the pointed atom, bond, S-group or graphic object is deleted;
 * over nothing a selecting rectangle begins, whose content the button-up deletes.
 */
class RubberUtil {

    private RubberUtil() {
    }

    static int buttonDown(MolEditor medit, SelectUtil su, Boolean dblClick, Integer modifiers) {
        SketchObject so = medit.pntObject;
        Molecule mol = medit.getMol();
        if (so instanceof AtomSO && ((AtomSO) so).getAtom().getParent() != null) {
            MolAtom a = ((AtomSO) so).getAtom();
            medit.ungroupSgroupOf(a, true);
            MolAtom[] ligands = a.getLigands();
            mol.removeAtom(a);
            for (MolAtom l : ligands) {
                l.valenceCheck();
            }
        } else if (so instanceof BondSO && ((BondSO) so).getBond().getParent() != null) {
            MolBond b = ((BondSO) so).getBond();
            medit.ungroupSgroupOf(b);
            mol.removeBond(b);
            b.getAtom1().valenceCheck();
            b.getAtom2().valenceCheck();
        } else if (so instanceof SgroupSO) {
            for (int i = ((SgroupSO) so).getSgroup().getAtomCount() - 1; i >= 0; --i) {
                mol.removeAtom(((SgroupSO) so).getSgroup().getAtom(i));
            }
            mol.removeSgroup(((SgroupSO) so).getSgroup());
        } else if (so instanceof MObjectSO) {
            medit.getDocument().removeObject(((MObjectSO) so).getMObject());
        } else {
            su.begRS();
            return 0;
        }
        medit.pntObject = null;
        medit.historize();
        return 2;
    }
}
