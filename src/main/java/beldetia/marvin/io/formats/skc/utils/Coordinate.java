package beldetia.marvin.io.formats.skc.utils;

import beldetia.struc.DPoint3;

/**
 * A point of an SKC sketch in sketch units: decipoints (1/720 inch), the y axis pointing down.
 */
public class Coordinate {

    /** Core units per decipoint: a sketch bond of 200 decipoints becomes the usual 1.54. */
    private static final double SCALE = 1.54 / 200;

    private final double x;
    private final double y;

    public Coordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** The point in core coordinates, the y axis pointing up. */
    public DPoint3 getMrvDPoint3() {
        return new DPoint3(x * SCALE, -y * SCALE, 0);
    }
}
