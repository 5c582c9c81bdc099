package beldetia.chart.gui;

import beldetia.chart.model.Chart;
import beldetia.chart.model.ChartEntry;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Decorator for manipulating the appearance of the legend of the charts.
 * 
 */
public class Legend {
    
    /**
     * Associated chart.
     */
    private final Chart chart;
    
    /**
     * Font of the legend.
     */
    private Font font;
    
    /**
     * Foreground color of the legend.
     */
    private Color foreground = Color.black;
    
    /**
     * Border color of the legend.
     */
    private Color outline = Color.black;

    /**
     * Background color of the legend.
     */
    private Color background = Color.white;
    
    /**
     * Opacity of the legend background.
     */
    private static final float OPACITY = 0.7f;
    
    /**
     * Width of the color indicator bound to the curve's entries.
     */
    private static final int LINE_WIDTH = 35;
    
    /**
     * Distance between the painted rows of the legend.
     */
    private static final int DISTANCE = 10;
    
    /**
     * Title of the anonymous chart's legend.
     */
    private static final String SIMPLE_TITLE = "Legend";
    
    /**
     * Prefix of the named chart's legend title.
     */
    private static final String TITLE_PREFIX = "Legend of ";
    
    /**
     * Title of the legend.
     */
    private final String title;
    
    /**
     * Detail level of the legend. In case of disabled legend, a tiny box is shown.
     */
    private boolean enabled = true;
    
    
    /**
     * Default constructor.
     * 
     * @param chart
     *            Associated chart.
     */
    public Legend(Chart chart) {
        // The chart must not be null. The title is fixed at construction.
        this.chart = chart;
        title = chart.getName() == null ? SIMPLE_TITLE : TITLE_PREFIX + chart.getName();
    }
    
    /**
     * Paints the legend on the target area of the graphics context by using the defined properties.
     * 
     * @param graphics
     *            Graphics resource.
     * @param location
     *            Position for drawing this legend using the coordinate system of the graphics object.
     */
    public void paint(Graphics graphics, Point2D location) {
        // Works on a copy, so stroke, composite and font changes do not reach the caller. The copy
        // is disposed at the end.
        Graphics2D g2 = (Graphics2D) graphics.create();
        Rectangle bound = getBounds(g2);
        // Only the size comes from getBounds; the position is the given location.
        bound.setLocation((int) location.getX(), (int) location.getY());

        /*
         * paint shell
         */
        g2.setStroke(new BasicStroke());
        // The composite is never reset, so the text and entry lines below are also drawn at 70%
        // opacity.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, OPACITY));
        g2.setColor(background);
        g2.fillRoundRect(bound.x, bound.y, bound.width, bound.height, DISTANCE, DISTANCE);
        g2.setColor(outline);
        // DISTANCE doubles as the corner arc size.
        g2.drawRoundRect(bound.x, bound.y, bound.width, bound.height, DISTANCE, DISTANCE);

        if (enabled) {
            /*
             * show detailed legend
             */
            // init graphics
            g2.setColor(foreground);
            if (font != null) {
                g2.setFont(font);
            }
            g2.setFont(g2.getFont().deriveFont(Font.BOLD));
            // location is the caller's object and is moved row by row; after painting it points
            // below the last entry. The first baseline sits DISTANCE in and half a line plus
            // DISTANCE down.
            location.setLocation(location.getX() + DISTANCE, location.getY() + g2.getFontMetrics().getHeight() / 2
                    + DISTANCE);

            // draw title
            g2.drawString(title, (int) location.getX(), (int) location.getY());
            location.setLocation(location.getX(), location.getY() + g2.getFontMetrics().getHeight() + DISTANCE);

            // draw entries
            g2.setFont(g2.getFont().deriveFont(Font.PLAIN));
            g2.setStroke(new BasicStroke(1.5f));

            // Uses the same name filter as getBounds, so the box fits exactly the painted rows.
            for (ChartEntry entry : chart) {
                if (entry.getName() != null && !entry.getName().isEmpty()) {
                    // The offset is measured from the text start, so the sample line ends DISTANCE
                    // before the right border. Text starts at x + 10 and the line at x + width -
                    // 45, ending at x + width - 10.
                    paintEntry(g2, entry, location, bound.width - 2 * DISTANCE - LINE_WIDTH);
                }
            }
        } else {
            /*
             * paint simplified legend
             */
            GeneralPath path = new GeneralPath();
            // The disabled legend is a small filled triangle inside the 20 by 20 box, drawn in the
            // outline color because that was set last.
            path.moveTo(bound.x + 5, bound.y + 5);
            path.lineTo(bound.x + 5, bound.y + 15);
            path.lineTo(bound.x + 15, bound.y + 15);
            g2.fill(path);
        }

        g2.dispose();
    }
    
