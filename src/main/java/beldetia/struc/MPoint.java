package beldetia.struc;

/**
 * A point of a document object, for example the end of a line or an arrow.
 */
public class MPoint extends MObject {
    private static final long serialVersionUID = 1L;

    protected final DPoint3 location;

    public MPoint(double x, double y, double z) {
        location = new DPoint3(x, y, z);
    }

    public MPoint(DPoint3 p) {
        this(p.x, p.y, p.z);
    }

    /** A copy of the location (the painter transforms what it gets to the screen). */
    public DPoint3 getLocation() {
        return new DPoint3(location);
    }

    public void setLocation(DPoint3 p) {
        location.set(p.x, p.y, p.z);
    }

    public MPoint(double x, double y) {
        this(x, y, 0);
    }

    /** Points are equal where they stand at the same place. */
    @Override
    public boolean equals(Object o) {
        return o instanceof MPoint && ((MPoint) o).location.equals(location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }

    @Override
    public MPoint clone() {
        return new MPoint(location);
    }

    @Override
    public void transform(CTransform3D t) {
        t.transform(location);
    }

    public double getX() {
        return location.x;
    }

    public double getY() {
        return location.y;
    }

    public double getZ() {
        return location.z;
    }

    @Override
    public int getPointCount() {
        return 1;
    }

    @Override
    public MPoint getPoint(int i) {
        return this;
    }
}
