/*
 * Returns font metrics from the caller's graphics context, or, when that is null, from one shared
 * scratch image context.
 */
package beldetia.marvin.paint.internal.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Font metrics with or without a graphics context.
 */
public class FontUtil {

    private static final Graphics SCRATCH = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();

    /**
     * Synchronized because every null-context call uses the same SCRATCH graphics.
     */
    public static synchronized FontMetrics getFontMetrics(Font f, Graphics g) {
        return (g != null ? g : SCRATCH).getFontMetrics(f);
    }
}
