package beldetia.marvin.paint.internal;

import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.texgraphics.LabelPosition;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsConfiguration;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsFactory;
import beldetia.struc.MolAtom;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Places the extra labels of atoms (map numbers, indexes, queries ...) in small type beside the
 * atom label, below and to the right of it.
 */
public class ExtraLabelCalculator {

    /** One extra label to paint: its graphics configuration, center and color. */
    public static class ExtraLabelData {
        public final TeXGraphicsConfiguration config;
        public final Point2D location;
        public final Color color;

        ExtraLabelData(TeXGraphicsConfiguration config, Point2D location, Color color) {
            this.config = config;
            this.location = location;
            this.color = color;
        }
    }

    public ExtraLabelCalculator(MolPainterCommon common, MolPainterTransformations transformations) {
    }

    /** Nothing is kept between paintings. */
    public void reset() {
    }

    public List<ExtraLabelData> calculateExtraLabelsToPaint(MolAtom atom, String extraLabel, ColorCollection colors,
            Rectangle2D labelBounds, FontSettings fontSettings, double scale) {
        List<ExtraLabelData> result = new ArrayList<ExtraLabelData>();
        if (extraLabel == null || extraLabel.isEmpty()) {
            return result;
        }
        TeXGraphicsConfiguration conf = new TeXGraphicsConfiguration(null, "\\small{" + extraLabel + "}",
                fontSettings, LabelPosition.CENTER);
        Rectangle2D b = TeXGraphicsFactory.getTeXGraphics(conf).getBounds2D(new Point2D.Double());
        Point2D center = new Point2D.Double(labelBounds.getMaxX() + b.getWidth() / 2,
                labelBounds.getMaxY() + b.getHeight() / 4);
        result.add(new ExtraLabelData(conf, center, colors.getForeground()));
        return result;
    }
}
