/*
 * A mutable 3D point whose coordinates are public fields, with equality by coordinate value,
 * Euclidean distance, in-place subtraction and copying. Its 2D helpers ignore z.
 */
package beldetia.struc;

import java.io.Serializable;

/**
 * A point or vector in 3D space with double coordinates.
 */
public class DPoint3 implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public double x, y, z;

    public DPoint3() {
    }

    public DPoint3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public DPoint3(DPoint3 p) {
        this(p.x, p.y, p.z);
    }

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distance(DPoint3 p) {
        double dx = x - p.x, dy = y - p.y, dz = z - p.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DPoint3)) {
            return false;
        }
        DPoint3 p = (DPoint3) o;
        // Coordinates are compared with ==, so a point holding NaN is not equal even to itself.
        return x == p.x && y == p.y && z == p.z;
    }

    @Override
    public int hashCode() {
        // Multiplication binds tighter than ^, so this is hash(x) ^ (31*hash(y)) ^ (17*hash(z)).
        return Double.valueOf(x).hashCode() ^ 31 * Double.valueOf(y).hashCode() ^ 17 * Double.valueOf(z).hashCode();
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }

    // ---- used by the painter ----

    @Override
    public DPoint3 clone() {
        // Copies through the copy constructor instead of super.clone, so no
        // CloneNotSupportedException can arise.
        return new DPoint3(this);
    }

    /**
     * Mutates this point: (3, 4, 0) minus (1, 1, 0) leaves (2, 3, 0).
     */
    public void subtract(DPoint3 p) {
        x -= p.x;
        y -= p.y;
        z -= p.z;
    }

    public java.awt.geom.Point2D toPoint2D() {
        return new java.awt.geom.Point2D.Double(x, y);
    }

    /** The direction angle from this point to (px, py). */
    public double angle2D(double px, double py) {
        // Radians in (-pi, pi], ignoring z; from (0, 0) toward (0, 1) gives pi/2.
        return Math.atan2(py - y, px - x);
    }
}
