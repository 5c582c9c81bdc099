package beldetia.marvin.paint.internal.graphicselement.bond.calculation;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Intersections of lines with outlines.
 */
public class BondGeometry {

    /**
     * Returns the points where the segment crosses the outline of the shape, with curves
     * flattened to the given flatness.
     */
    public static List<Point2D> getIntersectionPoints(Shape shape, Line2D line, double flatness) {
        List<Point2D> result = new ArrayList<Point2D>();
        double[] c = new double[6];
        double sx = 0, sy = 0, px = 0, py = 0;
        for (PathIterator it = shape.getPathIterator(null, flatness); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO) {
                sx = px = c[0];
                sy = py = c[1];
                continue;
            }
            double x = type == PathIterator.SEG_CLOSE ? sx : c[0];
            double y = type == PathIterator.SEG_CLOSE ? sy : c[1];
            Point2D p = intersect(line, px, py, x, y);
            if (p != null) {
                result.add(p);
            }
            px = x;
            py = y;
        }
        return result;
    }

    /**
     * Returns the crossing of the segment with the outline that lies furthest from the segment's
     * first point, or that point itself when there is none.
     */
    public static Point2D getFurthestIntersectionPointFromLineP1(Shape shape, Line2D line, double flatness) {
        Point2D best = line.getP1();
        double dmax = -1;
        for (Point2D p : getIntersectionPoints(shape, line, flatness)) {
            double d = p.distance(line.getP1());
            if (d > dmax) {
                dmax = d;
                best = p;
            }
        }
        return best;
    }

    private static Point2D intersect(Line2D l, double x3, double y3, double x4, double y4) {
        double x1 = l.getX1(), y1 = l.getY1(), x2 = l.getX2(), y2 = l.getY2();
        double den = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (den == 0) {
            return null;
        }
        double t = ((x1 - x3) * (y3 - y4) - (y1 - y3) * (x3 - x4)) / den;
        double u = ((x1 - x3) * (y1 - y2) - (y1 - y3) * (x1 - x2)) / den;
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }
        return new Point2D.Double(x1 + t * (x2 - x1), y1 + t * (y2 - y1));
    }
}