    /**
     * Paints a single entry line to the plot.
     * 
     * @param graphics entry painter
     * @param entry entry to paint as a line
     * @param location location of the painting
     * @param lineLocation horizontal location of the line type
     */
    private void paintEntry(Graphics2D graphics, ChartEntry entry, Point2D location, int lineLocation) {
        graphics.drawString(entry.getName(), (int) location.getX(), (int) location.getY());
        graphics.setColor(entry.getColor());
        // Raises the sample line by half the ascent, so it sits around the middle of the text.
        int shift = graphics.getFontMetrics().getMaxAscent() / 2;
        graphics.drawLine((int) location.getX() + lineLocation, (int) location.getY() - shift, (int) location.getX()
                + lineLocation + LINE_WIDTH, (int) location.getY() - shift);
        // Restores the text color for the next entry.
        graphics.setColor(foreground);
        location.setLocation(location.getX(), location.getY() + graphics.getFontMetrics().getHeight() + DISTANCE);
    }
    
    /**
     * Return the minimum rendering area required for the legend.
     * 
     * @param graphics
     *            Graphics handler.
     * @return Dimension of the legend.
     */
    public Rectangle getBounds(Graphics graphics) {
        // Works on a copy, so the font changes do not affect the caller.
        Graphics2D g2 = (Graphics2D) graphics.create();

        if (font != null) {
            g2.setFont(font);
        }
        g2.setFont(g2.getFont().deriveFont(Font.BOLD));

        if (enabled) {
            int width = g2.getFontMetrics().stringWidth(title);
            g2.setFont(g2.getFont().deriveFont(Font.PLAIN));
            // The title row height is taken from the plain font metrics.
            int height = g2.getFontMetrics().getHeight();

            for (ChartEntry entry : chart) {
                if (entry.getName() != null && !entry.getName().isEmpty()) {
                    width = Math.max(width, g2.getFontMetrics().stringWidth(entry.getName()));
                    height += g2.getFontMetrics().getHeight() + DISTANCE;
                }
            }

            // Width is a DISTANCE margin, the text, a DISTANCE gap, the line and a DISTANCE
            // margin. Height is the title row plus one row and gap per named entry, plus DISTANCE.
            // Example: text width 60 gives 60 + 30 + 35 = 125.
            g2.dispose();
            return new Rectangle(0, 0, width + 3 * DISTANCE + LINE_WIDTH, height + DISTANCE);
        } else {
            // Matches the tiny box painted when the legend is disabled.
            g2.dispose();
            return new Rectangle(0, 0, 2 * DISTANCE, 2 * DISTANCE);
        }

    }
    
    /**
     * Sets the background color.
     * 
     * @param background
     *            Background to set.
     */
    public void setBackground(Color background) {
        this.background = background;
    }
    
    /**
     * Sets the foreground color.
     * 
     * @param foreground
     *            Foreground to set.
     */
    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }
    
    /**
     * Sets the outline color.
     * 
     * @param outline
     *            Outline to set.
     */
    public void setOutline(Color outline) {
        this.outline = outline;
    }
    
    /**
     * Sets font of the legend.
     * 
     * @param font
     *            Font to set.
     */
    public void setFont(Font font) {
        this.font = font;
    }
    
    /**
     * Sets the enabled state of the legend.
     * 
     * @param enabled
     *            Enables the legend if true, otherwise reduced to a tiny box.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
}
