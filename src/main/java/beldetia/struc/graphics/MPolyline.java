package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;

/**
 * A line through points; with an arrow head at the end when it is an arrow.
 */
public class MPolyline extends MObject {
    private static final long serialVersionUID = 1L;
    protected MPoint[] points;
    private final boolean arrow;

    public MPolyline(boolean arrow, MPoint... points) {
        this.arrow = arrow;
        this.points = points;
        for (MPoint p : points) {
            p.setParent(this);
        }
    }

    public int getPointCount() {
        return points.length;
    }

    public MPoint getPoint(int i) {
        return points[i];
    }

    public MPoint[] getPoints() {
        return points;
    }

    /** Arrow head flags of a point: 1 for the head at the last point of an arrow, else 0. */
    public int getArrowFlags(int i) {
        return arrow && i == points.length - 1 ? 1 : 0;
    }

    /** The centre of the points; the transform, if given, is applied to it. */
    public void calcCenter(DPoint3 p, CTransform3D t) {
        double x = 0, y = 0, z = 0;
        for (MPoint m : points) {
            x += m.getLocation().x;
            y += m.getLocation().y;
            z += m.getLocation().z;
        }
        int n = Math.max(1, points.length);
        p.set(x / n, y / n, z / n);
        if (t != null) {
            t.transform(p);
        }
    }

    /** A copy with copies of the points. */
    @Override
    public MPolyline clone() {
        MPolyline c = (MPolyline) super.clone();
        c.points = new MPoint[points.length];
        for (int i = 0; i < points.length; i++) {
            c.points[i] = new MPoint(points[i].getLocation());
            c.points[i].setParent(c);
        }
        return c;
    }

    public boolean isArrow() {
        return arrow;
    }

    // ---- used by the editor ----

    /** A line without points yet. */
    public MPolyline() {
        this(false);
    }

    /** A line between two points. */
    public MPolyline(MPoint p1, MPoint p2) {
        this(false, p1, p2);
    }

    /** The line l continued to the point p. */
    public MPolyline(MPolyline l, MPoint p) {
        this(l.arrow, append(l.points, p));
    }

    private static MPoint[] append(MPoint[] pts, MPoint p) {
        MPoint[] r = new MPoint[pts.length + 1];
        for (int i = 0; i < pts.length; ++i) {
            r[i] = pts[i].clone();
        }
        r[pts.length] = p;
        return r;
    }

    @Override
    public void transform(CTransform3D t) {
        for (MPoint p : points) {
            p.transform(t);
        }
    }
}
