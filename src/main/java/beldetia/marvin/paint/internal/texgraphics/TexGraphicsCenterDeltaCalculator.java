package beldetia.marvin.paint.internal.texgraphics;

import beldetia.common.util.tex.simpletex.SimpleTeXDocument;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.MolAtom;

import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Finds the point of a label layout that lies on the anchor: the middle of the atom symbol for
 * atom labels that extend left or right, the middle of the first line otherwise. The point is
 * relative to the top left corner of the layout.
 */
class TexGraphicsCenterDeltaCalculator {

    private final Point2D centerDelta;

    TexGraphicsCenterDeltaCalculator(String source, FontSettings fontSettings, MolAtom atom, LabelPosition position) {
        String text = new SimpleTeXDocument(source).getDeFormattedContent();
        int nl = text.indexOf('\n');
        String line = nl >= 0 ? text.substring(0, nl) : text;
        double width = textWidth(fontSettings, line);
        double x = width / 2;
        String symbol = atom != null ? atom.getSymbol() : null;
        if (symbol != null && !symbol.isEmpty() && position != LabelPosition.CENTER) {
            int at = position == LabelPosition.RIGHT ? line.indexOf(symbol) : line.lastIndexOf(symbol);
            if (at >= 0) {
                x = textWidth(fontSettings, line.substring(0, at)) + textWidth(fontSettings, symbol) / 2;
            }
        }
        centerDelta = new Point2D.Double(x, lineCenterY(fontSettings, line));
    }

    private static double textWidth(FontSettings fs, String s) {
        if (s.isEmpty()) {
            return 0;
        }
        return fs.getFont().createGlyphVector(fs.getFontRenderingContext(), s).getOutline().getBounds2D().getWidth();
    }

    /**
     * The vertical middle of a normal text run as AbstractTeXGraphics lays it out: its outline
     * height enlarged by the patch modifier, aligned on the font's baseline.
     */
    private static double lineCenterY(FontSettings fs, String line) {
        String s = line.isEmpty() ? "X" : line;
        GlyphVector v = fs.getFont().createGlyphVector(fs.getFontRenderingContext(), s);
        Rectangle2D outline = v.getOutline().getBounds2D();
        double dy = 0;
        for (int i = 0; i < v.getNumGlyphs(); i++) {
            dy = Math.max(dy, v.getGlyphVisualBounds(i).getBounds2D().getMaxY());
        }
        double h = outline.getHeight() * AbstractTeXGraphics.PATCH_SIZE_HEIGHT_MODIFIER;
        LineMetrics lm = fs.getFont().getLineMetrics(s, fs.getFontRenderingContext());
        double align = (lm.getHeight() - lm.getDescent()) / lm.getHeight();
        // The glyphs' cap middle: the baseline lies at top + align * h, caps reach the ascent of
        // the outline above it.
        double baseline = (1 - align) * h - dy + align * h;
        return baseline - (-outline.getY()) / 2;
    }

    Point2D getCenterDelta() {
        return centerDelta;
    }

    double getHydrOffSet() {
        return 0;
    }

    boolean isHydrLabelOnTop() {
        return false;
    }
}
