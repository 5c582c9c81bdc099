package beldetia.struc.graphics;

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
}
