/*
 * Derives the paint colors from one background. The constructor decides from the HSB brightness
 * whether the background is light, then fills the basic set: dark colors on a light background and
 * light ones on a dark background. toDeleteModeColorCollection turns the selection and both
 * highlight colors red, and toBasicColorCollection restores the basic set, so a shared collection
 * switches between modes in place.
 */
package beldetia.marvin.paint.internal;

import java.awt.Color;

/**
 * The colors of one background: foreground, selection and highlight colors chosen to contrast
 * with it. Painters with the same background share one collection through MolPainterCommon.
 */
public class ColorCollection {

    public static final Color DARKER_GRAY = new Color(0x40, 0x40, 0x40);
    private static final Color DELETE_COLOR = new Color(0xE0, 0x20, 0x20);

    private final Color background;
    private final boolean light;
    public Color selectionColor;
    private Color foreground;
    private Color atomHighlightColor;
    private Color graphicalHighlightColor;

    public ColorCollection(Color background) {
        this.background = background;
        float[] hsb = Color.RGBtoHSB(background.getRed(), background.getGreen(), background.getBlue(), null);
        // Brightness above one half counts as light: white (1.0) is light, while black (0.0) and a
        // brightness of exactly 0.5 are dark.
        light = hsb[2] > 0.5f;
        toBasicColorCollection();
    }

    /**
     * Colors for deleting: selections and highlights show in red.
     */
    public void toDeleteModeColorCollection() {
        // The foreground keeps its basic color in delete mode.
        selectionColor = DELETE_COLOR;
        atomHighlightColor = DELETE_COLOR;
        graphicalHighlightColor = DELETE_COLOR;
    }

    public void toBasicColorCollection() {
        foreground = light ? Color.black : Color.white;
        selectionColor = light ? new Color(0x30, 0x80, 0xE0) : new Color(0x80, 0xC0, 0xFF);
        atomHighlightColor = light ? new Color(0x00, 0xA0, 0xA0) : Color.cyan;
        graphicalHighlightColor = light ? new Color(0xA0, 0xD0, 0xFF) : new Color(0x40, 0x60, 0x90);
    }

    public boolean isLight() {
        return light;
    }

    public Color getBackground() {
        return background;
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getSelectionColor() {
        return selectionColor;
    }

    public Color getAtomHighlightColor() {
        return atomHighlightColor;
    }

    public Color getGraphicalHighligthColor() {
        return graphicalHighlightColor;
    }
}
