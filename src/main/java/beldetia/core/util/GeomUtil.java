package beldetia.core.util;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Plane geometry helpers of the painter.
 */
public class GeomUtil {

    /** The point at fraction t of the way from p1 to p2. */
    public static DPoint3 calcDividingPoint(DPoint3 p1, DPoint3 p2, double t) {
        return new DPoint3(p1.x + t * (p2.x - p1.x), p1.y + t * (p2.y - p1.y), p1.z + t * (p2.z - p1.z));
    }

    /**
     * The point at distance len * |p - from| from p, in the direction of from->p turned by the
     * angle (counterclockwise for a positive sign).
     */
    public static float[] getNextDirection(DPoint3 from, DPoint3 p, double len, int sign, double angle) {
        double dx = p.x - from.x, dy = p.y - from.y;
        double a = sign * angle;
        double c = Math.cos(a), s = Math.sin(a);
        return new float[] {(float) (p.x + len * (dx * c - dy * s)), (float) (p.y + len * (dx * s + dy * c))};
    }

    /** The largest parameter u along o1->o2 at which an atom of the molecules projects. */
    public static double getMaxUFor(DPoint3 o1, DPoint3 o2, List<Molecule> mols) {
        return extremeU(o1, o2, mols, true);
    }

    /** The smallest parameter u along o1->o2 at which an atom of the molecules projects. */
    public static double getMinUFor(DPoint3 o1, DPoint3 o2, List<Molecule> mols) {
        return extremeU(o1, o2, mols, false);
    }

    private static double extremeU(DPoint3 o1, DPoint3 o2, List<Molecule> mols, boolean max) {
        double dx = o2.x - o1.x, dy = o2.y - o1.y;
        double d2 = dx * dx + dy * dy;
        double r = max ? -Double.MAX_VALUE : Double.MAX_VALUE;
        for (Molecule m : mols) {
            for (int i = 0; i < m.getAtomCount(); ++i) {
                MolAtom a = m.getAtom(i);
                double u = d2 == 0 ? 0 : ((a.getX() - o1.x) * dx + (a.getY() - o1.y) * dy) / d2;
                r = max ? Math.max(r, u) : Math.min(r, u);
            }
        }
        return r;
    }

    /** Removes the carets of a TeX-like text. */
    public static String removeCaret(String s) {
        return s == null ? "" : s.replace("^", "");
    }
}
