/*
 * Draws a shaded ball image for each atom color and caches it, so that every atom painted in the
 * same color reuses one image.
 */
package beldetia.marvin.modules;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Shaded ball images of atoms for the ball-and-stick and spacefill styles, one per color.
 */
public class Spacefill {

    private static final int SIZE = 64;
    private final MolPainter painter;
    /**
     * Keyed by the painter's color for an atom; Color equality compares RGBA values, so equal
     * colors from different atoms share one cached image.
     */
    private final Map<Color, Image> images = new HashMap<Color, Image>();

    public Spacefill(Color background, MolPainter painter, double magnification) {
        this.painter = painter;
    }

    public Image getAtomImage(MolAtom a, MoleculeGraph molg) {
        Color c = painter.getColor(a, molg.getDocument());
        Image img = images.get(c);
        if (img == null) {
            BufferedImage b = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = b.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The highlight is white at 35% of the size from the upper left and fades to the
            // darkened atom color over a radius of 70% of the size; the ARGB image stays
            // transparent outside the oval.
            g.setPaint(new RadialGradientPaint(SIZE * 0.35f, SIZE * 0.35f, SIZE * 0.7f, new float[] {0f, 1f},
                    new Color[] {Color.white, c.darker()}));
            g.fillOval(0, 0, SIZE, SIZE);
            g.dispose();
            img = b;
            images.put(c, img);
        }
        return img;
    }
}
