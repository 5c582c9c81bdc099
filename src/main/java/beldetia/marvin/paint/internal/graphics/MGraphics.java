package beldetia.marvin.paint.internal.graphics;

import java.awt.Graphics2D;

/**
 * Something the painter draws at an atom (a highlight, a decoration).
 */
public interface MGraphics {

    void paint(Graphics2D graphics);
}
