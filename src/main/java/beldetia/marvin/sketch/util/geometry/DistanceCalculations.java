package beldetia.marvin.sketch.util.geometry;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

/**
 * Distances on the screen between points and line segments given in molecule coordinates.
 */
public final class DistanceCalculations {

    private DistanceCalculations() {
    }

    /**
     * The screen distance of the atom from the segment p1-p2: the three are transformed (a null
     * transform keeps them). p1 and p2 are changed.
     */
    public static double distanceFromLineSegment(DPoint3 p1, DPoint3 p2, CTransform3D transform, MolAtom atom) {
        DPoint3 p = atom.getLocation();
        if (transform != null) {
            transform.transform(p);
        }
        return distanceFromLineSegment(p1, p2, p, transform);
    }

    /**
     * The distance of the screen point p from the segment p1-p2, whose ends are transformed to
     * the screen (a null transform keeps them). p1 and p2 are changed.
     */
    public static double distanceFromLineSegment(DPoint3 p1, DPoint3 p2, DPoint3 p, CTransform3D transform) {
        if (transform != null) {
            transform.transform(p1);
            transform.transform(p2);
        }
        double dx = p2.x - p1.x, dy = p2.y - p1.y;
        double d2 = dx * dx + dy * dy;
        double t = d2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - p1.x) * dx + (p.y - p1.y) * dy) / d2));
        double x = p1.x + t * dx - p.x, y = p1.y + t * dy - p.y;
        return Math.sqrt(x * x + y * y);
    }
}
