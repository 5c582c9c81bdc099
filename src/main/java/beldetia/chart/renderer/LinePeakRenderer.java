/*
 * Draws each entry as a vertical line between its value and the base value's pixel row, and
 * measures pointer distance to those same segments.
 */
package beldetia.chart.renderer;

import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.model.Transformer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.util.Map;

/**
 * Renders data set entries as vertical peak lines drawn down to a given base value.
 *
 *
 */
public class LinePeakRenderer implements DataSetRenderer {

    /**
     * Zero point of y axes. Default 0
     */
    public static final String PROPERTY_BASE_VALUE = "baseValue";

    private double baseValue = 0.0;

    @Override
    public void render(final Graphics g, final DataSet<?> d, final Transformer t) {
        Graphics2D g2d = (Graphics2D) g.create();
        for (DataSetEntry<?> e : d) {
            int x = t.getHorizontalPixel(e.getLocation());
            int y = t.getVerticalPixel(e.getValue());
            int baseY = t.getVerticalPixel(baseValue);
            g2d.drawLine(x, y, x, baseY);
        }
        g2d.dispose();
    }

    public double distance(Point p, DataSet<?> d, Transformer t) {
        double distance = Double.MAX_VALUE;
        int baseY = t.getVerticalPixel(baseValue);
        for (DataSetEntry<?> e : d) {
            int x = t.getHorizontalPixel(e.getLocation());
            int y = t.getVerticalPixel(e.getValue());
            // Distance to the whole segment, not just its tip: a peak at x 50 from row 20 to base
            // row 100 is 3 pixels from (53, 60) and 10 from (50, 10).
            distance = Math.min(distance, Line2D.ptSegDist(x, y, x, baseY, p.x, p.y));
        }
        return distance;
    }

    public void applyProperties(final Map<String, Object> properties) {
        if (properties != null) {
            if (properties.containsKey(PROPERTY_BASE_VALUE)) {
                // The cast needs a Double; an Integer base value throws ClassCastException.
                baseValue = (Double) properties.get(PROPERTY_BASE_VALUE);
            }
        }
    }

}
