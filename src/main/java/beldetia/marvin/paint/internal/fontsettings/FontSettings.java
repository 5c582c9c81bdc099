package beldetia.marvin.paint.internal.fontsettings;

import beldetia.common.util.tex.FontType;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * The fonts of one painting scale: the normal font and its small, bold and big bold variants,
 * with their measures in a font render context.
 */
public class FontSettings {

    private static final String MEASURED = "Xg";
    private final Font font;
    private final Font smallFont;
    private final Font boldFont;
    private final Font bigBoldFont;
    private final FontRenderContext frc;

    public FontSettings(Font font, FontRenderContext frc) {
        this.font = font;
        this.frc = frc != null ? frc : new FontRenderContext(null, true, true);
        float size = font.getSize2D();
        smallFont = font.deriveFont(size * 0.75f);
        boldFont = font.deriveFont(Font.BOLD);
        bigBoldFont = font.deriveFont(Font.BOLD, size * 1.25f);
    }

    public Font getFont() {
        return font;
    }

    public Font getSmallFont() {
        return smallFont;
    }

    public Font getBoldFont() {
        return boldFont;
    }

    public Font getBigBoldFont() {
        return bigBoldFont;
    }

    public FontRenderContext getFontRenderingContext() {
        return frc;
    }

    public Font getFont(FontType type) {
        switch (type) {
            case Small: return smallFont;
            case Bold: return boldFont;
            case BigBold: return bigBoldFont;
            default: return font;
        }
    }

    private LineMetrics metrics(String s, FontType type) {
        return getFont(type).getLineMetrics(s == null || s.isEmpty() ? MEASURED : s, frc);
    }

    public float getAscent(String s, FontType type) {
        return metrics(s, type).getAscent();
    }

    public float getDescent(String s, FontType type) {
        return metrics(s, type).getDescent();
    }

    public float getHeight(String s, FontType type) {
        return metrics(s, type).getHeight();
    }

    /**
     * Returns the logical bounds of the string relative to its baseline origin.
     */
    public Rectangle2D getBounds(String s, FontType type) {
        return getFont(type).getStringBounds(s == null ? "" : s, frc);
    }

    /**
     * Two settings are similar when their fonts have the same family, style and size.
     */
    public boolean isSimilar(FontSettings other) {
        return other != null && font.getFamily().equals(other.font.getFamily())
                && font.getStyle() == other.font.getStyle()
                && Math.abs(font.getSize2D() - other.font.getSize2D()) < 0.01f;
    }

    @Override
    public String toString() {
        return font.toString();
    }
}
