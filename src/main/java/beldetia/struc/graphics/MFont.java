/*
 * Holds a bold flag and an italic flag that are set once in the constructor and never changed
 * afterwards, and it is serializable on its own.
 */
package beldetia.struc.graphics;

import java.io.Serializable;

/**
 * The font style of an atom set or text.
 */
public class MFont implements Serializable {
    private static final long serialVersionUID = 1L;
    private final boolean bold;
    private final boolean italic;

    public MFont(boolean bold, boolean italic) {
        this.bold = bold;
        this.italic = italic;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }
}
