package beldetia.marvin.paint.internal.fontsettings;

import java.awt.Graphics2D;

/**
 * Tells vector graphics contexts apart from raster ones.
 */
public class VectorGraphicsUtil {

    /** Whether the graphics writes PDF (the freehep PDF writer, e.g. MarvinPDFGraphics2D). */
    public static boolean isPDFGraphics(Graphics2D g) {
        return g instanceof org.freehep.graphicsio.pdf.PDFGraphics2D;
    }
}
