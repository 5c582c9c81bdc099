/*
 * Draws each entry's image with its top-left corner at the entry's pixel position and measures
 * pointer distance to those corners.
 */
package beldetia.chart.renderer;

import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.model.Transformer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * Renders a DataSet containing BufferedImages objects on a fixed location (x, y) of Plot.
 *
 */
public class ImageRenderer implements DataSetRenderer {

    @Override
    public void render(Graphics g, DataSet<?> dataSet, Transformer t) {
        Graphics2D g2D = (Graphics2D) g.create();
        int x, y;
        for (DataSetEntry<?> e : dataSet) {
            x = t.getHorizontalPixel(e.getLocation());
            y = t.getVerticalPixel(e.getValue());
            g2D.drawImage((BufferedImage) e.getData(), x, y, null);
        }
        g2D.dispose();
    }

    @Override
    public void applyProperties(Map<String, Object> properties) {
    }

    @Override
    public double distance(Point p, DataSet<?> d, Transformer t) {
        // Keeps the smallest squared distance and takes one square root at the end: an image
        // anchored at (10, 20) and a point at (13, 24) give 9 + 16 = 25, so 5 pixels. An empty
        // data set returns the square root of Double.MAX_VALUE.
        int x, y;
        double result = Double.MAX_VALUE;
        for (DataSetEntry<?> e : d) {
            x = t.getHorizontalPixel(e.getLocation());
            y = t.getVerticalPixel(e.getValue());
            result = Math.min(result, Math.pow(x - p.x, 2) + Math.pow(y - p.y, 2));
        }
        return Math.sqrt(result);
    }
}
