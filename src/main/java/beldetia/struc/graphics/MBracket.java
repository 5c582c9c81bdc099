package beldetia.struc.graphics;

import beldetia.struc.MPoint;

/**
 * A bracket of an sgroup: a line with two ticks, given by its four points.
 */
public class MBracket extends MPolyline {
    private static final long serialVersionUID = 1L;
    private final int orientation;

    public MBracket(int orientation, MPoint... points) {
        super(false, points);
        this.orientation = orientation;
    }

    public int getBracketOrientation() {
        return orientation;
    }
}
