/*
 * Draws a data set as one connected line through its entries and measures how far a screen point
 * lies from that line. Both methods map each entry the same way, location to a horizontal pixel
 * and value to a vertical pixel through the Transformer, so the hit test matches what is drawn.
 * Entries are joined in the data set's iteration order.
 */
package beldetia.chart.renderer;

import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.model.Transformer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.Map;

public class LineRenderer implements DataSetRenderer {
    
    @Override
    public void render(Graphics g, DataSet<?> dataSet, Transformer transformer) {
        // Drawing happens on a copy of the graphics context, which is disposed at the end, so the
        // caller's context keeps its state.
        Graphics2D g2 = (Graphics2D) g.create();
        
        GeneralPath path = null;
        for (DataSetEntry<?> e: dataSet) {
            // The first entry starts the path with moveTo, and each later entry adds a straight
            // segment from the previous point; an empty data set leaves path null and nothing is
            // drawn.
            if (path == null) {
                path = new GeneralPath();
                path.moveTo(transformer.getHorizontalPixel(e.getLocation()), 
                            transformer.getVerticalPixel(e.getValue()));
            } else {
                path.lineTo(transformer.getHorizontalPixel(e.getLocation()), 
                            transformer.getVerticalPixel(e.getValue()));
            }
        }
        if (path != null) {
            g2.draw(path);
        }
        g2.dispose();
    }
    
    @Override
    public void applyProperties(Map<String, Object> properties) { 
    }

    /**
     * Returns the pixel distance to the nearest segment. A segment counts only when the previous
     * point had both pixel coordinates zero or above, and -1 marks the first entry. With fewer than
     * two qualifying points the result stays Double.MAX_VALUE.
     */
    @Override
    public double distance(Point point, DataSet<?> dataSet, Transformer transformer) {
        int lastX = -1;
        int lastY = -1;
        
        double min = Double.MAX_VALUE;
        
        for (DataSetEntry<?> e: dataSet) {
            
            int x = transformer.getHorizontalPixel(e.getLocation());
            int y = transformer.getVerticalPixel(e.getValue());
            
            if (lastX>=0 && lastY>=0) {
                // ptSegDist takes the two segment endpoints first and the query point last, and
                // measures to the nearest point anywhere on the segment, not just to its ends.
                min = Math.min(min, Line2D.ptSegDist(x, y, lastX, lastY, point.x, point.y));
            }
            lastX = x;
            lastY = y;
        }
        return min;
    }
}
