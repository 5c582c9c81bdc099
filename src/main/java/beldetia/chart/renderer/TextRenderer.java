/*
 * Draws each entry as a dot plus a boxed label holding its data's text, joined to the dot by a
 * leader line, and pushes each label upward until it overlaps no label placed before it.
 * createBoundsFor sizes each box from the font and the orientation set through applyProperties.
 * The placed box is then kept in reservedLocations. Nothing in the class clears that list, so
 * boxes from earlier render calls still push later labels up. distance measures only to the dots,
 * not to the label boxes.
 */
package beldetia.chart.renderer;

import beldetia.chart.dataset.DataSet;
import beldetia.chart.dataset.DataSetEntry;
import beldetia.chart.model.Transformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextRenderer implements DataSetRenderer {

    public static final String PROPERTY_ORIENTATION = "orientation";

    private transient int radius = 2;
    private transient int diameter = 5;

    private Color backgroundColor = Color.white;
    private Color outlineColor = Color.gray;
    private Color fontColor = Color.black;
    
    /**
     * Label boxes placed so far, shared by all render calls on this instance.
     */
    private final List<Rectangle> reservedLocations = new ArrayList<Rectangle>();

    // 0: horizontal labels, 1: vertical labels
    private int orientation = 0;
    
    private static final int BOUNDS = 2;
    
    @Override
    public void render(Graphics g, DataSet<?> dataSet, Transformer transformer) {
        Graphics2D g2 = (Graphics2D) g.create();
        
        for (DataSetEntry<?> entry : dataSet) {
            int x = transformer.getHorizontalPixel(entry.getLocation());
            int y = transformer.getVerticalPixel(entry.getValue());

            Rectangle bounds = createBoundsFor(g2, entry, x, y);

            g2.setColor(fontColor);
            g2.fillOval(x - radius, y - radius, diameter, diameter);
            
            // move the label up until it no longer overlaps the already placed labels
            boolean moved = true;
            // The scan restarts whenever a label moved, because moving clear of one box can push
            // it into a box already checked. z is positive while two boxes intersect, so labels
            // only ever move up. Example: reserved box y 10 to 30 and label y 25, height 15 give z
            // = min(5, 30) = 5, moving the label to y 20. Then z = min(10, 25) = 10 moves it to y
            // 10. Then z = min(20, 15) = 15 moves it to y -5, where its bottom edge touches the
            // reserved box and they no longer intersect.
            while (moved) {
            moved = false;
            for (Rectangle rect: reservedLocations) {
                while (bounds.intersects(rect)) {
                    moved = true;
                    int z = (int)Math.min(rect.getMaxY()-bounds.getMinY(), bounds.getMaxY()-rect.getMinY());
                    bounds.setLocation(bounds.x, bounds.y-z);
                }
            }
            }
            
            reservedLocations.add(bounds);
            
            // set colors and draw
            g2.setColor(backgroundColor);
            g2.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            g2.setColor(outlineColor);
            g2.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
            
            switch (orientation) {
            case 1:
                // The leader runs from the bottom centre of the box to the dot. Rotating -90
                // degrees about the box's top-left corner makes the text read bottom to top,
                // starting 2 pixels above the bottom edge. The second rotate undoes the first so
                // the next entry is not drawn in the rotated frame.
                g2.drawLine((int)bounds.getCenterX(), bounds.y+bounds.height, x, y);
                g2.rotate(-Math.PI/2, bounds.x, bounds.y);
                g2.setColor(fontColor);
                g2.drawString(entry.getData().toString(), bounds.x-bounds.height+2, bounds.y+g2.getFontMetrics().getAscent());
                g2.rotate(+Math.PI/2, bounds.x, bounds.y);
                break;

            default:
                // The leader runs from the box's bottom-left corner to the dot, and the text is
                // inset 2 pixels with its baseline one ascent below the top edge.
                g2.drawLine(bounds.x, bounds.y+bounds.height, x, y);
                g2.setColor(fontColor);
                g2.drawString(entry.getData().toString(), bounds.x+2, bounds.y+g2.getFontMetrics().getAscent());
                break;
            }
        }
        
        g2.dispose();
    }

    /**
     * In orientation 0 the box is the text width plus 4 wide and one font height tall, placed 2
     * pixels right of the dot with its bottom edge at the dot. In orientation 1 the sizes are
     * swapped and the box is centred horizontally over the dot. Example: text width 30, font
     * height 12, dot at (100, 50) and orientation 0 give a box at (102, 38), 34 by 12. Any other
     * orientation gives a zero-size box at (0, 0).
     */
    private Rectangle createBoundsFor(Graphics2D g2, DataSetEntry<?> entry, int x, int y) {
        int w = 0;
        int h = 0;
        // calculate offset
        int px = 0;
        int py = 0;
        
        switch (orientation) {
        case 0:
            w = g2.getFontMetrics().stringWidth(entry.getData().toString()) + 4;
            h = g2.getFontMetrics().getHeight();
            px = x+2;
            py = y-h;
            break;
            
        case 1:
            w = g2.getFontMetrics().getHeight();
            h = g2.getFontMetrics().stringWidth(entry.getData().toString()) + 4;
            px = x-w/2;
            py = y-h;
            break;

        default:
            break;
        }
        
        return new Rectangle(px, py, w, h);
    }
    
    @Override
    public double distance(Point point, DataSet<?> dataSet, Transformer transformer) {
        // Same nearest-dot search as PointRenderer; an empty data set returns the square root of
        // Double.MAX_VALUE.
        double min = Double.MAX_VALUE;
        for (DataSetEntry<?> e : dataSet) {
            int x = transformer.getHorizontalPixel(e.getLocation());
            int y = transformer.getVerticalPixel(e.getValue());
            min = Math.min(min, Math.pow(x - point.x, 2) + Math.pow(y - point.y, 2));
        }
        return Math.sqrt(min);
    }

    /**
     * Size 3 gives radius 3 and diameter 7, centring the dot on the entry's pixel.
     */
    public void setSize(int size) {
        radius = size;
        diameter = 2 * size + 1;
    }
    
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    
    public Color getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(Color outlineColor) {
        this.outlineColor = outlineColor;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    @Override
    public void applyProperties(Map<String, Object> properties) {
        // A null map is ignored. The orientation value must be an Integer; any other type throws
        // ClassCastException, and a null value throws NullPointerException when unboxed.
        if (properties != null) {
            if (properties.containsKey(PROPERTY_ORIENTATION)) {
                orientation = (Integer)properties.get(PROPERTY_ORIENTATION);
            }
        }
    }
}
