package beldetia.marvin.paint.internal;

import beldetia.struc.CTransform3D;
import beldetia.struc.MObject;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Paints one kind of graphical document object.
 *
 * @see GraphicsPresentationChooser
 */
public interface GraphicsPainter {

    /**
     * @param t              molecule to screen transformation
     * @param focused        whether the object has the focus
     * @param c              the object's color
     * @param selectionColor color of selected parts
     * @param highlightColor color to highlight the object with, or null
     */
    void paint(MObject o, Graphics2D g, CTransform3D t, MolPainterCommon common, boolean focused, Color c,
            Color selectionColor, Color highlightColor);
}
