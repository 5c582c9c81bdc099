/*
 * Fills the regions of a difference data set, where each entry carries a DifferenceSet of points.
 * createShapes turns every entry into one pixel path in entry order, and render pairs path i with
 * entry i to pick its fill colour by type. Both colours come only from applyProperties, and the
 * renderer never reports itself near a point.
 */
package beldetia.chart.renderer;

import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.dataset.DifferenceSet;
import beldetia.chart.model.Transformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DifferenceRenderer implements DataSetRenderer {

    public static final String PROPERTY_FIRST_LARGER_COLOR = "firstLargerColor";
    public static final String PROPERTY_SECOND_LARGER_COLOR = "secondLargerColor";

    private Color firstLargerColor;
    private Color secondLargerColor;

    @Override
    public void render(Graphics g, DataSet<?> d, Transformer t) {
        Graphics2D g2d = (Graphics2D) g.create();
        // Shapes are built in the same iteration order as d.get(i), so index i refers to the same
        // entry in both.
        List<GeneralPath> shapes = createShapes(d, t);

        for (int i = 0; i < shapes.size(); i++) {

            DifferenceSet ds = (DifferenceSet) d.get(i).getData();
            // Without a configured colour for the type, the fill keeps whatever colour the
            // graphics context holds, which after an earlier path is that path's colour.
            if (firstLargerColor != null
                    && ds.getType() == DifferenceSet.Type.FIRST_LARGER) {
                g2d.setColor(firstLargerColor);
            }
            if (secondLargerColor != null
                    && ds.getType() == DifferenceSet.Type.SECOND_LARGER) {
                g2d.setColor(secondLargerColor);
            }
            g2d.fill(shapes.get(i));
        }
        g2d.dispose();
    }

    private List<GeneralPath> createShapes(DataSet<?> d, Transformer t) {

        ArrayList<GeneralPath> result = new ArrayList<GeneralPath>();
        GeneralPath p = null;

        for (DataSetEntry<?> dif : d) {
            DifferenceSet ds = (DifferenceSet) dif.getData();
            for (DataSetEntry<Double> e : ds.getSet()) {
                // Each path starts with moveTo at its first point; the lineTo to that same point
                // then adds a zero-length segment.
                if (p == null) {
                    p = new GeneralPath();
                    p.moveTo(t.getHorizontalPixel(e.getLocation()),
                            t.getVerticalPixel(e.getValue()));
                }
                p.lineTo(t.getHorizontalPixel(e.getLocation()),
                        t.getVerticalPixel(e.getValue()));
            }
            result.add(p);
            // Reset so the next entry begins a fresh path instead of extending this one.
            p = null;
        }

        return result;
    }

    @Override
    public double distance(Point location, DataSet<?> dataSet, Transformer transform) {
        // With this value neither the within-one-pixel test nor the closer-than-best test in
        // ChartRenderer.getNearest passes, so difference entries are never returned there.
        return Double.MAX_VALUE;
    }

    @Override
    public void applyProperties(Map<String, Object> properties) {
        if (properties != null) {
            if (properties.containsKey(PROPERTY_FIRST_LARGER_COLOR)) {
                firstLargerColor = (Color) properties
                        .get(PROPERTY_FIRST_LARGER_COLOR);
            }
            if (properties.containsKey(PROPERTY_SECOND_LARGER_COLOR)) {
                secondLargerColor = (Color) properties
                        .get(PROPERTY_SECOND_LARGER_COLOR);
            }
        }
    }

}
