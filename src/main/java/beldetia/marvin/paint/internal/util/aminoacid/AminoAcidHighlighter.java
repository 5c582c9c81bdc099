/*
 * Fills a highlight disc behind one atom. The disc is centered on the atom's screen position and
 * its diameter is HIGHLIGHT_RADIUS times the absolute transform scale; a scale of 20, for
 * instance, gives a 26-pixel disc whose corner lies 13 pixels left of and above the center. The
 * graphics color is saved before the fill and restored afterwards, so callers keep their current
 * color.
 */
package beldetia.marvin.paint.internal.util.aminoacid;

import beldetia.marvin.paint.internal.graphics.MGraphics;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * graphics implementation of MGraphics, for drawing amino acid highlights
 * 
 */
public class AminoAcidHighlighter implements MGraphics{

    public static final Color COLOR_HIGHLIGH = new Color(0xD0B2FF);

    private static double HIGHLIGHT_RADIUS = 1.3;
    private final MolAtom molAtom;
    private CTransform3D transform;
    private Color baseColor;

    public AminoAcidHighlighter(MolAtom molAtom, CTransform3D transform) {
        this.molAtom = molAtom;
        this.transform = transform;
    }

    private void beforePaint(Graphics2D graphics) {
        // The saved color is held in a field, so beforePaint and afterPaint must be called in
        // pairs and in that order around one fill.
        baseColor = graphics.getColor();
        graphics.setColor(COLOR_HIGHLIGH);
    }

    private void afterPaint(Graphics2D graphics) {
        graphics.setColor(baseColor);
    }

    @Override
    public void paint(Graphics2D graphics) {
        beforePaint(graphics);

        DPoint3 location = getScreenLocation();
        // Math.abs keeps width and height positive even when the transform scale is negative, for
        // example in a mirrored view.
        Shape highlight = new Ellipse2D.Double(
                location.x - Math.abs((HIGHLIGHT_RADIUS * transform.getScale() / 2)),            //top x
                location.y - Math.abs((HIGHLIGHT_RADIUS * transform.getScale() / 2)),            //top y
                Math.abs(HIGHLIGHT_RADIUS * transform.getScale()),          //width
                Math.abs(HIGHLIGHT_RADIUS * transform.getScale()));         //height

        graphics.fill(highlight);

        afterPaint(graphics);
    }


    /**
     * @return the AminoAcid superatom screen location
     */
    private DPoint3 getScreenLocation() {
        // The atom's model location is copied into a new point and transformed there, so the atom
        // itself is not moved.
        DPoint3 location = new DPoint3();
        molAtom.getLocation(location);
        transform.transform(location);

        return location;
    }
}
