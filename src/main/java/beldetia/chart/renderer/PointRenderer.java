/*
 * Draws every entry of a data set as a filled dot at its transformed pixel position, and finds the
 * pixel distance from a screen point to the nearest dot. setSize changes the dot size used by
 * later render calls.
 */
package beldetia.chart.renderer;

import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.model.Transformer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Map;

public class PointRenderer implements DataSetRenderer {

    private transient int radius = 2;
    private transient int diameter = 5;
    
    @Override
    public void render(Graphics g, DataSet<?> dataSet, Transformer transformer) {
        Graphics2D g2 = (Graphics2D) g.create();

        for (DataSetEntry<?> entry : dataSet) {
            int x = transformer.getHorizontalPixel(entry.getLocation());
            int y = transformer.getVerticalPixel(entry.getValue());

            // The oval's box starts radius pixels up and left of the point; with the defaults,
            // radius 2 and diameter 5, the dot covers x-2 through x+2 and is centred on the pixel.
            g2.fillOval(x - radius, y - radius, diameter, diameter);
        }

        g2.dispose();
    }

    @Override
    public double distance(Point point, DataSet<?> dataSet, Transformer transformer) {
        double min = Double.MAX_VALUE;
        for (DataSetEntry<?> e : dataSet) {
            double x = transformer.getHorizontalPixel(e.getLocation());
            double y = transformer.getVerticalPixel(e.getValue());
            // Squared distances are compared and only the smallest is square-rooted; an empty data
            // set returns the square root of Double.MAX_VALUE.
            min = Math.min(min, Math.pow(x - point.x, 2) + Math.pow(y - point.y, 2));
        }
        return Math.sqrt(min);
    }
    
    /**
     * Size 3 gives radius 3 and diameter 7, that is, 3 pixels on each side of the centre pixel.
     */
    public void setSize(int size) {
        radius = size;
        diameter = 2*size+1;
    }

    @Override
    public void applyProperties(Map<String, Object> properties) {
      
    }
}
