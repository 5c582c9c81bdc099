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
}
