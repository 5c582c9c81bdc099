package beldetia.struc.graphics;

import beldetia.struc.MPoint;

/**
 * The middle point of a line, which moves the whole line.
 */
public class MMidPoint extends MPoint {
    private static final long serialVersionUID = 1L;

    public MMidPoint(double x, double y) {
        super(x, y, 0);
    }
}
