package beldetia.marvin.util;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Geometric helpers of the clean and transformation commands.
 */
public class CleanUtil {

    private CleanUtil() {
    }

    /** The rotation by the angle about the line of the bond. */
    public static CTransform3D createRotationAboutBond(MolBond b, double angle) {
        return createRotation(b.getAtom1().getLocation(), b.getAtom2().getLocation(), angle);
    }

    /** The rotation by the angle about the axis through p1 and p2 (Rodrigues' formula). */
    public static CTransform3D createRotation(DPoint3 p1, DPoint3 p2, double angle) {
        double ux = p2.x - p1.x, uy = p2.y - p1.y, uz = p2.z - p1.z;
        double l = Math.sqrt(ux * ux + uy * uy + uz * uz);
        ux /= l;
        uy /= l;
        uz /= l;
        double c = Math.cos(angle), s = Math.sin(angle), t = 1 - c;
        double[][] r = {
            {t * ux * ux + c, t * ux * uy - s * uz, t * ux * uz + s * uy},
            {t * ux * uy + s * uz, t * uy * uy + c, t * uy * uz - s * ux},
            {t * ux * uz - s * uy, t * uy * uz + s * ux, t * uz * uz + c}};
        CTransform3D m = new CTransform3D();
        double[] p = {p1.x, p1.y, p1.z};
        for (int i = 0; i < 3; ++i) {
            double shift = p[i];
            for (int j = 0; j < 3; ++j) {
                m.setMatrixElement(i, j, r[i][j]);
                shift -= r[i][j] * p[j];
            }
            m.setMatrixElement(i, 3, shift);
        }
        return m;
    }

    /**
     * Places the fragments of the molecule side by side, in the order of their first atoms, one
     * bond length apart, so that fragments drawn at the same place no longer overlap.
     *
     * @param horizontal a row from left to right; else a column from top to bottom
     * @param center     centred on the row's (column's) axis; else aligned at the bottom (left)
     */
    public static void arrangeComponents(Molecule mol, boolean horizontal, boolean center) {
        double pos = 0;
        for (int[] frag : mol.findFragIndexes()) {
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (int i : frag) {
                MolAtom a = mol.getAtom(i);
                minX = Math.min(minX, a.getX());
                maxX = Math.max(maxX, a.getX());
                minY = Math.min(minY, a.getY());
                maxY = Math.max(maxY, a.getY());
            }
            double dx = horizontal ? pos - minX : (center ? -(minX + maxX) / 2 : -minX);
            double dy = horizontal ? (center ? -(minY + maxY) / 2 : -minY) : pos - maxY;
            for (int i : frag) {
                MolAtom a = mol.getAtom(i);
                a.setXYZ(a.getX() + dx, a.getY() + dy, a.getZ());
            }
            pos += horizontal ? maxX - minX + 1.54 : -(maxY - minY + 1.54);
        }
    }
}
