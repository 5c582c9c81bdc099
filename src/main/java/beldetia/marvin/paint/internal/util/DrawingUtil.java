package beldetia.marvin.paint.internal.util;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Geometry helpers of the painter: script positions at brackets, bond outlines, clipping.
 */
public class DrawingUtil {

    /** The lower right point of the sgroup's rightmost bracket, or null without brackets. */
    public static DPoint3 getSubScriptPosition(Sgroup sg) {
        return bracketCorner(sg, false);
    }

    /** The upper right point of the sgroup's rightmost bracket, or null without brackets. */
    public static DPoint3 getSuperscriptPosition(Sgroup sg) {
        return bracketCorner(sg, true);
    }

    private static DPoint3 bracketCorner(Sgroup sg, boolean top) {
        DPoint3 best = null;
        for (MBracket b : sg.getBrackets()) {
            for (MPoint mp : b.getPoints()) {
                DPoint3 p = mp.getLocation();
                if (best == null || p.x > best.x + 1e-6
                        || (Math.abs(p.x - best.x) <= 1e-6 && (top ? p.y > best.y : p.y < best.y))) {
                    best = new DPoint3(p);
                }
            }
        }
        return best;
    }

    /**
     * The outline of a bond of width w between the points: two sides joined by round ends, as six
     * points (start, control, end of the first end cap, then the same for the second).
     */
    public static DPoint3[] getBondBounds(double w, DPoint3 p1, DPoint3 p2) {
        double dx = p2.x - p1.x, dy = p2.y - p1.y;
        double len = Math.sqrt(dx * dx + dy * dy);
        double nx = len > 0 ? -dy / len * w / 2 : w / 2, ny = len > 0 ? dx / len * w / 2 : 0;
        double ux = len > 0 ? dx / len * w / 2 : 0, uy = len > 0 ? dy / len * w / 2 : 0;
        return new DPoint3[] {
            new DPoint3(p1.x + nx, p1.y + ny, 0), new DPoint3(p1.x - ux, p1.y - uy, 0),
            new DPoint3(p1.x - nx, p1.y - ny, 0), new DPoint3(p2.x - nx, p2.y - ny, 0),
            new DPoint3(p2.x + ux, p2.y + uy, 0), new DPoint3(p2.x + nx, p2.y + ny, 0)};
    }

    /**
     * Places the subscript at the lower and the superscript at the upper end of the right side
     * of a bracket given by its four screen corners; returns {subscript, superscript}.
     */
    public static DPoint3[] calcScriptPosition(Rectangle2D sub, Rectangle2D sup, DPoint3[] q) {
        DPoint3 right1 = q[1].x >= q[0].x ? q[1] : q[0];
        DPoint3 right2 = q[3].x >= q[2].x ? q[3] : q[2];
        DPoint3 low = right1.y > right2.y ? right1 : right2;
        DPoint3 high = low == right1 ? right2 : right1;
        return new DPoint3[] {new DPoint3(low.x, low.y + sub.getHeight() / 2, 0),
            new DPoint3(high.x, high.y + sup.getHeight() / 2, 0)};
    }

    /**
     * Returns the part of the segment that lies inside the closed polygon (between its first and
     * last crossing with the polygon's sides, or from the start when that lies inside).
     */
    public static Line2D intersect2DSegPoly(double x1, double y1, double x2, double y2, DPoint3[] v) {
        Line2D seg = new Line2D.Double(x1, y1, x2, y2);
        List<double[]> ts = new ArrayList<double[]>();
        for (int i = 0; i < v.length; ++i) {
            double x3 = v[i].x, y3 = v[i].y, x4 = v[(i + 1) % v.length].x, y4 = v[(i + 1) % v.length].y;
            double den = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
            if (den == 0) {
                continue;
            }
            double t = ((x1 - x3) * (y3 - y4) - (y1 - y3) * (x3 - x4)) / den;
            double u = ((x1 - x3) * (y1 - y2) - (y1 - y3) * (x1 - x2)) / den;
            if (t >= 0 && t <= 1 && u >= 0 && u <= 1) {
                ts.add(new double[] {t});
            }
        }
        if (ts.isEmpty()) {
            return inside(v, x1, y1) ? seg : new Line2D.Double(x1, y1, x1, y1);
        }
        double tmin = inside(v, x1, y1) ? 0 : 1;
        double tmax = 0;
        for (double[] t : ts) {
            tmin = Math.min(tmin, t[0]);
            tmax = Math.max(tmax, t[0]);
        }
        return new Line2D.Double(x1 + tmin * (x2 - x1), y1 + tmin * (y2 - y1),
                x1 + tmax * (x2 - x1), y1 + tmax * (y2 - y1));
    }

    private static boolean inside(DPoint3[] v, double x, double y) {
        boolean in = false;
        for (int i = 0, j = v.length - 1; i < v.length; j = i++) {
            if ((v[i].y > y) != (v[j].y > y)
                    && x < (v[j].x - v[i].x) * (y - v[i].y) / (v[j].y - v[i].y) + v[i].x) {
                in = !in;
            }
        }
        return in;
    }
}
