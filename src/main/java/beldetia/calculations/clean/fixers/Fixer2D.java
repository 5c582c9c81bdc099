package beldetia.calculations.clean.fixers;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

/**
 * Fixes a drawn 2D structure without laying it out again: the drawing keeps its shape and is
 * scaled about its centre so that its median bond length becomes the standard 1.54.
 */
public class Fixer2D {

    private static final double BOND_LENGTH = 1.54;

    private Fixer2D() {
    }

    public static void fixStructure(MoleculeGraph mol) {
        int n = mol.getBondCount();
        if (n == 0) {
            return;
        }
        double[] len = new double[n];
        for (int i = 0; i < n; ++i) {
            MolBond b = mol.getBond(i);
            len[i] = b.getAtom1().getLocation().distance(b.getAtom2().getLocation());
        }
        java.util.Arrays.sort(len);
        double median = len[n / 2];
        if (median <= 0) {
            return;
        }
        double f = BOND_LENGTH / median;
        DPoint3 c = mol.calcCenter();
        for (int i = 0; i < mol.getAtomCount(); ++i) {
            MolAtom a = mol.getAtom(i);
            a.setXYZ(c.x + (a.getX() - c.x) * f, c.y + (a.getY() - c.y) * f, c.z + (a.getZ() - c.z) * f);
        }
    }
}
