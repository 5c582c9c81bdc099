package beldetia.struc.graphics;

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
}
