package beldetia.marvin.paint.internal.texgraphics;

import beldetia.common.util.tex.simpletex.SimpleTeXDocument;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;

import java.awt.geom.Point2D;

/**
 * TeX graphics of a free text (not an atom label), centered on its location.
 */
public class SimpleTeXGraphics extends AbstractTeXGraphics {

    private Point2D location = new Point2D.Double();

    public SimpleTeXGraphics(SimpleTeXDocument document, FontSettings fontSettings, String source) {
        super(document, fontSettings, null, source, LabelPosition.CENTER);
    }

    public void setLocation(Point2D location) {
        this.location = location;
    }
}
