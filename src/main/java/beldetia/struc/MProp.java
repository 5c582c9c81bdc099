package beldetia.struc;

import java.io.Serializable;

/**
 * A typed property value attached to a molecule, atom or document.
 */
public abstract class MProp implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /** Whether the value depends on the coordinates (and so must follow transformations). */
    private boolean coordDependent = false;

    public boolean isCoordDependent() {
        return coordDependent;
    }

    public void setCoordDependent(boolean b) {
        coordDependent = b;
    }

    public abstract Object getPropValue();

    public abstract String getPropType();

    public abstract MProp cloneProp();

    public abstract String convertToString();

    public String getPropXSDType() {
        return "string";
    }
}
