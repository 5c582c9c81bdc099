package beldetia.marvin.paint.internal;

import java.awt.Graphics2D;

/**
 * Draws plain strings for the painter's helpers.
 */
public interface StringPainter {
    void drawString(Graphics2D g, String str, int x, int y);
}
