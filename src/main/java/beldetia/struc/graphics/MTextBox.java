package beldetia.struc.graphics;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;

import java.awt.Font;
import java.awt.Graphics2D;

/**
 * A text in a rectangle given by its four corners (upper left first, then clockwise).
 */
public class MTextBox extends MRectangle {
    private static final long serialVersionUID = 1L;
    /** Font size in points at the default scale. */
    private double fontSize = 10;
    private String text = "";

    public MTextBox() {
    }

    /** Alignments: 0 left (top), 1 centre, 2 right (bottom). */
    private int horizontalAlignment = 1;
    private int verticalAlignment = 1;

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(int a) {
        horizontalAlignment = a;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(int a) {
        verticalAlignment = a;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(double size) {
        fontSize = size;
    }

    /**
     * The width of the longest text line in molecule units (the font size is in points at the
     * default scale of 28 points an Angstrom).
     */
    public double calcWidth(Graphics2D g) {
        Font f = new Font(Font.SANS_SERIF, Font.PLAIN, 12).deriveFont((float) fontSize);
        double w = 0;
        for (String line : text.split("\n")) {
            w = Math.max(w, f.getStringBounds(line, g.getFontRenderContext()).getWidth());
        }
        return w / 28;
    }

    // ---- used by the editor ----

    private boolean autoSize;
    private int cursorPos;
    private int selectionStart;

    /** An automatically sized box grows and shrinks with its text from the upper left corner. */
    public void setAutoSize(boolean b) {
        autoSize = b;
        fitText();
    }

    /**
     * The text position (0..length) nearest to the point, or -1 if the point is outside the box.
     * Characters are taken as wide as the box's width divided by the longest line.
     *
     * @param select whether the position extends a selection (a point outside still counts
     *               then, at the nearest position)
     */
    public int determinePosition(DPoint3 p, boolean select) {
        DPoint3 ul = getPoint(0).getLocation(), lr = getPoint(2).getLocation();
        double x1 = Math.min(ul.x, lr.x), x2 = Math.max(ul.x, lr.x);
        double y1 = Math.min(ul.y, lr.y), y2 = Math.max(ul.y, lr.y);
        if (!select && (p.x < x1 || p.x > x2 || p.y < y1 || p.y > y2)) {
            return -1;
        }
        String[] lines = text.split("\n", -1);
        double lh = lineHeight();
        int line = (int) Math.max(0, Math.min(lines.length - 1, Math.floor((y2 - p.y) / lh)));
        int col = (int) Math.max(0, Math.min(lines[line].length(), Math.round((p.x - x1) / charWidth())));
        int pos = 0;
        for (int i = 0; i < line; ++i) {
            pos += lines[i].length() + 1;
        }
        return pos + col;
    }

    /** Puts the text cursor at the position, extending the selection from the old one or not. */
    public void setCursorPos(int pos, boolean select) {
        cursorPos = Math.max(0, Math.min(text.length(), pos));
        if (!select) {
            selectionStart = cursorPos;
        }
    }

    public int getCursorPos() {
        return cursorPos;
    }

    /** Types a character at the cursor (backspace deletes the one before it). */
    public void type(char c) {
        int a = Math.min(selectionStart, cursorPos), b = Math.max(selectionStart, cursorPos);
        a = Math.min(a, text.length());
        b = Math.min(b, text.length());
        if (c == '\b') {
            if (a == b && a > 0) {
                --a;
            }
            text = text.substring(0, a) + text.substring(b);
        } else {
            text = text.substring(0, a) + c + text.substring(b);
            ++a;
        }
        cursorPos = selectionStart = a;
        fitText();
    }

    /** Sizes an automatically sized box to its text. */
    public void fitText() {
        if (!autoSize) {
            return;
        }
        String[] lines = text.split("\n", -1);
        int w = 1;
        for (String l : lines) {
            w = Math.max(w, l.length());
        }
        DPoint3 ul = getPoint(0).getLocation();
        setCorners(new MPoint(ul.x, ul.y), new MPoint(ul.x + w * charWidth(), ul.y - lines.length * lineHeight()));
    }

    /** Molecule units per character: the font size at 28 points an Angstrom, 0.6 em wide. */
    private double charWidth() {
        return fontSize * 0.6 / 28;
    }

    private double lineHeight() {
        return fontSize * 1.2 / 28;
    }
}
