/*
 * Holds a fixed grid of rows by columns of equal-sized pages, with one margin value returned for
 * all four sides. It also keeps a changeable selected page index and an upper-left point, which
 * reset returns to page 0 at the origin.
 */
package beldetia.struc;

import java.io.Serializable;

/**
 * The page grid of a multipage document: rows and columns of pages of a size, with margins.
 */
public class PageSettings implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * getUpperLeftPoint returns this same object, so a caller can move it in place; reset zeroes
     * it.
     */
    private final DPoint3 upperLeft = new DPoint3();
    private final int rows;
    private final int columns;
    private final double width;
    private final double height;
    private final double margin;
    /**
     * Starts at 0; setSelectedPage stores any value as given.
     */
    private int selectedPage;

    public PageSettings(int rows, int columns, double width, double height, double margin) {
        this.rows = rows;
        this.columns = columns;
        this.width = width;
        this.height = height;
        this.margin = margin;
    }

    public boolean isMultiPageEnabled() {
        // Multipage only with more than one page: 1x1 gives 1 (false), 2x3 gives 6 (true).
        return rows * columns > 1;
    }

    public int getRowCount() {
        return rows;
    }

    public int getColumnCount() {
        return columns;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public DPoint3 getUpperLeftPoint() {
        return upperLeft;
    }

    public double getLeftMargin() {
        return margin;
    }

    public double getRightMargin() {
        return margin;
    }

    public double getTopMargin() {
        return margin;
    }

    public double getBottomMargin() {
        return margin;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(int p) {
        selectedPage = p;
    }

    /** Back to the first page. */
    public void reset() {
        selectedPage = 0;
        upperLeft.set(0, 0, 0);
    }
}
