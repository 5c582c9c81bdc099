package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import java.awt.Graphics2D;

/**
 * represents a bond graphically.
 *
 * The interface does not define the geometry. It defines only the capability of painting the actual bond.
 */
public interface BondRepresentation {

    /**
     * Paints the bond.
     * @param g - the graphics on which to paint
     */
    void paint(Graphics2D g);
}
