package beldetia.marvin.paint.constants;

/**
 * The rendering styles, in the order of their weight, as stored in bits 3-5 of the display
 * options.
 */
public enum RenderingStyle {
    WIREFRAME, WIREKNOBS, STICKS, BALLSTICK, SPACEFILL;

    public static final int MASK = 0x38;
    private static final int SHIFT = 3;

    public static RenderingStyle get(int dispopts) {
        int i = (dispopts & MASK) >> SHIFT;
        return i < values().length ? values()[i] : WIREFRAME;
    }

    public int toDispopts(int dispopts) {
        return (dispopts & ~MASK) | (ordinal() << SHIFT);
    }

    public boolean lessOrEquals(RenderingStyle s) {
        return ordinal() <= s.ordinal();
    }

    public boolean lt(RenderingStyle s) {
        return ordinal() < s.ordinal();
    }
}
