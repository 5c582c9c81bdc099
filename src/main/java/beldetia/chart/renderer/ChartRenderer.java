package beldetia.chart.renderer;

import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSource;
import beldetia.chart.dataset.Interval;
import beldetia.chart.gui.Legend;
import beldetia.chart.model.Chart;
import beldetia.chart.model.ChartEntry;
import beldetia.chart.model.Transformer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders a Chart instance. It is capable to display a highlighted area of selected area and
 * draw a legend.
 */
public class ChartRenderer {

    protected transient RenderOptions options;
    protected transient Transformer transformer;

    private static final int DISTANCE = 10;
    private Legend legend;

    /**
     *
     * @param t
     */
    public ChartRenderer(final Transformer t) {
        this.options = t.getOptions();
        this.transformer = t;
    }

    /**
     * Renders the plot onto Graphics object using the graphical options of the Transformer.
     * 
     * @param graphics
     */
    public void render(final Chart chart, final Graphics graphics) {
        render(chart, this.options, graphics);
    }

    /**
     * Renders the plot onto Graphics object using the graphical options of the Transformer.
     *
     * @param chart
     * @param renderOptions
     * @param graphics
     */
    public void render(final Chart chart, final RenderOptions renderOptions, final Graphics graphics) {
        // Draws on a copy so the clip, hints, stroke and composite set here never reach the
        // caller's graphics. The copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) graphics.create();
        BasicStroke stroke = new BasicStroke(1.5f);
        Composite composite = g2d.getComposite();

        // anti aliasing
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setStroke(stroke);

        /*
         * Clip points to plot area.
         */
        int x = transformer.getOptions().getHorizontalPixels().getMin();
        int y = transformer.getOptions().getVerticalPixels().getMin();

        // The clip comes from the transformer's pixel bounds. For example, horizontal pixels
        // 40..640 give x 40 and width 600.
        int width = transformer.getOptions().getHorizontalPixels().getMax() - x;
        int height = transformer.getOptions().getVerticalPixels().getMax() - y;

        g2d.setClip(new Rectangle(x, y, width, height));

        // With invalid options nothing is drawn and the previously stored options stay in place.
        if (renderOptions.isValid()) {
            // Stored so that paintInterval and later getNearest calls use this call's domain.
            this.options = renderOptions;

            for (ChartEntry s : chart) {
                g2d.setColor(s.getColor());
                // Data is fetched at a resolution of 1.0 / horizontal ratio and limited to the
                // options' domain.
                DataSet<?> dataSet = s.getDataSource().getDataSet(1.0 / transformer.getHorizontalRatio(), renderOptions.getDomain());
                DataSetRenderer r = dataSet.getRenderer();
                // Properties are applied before every render because renderers keep them as state
                // between calls.
                r.applyProperties(dataSet.getRenderingProperties());
                r.render(g2d, dataSet, transformer);
            }
            // Highlight and selection are drawn after all entries so they lie on top. Both need a
            // domain in the options and in the chart.
            if (chart.getHighlighted() != null && renderOptions.getDomain() != null && chart.getHighlightDomain().intersects(renderOptions.getDomain())) {
                paintInterval(chart.getHighlighted(), chart.getHighlightDomain(), g2d, renderOptions.getHighlightColor());
            }
            if (chart.getSelected() != null && renderOptions.getDomain() != null && chart.getSelectionDomain().intersects(renderOptions.getDomain())) {
                paintInterval(chart.getSelected(), chart.getSelectionDomain(), g2d, renderOptions.getSelectionColor());
            }
            // paintInterval leaves a 3-pixel stroke and a half-alpha composite behind, so the
            // normal stroke and composite are restored before the legend is drawn.
            g2d.setStroke(stroke);
            g2d.setComposite(composite);
            if (renderOptions.isDisplayLegend()) {
                legend = new Legend(chart);
                Rectangle size = legend.getBounds(g2d);
                // Places the legend at the top right, DISTANCE pixels inside the plot. With max
                // 640 and a legend width of 120, it starts at x 510.
                legend.paint(g2d, new Point(transformer.getOptions().getHorizontalPixels().getMax() - size.width - DISTANCE, y + DISTANCE));
            }
        }
        g2d.dispose();
    }

    /**
     * Uses the stored options, so it relies on render having assigned them first. The interval is
     * clamped to the options' domain: [2, 8] against [0, 5] paints [2, 5].
     */
    private void paintInterval(DataSource ds, Interval<Double> interval, Graphics2D g2d, Color color) {
        DataSet<?> dataSet = ds.getDataSet(1.0 / transformer.getHorizontalRatio(), new Interval<Double>(Math.max(interval.getMin(), options.getDomain().getMin()), Math.min(interval.getMax(), options.getDomain().getMax())));
        g2d.setColor(color);
        // Half transparency keeps the curve underneath visible.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        g2d.setStroke(new BasicStroke(3.0f));
        dataSet.getRenderer().render(g2d, dataSet, transformer);
    }

    /**
     * Returns the data sources lying within one pixel of the point, or, if there is none,
     * the single closest data source within the given range.
     *
     * @param point
     * @param chart
     * @param range
     *            maximum distance in pixels; zero or negative means unlimited
     * @param selectableFlag
     *            if true, only highlightable entries are considered
     *
     * @return list of nearest datasets
     */
    public List<DataSource> getNearest(final Chart chart, final Point point, final int range, final boolean selectableFlag) {
        List<DataSource> nearest = new ArrayList<DataSource>();
        // A range of zero or less means no distance limit.
        double dist = range <= 0 ? Double.MAX_VALUE : range;
        DataSource s = null;
        if (options.isValid()) {
            for (ChartEntry entry : chart) {
                if (selectableFlag && !entry.isHighlightable()) {
                    continue;
                }
                DataSet<?> dataSet = entry.getDataSource().getDataSet(1.0 / transformer.getHorizontalRatio(), options.getDomain());
                double d = dataSet.getRenderer().distance(point, dataSet, transformer);
                // Every entry closer than one pixel is collected. The single-closest fallback only
                // counts entries at one pixel or more.
                if (d < 1.0) {
                    nearest.add(entry.getDataSource());
                } else if (d < dist) {
                    dist = d;
                    s = entry.getDataSource();
                }
            }
        }
        // The result is never empty. With no hit and no candidate, such as invalid options, an
        // empty chart or nothing in range, it holds a single null.
        if (nearest.isEmpty()) {
            nearest.add(s);
        }
        return nearest;
    }

}
