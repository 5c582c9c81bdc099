package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;

/**
 * A rectangle given by its four corners (upper left first, then clockwise).
 */
public class MRectangle extends MPolyline {
    private static final long serialVersionUID = 1L;

    public MRectangle() {
        super(false, new MPoint(0, 0, 0), new MPoint(0, 0, 0), new MPoint(0, 0, 0), new MPoint(0, 0, 0));
    }

    /**
     * Sets the rectangle from two opposite corners: p1 the upper left, p2 the lower right.
     */
    public void setCorners(MPoint p1, MPoint p2) {
        double x1 = p1.getLocation().x, y1 = p1.getLocation().y;
        double x2 = p2.getLocation().x, y2 = p2.getLocation().y;
        points[0].setLocation(new DPoint3(x1, y1, 0));
        points[1].setLocation(new DPoint3(x2, y1, 0));
        points[2].setLocation(new DPoint3(x2, y2, 0));
        points[3].setLocation(new DPoint3(x1, y2, 0));
    }

    /** 0 inside the rectangle, else the distance from its sides. */
    @Override
    public double distanceFrom(double x, double y, CTransform3D t) {
        DPoint3[] p = new DPoint3[4];
        double xmin = Double.MAX_VALUE, xmax = -Double.MAX_VALUE, ymin = Double.MAX_VALUE, ymax = -Double.MAX_VALUE;
        for (int i = 0; i < 4; ++i) {
            p[i] = getPoint(i).getLocation();
            t.transform(p[i]);
            xmin = Math.min(xmin, p[i].x);
            xmax = Math.max(xmax, p[i].x);
            ymin = Math.min(ymin, p[i].y);
            ymax = Math.max(ymax, p[i].y);
        }
        if (x >= xmin && x <= xmax && y >= ymin && y <= ymax) {
            return 0;
        }
        double best = Double.MAX_VALUE;
        for (int i = 0; i < 4; ++i) {
            best = Math.min(best, segment(p[i], p[(i + 1) % 4], x, y));
        }
        return best;
    }
}
