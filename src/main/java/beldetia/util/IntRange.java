package beldetia.util;

/**
 * A range of integers written as "a-b" or "a".
 */
public class IntRange {

    private final int min;
    private final int max;

    /** @throws NumberFormatException if the text is no range */
    public IntRange(String text) {
        String t = text.trim();
        int dash = t.indexOf('-', 1);
        min = Integer.parseInt((dash < 0 ? t : t.substring(0, dash)).trim());
        max = dash < 0 ? min : Integer.parseInt(t.substring(dash + 1).trim());
    }

    public int min() {
        return min;
    }

    public int max() {
        return max;
    }
}
