package beldetia.marvin.paint.internal;

import java.awt.Color;

/**
 * The colors of the two halves of a bond or the single color of an atom.
 */
public class Shades {

    private final Color first;
    private final Color second;

    public Shades(Color first, Color second) {
        this.first = first;
        this.second = second;
    }

    public Color getFirst() {
        return first;
    }

    public Color getSecond() {
        return second;
    }

    public boolean isUniform() {
        return first.equals(second);
    }
}
