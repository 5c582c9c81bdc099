package beldetia.marvin.paint.internal.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Color and rendering settings of the painter: depth fog and antialiasing.
 */
public class GraphicsUtil {

    public static void setAntialias(Graphics2D g, boolean on) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                on ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    }

    /**
     * Blends the color toward the background by the factor (0 keeps it, 1 gives the background).
     */
    public static Color applyFog(Color c, Color bg, double f) {
        if (f <= 0 || bg == null) {
            return c;
        }
        double k = Math.min(1, f);
        return new Color((int) Math.round(c.getRed() + k * (bg.getRed() - c.getRed())),
                (int) Math.round(c.getGreen() + k * (bg.getGreen() - c.getGreen())),
                (int) Math.round(c.getBlue() + k * (bg.getBlue() - c.getBlue())));
    }

    /**
     * The fog of a depth: 0 at the front (largest z), fogFactor at the back.
     */
    public static double calcFogFactor(double z, double minz, double maxz, double fogFactor) {
        if (fogFactor <= 0 || maxz - minz < 1e-9) {
            return 0;
        }
        return fogFactor * (maxz - z) / (maxz - minz);
    }

    public static void setColor(Graphics2D g, Color c, Color bg, double z, double minz, double maxz, double fogFactor) {
        g.setColor(applyFog(c, bg, calcFogFactor(z, minz, maxz, fogFactor)));
    }
}
