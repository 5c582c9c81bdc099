package beldetia.struc.graphics;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;

import java.awt.Font;
import java.awt.Graphics2D;

/**
 * A text in a rectangle given by its four corners (upper left first, then clockwise).
 */
public class MTextBox extends MPolyline {
    private static final long serialVersionUID = 1L;
    /** Font size in points at the default scale. */
    private double fontSize = 10;
    private String text = "";

    public MTextBox() {
        super(false, new MPoint(0, 0, 0), new MPoint(0, 0, 0), new MPoint(0, 0, 0), new MPoint(0, 0, 0));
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
     * Sets the rectangle from two opposite corners: p1 the upper left, p2 the lower right.
     */
    public void setCorners(MPoint p1, MPoint p2) {
        double x1 = p1.getLocation().x, y1 = p1.getLocation().y;
        double x2 = p2.getLocation().x, y2 = p2.getLocation().y;
        points[0].setLocation(new DPoint3(x1, y1, 0));
        points[1].setLocation(new DPoint3(x2, y1, 0));
        points[2].setLocation(new DPoint3(x2, y2, 0));
        points[3].setLocation(new DPoint3(x1, y2, 0));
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
}
