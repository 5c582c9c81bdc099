package beldetia.marvin.paint.internal.texgraphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A formatted label laid out around a center point.
 */
public interface TeXGraphics {

    Rectangle2D getBounds2D(Point2D center);

    Rectangle getBounds(Point2D center);

    /**
     * Paints the label in color c; a non-null bg fills the label's patch first.
     */
    void paintComponent(Point2D center, Graphics2D g, Color c, Color bg);

    /**
     * Returns the area that the label covers.
     */
    Area getPatch(Point2D center);
}
