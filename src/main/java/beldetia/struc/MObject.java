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
}
