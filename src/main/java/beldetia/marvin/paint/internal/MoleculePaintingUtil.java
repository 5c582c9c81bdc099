package beldetia.marvin.paint.internal;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Helpers of molecule painting.
 */
class MoleculePaintingUtil {

    /** Molecule property holding the register numbers to show, one a line. */
    static final String REGNO_PROPERTY = "REGNO";

    /**
     * Returns the register numbers of the molecule, or null when it has none.
     */
    static String[] decodeRegno(Molecule mol) {
        String s = mol.getProperty(REGNO_PROPERTY);
        return s == null || s.isEmpty() ? null : s.split("\n");
    }

    /**
     * Sets w[0] to the side the label should extend to: toward 1 when the bonds of the atom point
     * right, toward -1 when they point left, 0 when balanced.
     */
    static void bondweights(MolAtom a, double[] w, String symbol, CTransform3D viewTransform) {
        DPoint3 p = a.getLocation();
        viewTransform.transform(p);
        double sum = 0;
        int n = a.getBondCount();
        for (int i = 0; i < n; ++i) {
            DPoint3 q = a.getBond(i).getOtherAtom(a).getLocation();
            viewTransform.transform(q);
            double d = p.distance(q);
            if (d > 0) {
                sum += (q.x - p.x) / d;
            }
        }
        w[0] = n == 0 ? 0 : Math.max(-1, Math.min(1, sum / n));
    }
}
