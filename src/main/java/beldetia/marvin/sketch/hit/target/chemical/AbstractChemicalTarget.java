package beldetia.marvin.sketch.hit.target.chemical;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.Hitable;
import beldetia.struc.DPoint3;

import java.awt.geom.Point2D;

/**
 * Base of the chemical targets: they test screen points against their objects through the
 * painter's transformation.
 */
abstract class AbstractChemicalTarget implements Hitable {

    protected final MolPainterTransformations transforms;

    protected AbstractChemicalTarget(MolPainterTransformations transforms) {
        this.transforms = transforms;
    }

    /** The screen point of a place. */
    protected Point2D screen(DPoint3 p) {
        DPoint3 q = new DPoint3(p);
        transforms.transform(q);
        return new Point2D.Double(q.x, q.y);
    }

    /** Distance of a point from the segment a-b (screen coordinates). */
    protected static double segmentDistance(Point2D p, Point2D a, Point2D b) {
        double dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
        double l2 = dx * dx + dy * dy;
        double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / l2));
        return p.distance(a.getX() + t * dx, a.getY() + t * dy);
    }
}
