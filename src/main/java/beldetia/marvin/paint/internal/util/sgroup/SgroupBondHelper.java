package beldetia.marvin.paint.internal.util.sgroup;

import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.CTransform3D;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SgroupAtom;

import java.awt.Graphics2D;

/**
 * Collects the bonds between contracted sgroups for painting as bridges after the atoms.
 * Stand-in: bridge painting (the amino acid chain layout of util.aminoacid) is not built, so no
 * bond is taken over and every bond is painted as an ordinary bond.
 */
public class SgroupBondHelper {

    public SgroupBondHelper(Molecule mol, MolPainterCommon common, CTransform3D t, ColorCollection colors) {
    }

    /**
     * Returns whether the helper paints the bond; it never does.
     */
    public boolean registerSgroupBond(SgroupAtom from, SgroupAtom to, MolBond bond) {
        return false;
    }

    public void paint(Graphics2D g, CTransform3D t) {
    }
}
