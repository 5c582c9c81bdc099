package beldetia.struc;

import java.io.Serializable;

/**
 * Base class of the objects that a document holds beside its molecule.
 */
public abstract class MObject implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /** The document that holds this object, or null. */
    protected MDocument parentDocument;

    public MDocument getParentDocument() {
        return parentDocument;
    }

    public void setParentDocument(MDocument doc) {
        parentDocument = doc;
    }

    // ---- used by the painter ----

    private java.awt.Color color;
    private MObject parent;

    /** The object's own color, or null for the default. */
    public java.awt.Color getColor() {
        return color;
    }

    public void setColor(java.awt.Color c) {
        color = c;
    }

    /** Sets the object this one is a part of (a point of a line). */
    public void setParent(MObject p) {
        parent = p;
    }

    public boolean isChildOf(MObject o) {
        for (MObject p = parent; p != null; p = p.parent) {
            if (p == o) {
                return true;
            }
        }
        return false;
    }

    /** A shallow copy, not yet in a document. */
    @Override
    public MObject clone() {
        try {
            MObject o = (MObject) super.clone();
            o.parentDocument = null;
            return o;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Whether the object can be selected on its own. */
    public boolean isInternalSelectable() {
        return true;
    }

    // ---- used by the editor ----

    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    /** Transforms the object's coordinates; an object without coordinates stays. */
    public void transform(CTransform3D t) {
    }

    public int getPointCount() {
        return 0;
    }

    /** The i-th point of the object. */
    public MPoint getPoint(int i) {
        throw new IndexOutOfBoundsException("No point " + i + " in " + getClass().getSimpleName());
    }

    /** Puts the centre of the object's points, transformed by t if given, into p. */
    public void calcCenter(DPoint3 p, CTransform3D t) {
        int n = getPointCount();
        p.set(0, 0, 0);
        for (int i = 0; i < n; ++i) {
            DPoint3 q = getPoint(i).getLocation();
            if (t != null) {
                t.transform(q);
            }
            p.set(p.x + q.x / n, p.y + q.y / n, p.z + q.z / n);
        }
    }

    /** Widens xmin, ymin, xmax, ymax (xyminm) to the object's points, transformed by t if given. */
    public void updateBoundingRect(double[] xyminm, CTransform3D t) {
        for (int i = 0; i < getPointCount(); ++i) {
            DPoint3 q = getPoint(i).getLocation();
            if (t != null) {
                t.transform(q);
            }
            xyminm[0] = Math.min(xyminm[0], q.x);
            xyminm[1] = Math.min(xyminm[1], q.y);
            xyminm[2] = Math.max(xyminm[2], q.x);
            xyminm[3] = Math.max(xyminm[3], q.y);
        }
    }

    /**
     * Transforms the object's coordinates.
     *
     * @param opts unused
     * @param ref  unused
     */
    public void transform(CTransform3D t, int opts, MObject ref) {
        transform(t);
    }

    /**
     * The distance of the point (x, y) from the object's outline, the points transformed by t:
     * the lines through its points in order.
     */
    public double distanceFrom(double x, double y, CTransform3D t) {
        int n = getPointCount();
        double best = Double.MAX_VALUE;
        DPoint3 prev = null;
        for (int i = 0; i < n; ++i) {
            DPoint3 p = getPoint(i).getLocation();
            t.transform(p);
            best = Math.min(best, prev == null ? Math.hypot(p.x - x, p.y - y) : segment(prev, p, x, y));
            prev = p;
        }
        return best;
    }

    /** Distance of (x, y) from the segment a-b. */
    protected static double segment(DPoint3 a, DPoint3 b, double x, double y) {
        double dx = b.x - a.x, dy = b.y - a.y;
        double l2 = dx * dx + dy * dy;
        double s = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / l2));
        return Math.hypot(a.x + s * dx - x, a.y + s * dy - y);
    }
}
