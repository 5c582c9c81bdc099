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
}
