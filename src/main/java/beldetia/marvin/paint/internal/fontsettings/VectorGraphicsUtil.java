package beldetia.marvin.paint.internal.fontsettings;

import java.awt.Graphics2D;

/**
 * Tells vector graphics contexts apart from raster ones.
 */
public class VectorGraphicsUtil {

    /**
     * A PDF graphics is recognised by its class name, since no PDF library is linked here.
     */
    public static boolean isPDFGraphics(Graphics2D g) {
        return g != null && g.getClass().getName().contains("PDF");
    }
}
