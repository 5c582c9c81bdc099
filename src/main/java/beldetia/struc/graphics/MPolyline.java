package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;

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

    /** A copy with copies of the points. */
    @Override
    public MPolyline clone() {
        MPolyline l = (MPolyline) super.clone();
        l.points = new MPoint[points.length];
        for (int i = 0; i < points.length; ++i) {
            l.points[i] = points[i].clone();
            l.points[i].setParent(l);
        }
        return l;
    }

    @Override
    public void transform(CTransform3D t) {
        for (MPoint p : points) {
            p.transform(t);
        }
    }
}
