package beldetia.chart.renderer;

import beldetia.chart.dataset.Interval;
import beldetia.chart.model.scaling.RelativeScaleModel;
import beldetia.chart.model.scaling.ScaleModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * The RenderOptions class store the basic render settings of the graph.
 */
public class RenderOptions extends ComponentAdapter implements Cloneable {

    private boolean displayLegend = false;
    
    /** The domain to display. */
    private Interval<Double> domain;
    
    /** The range to display. */
    private Interval<Double> range;
    
    /** The vertical pixel interval */
    private Interval<Integer> verticalPixels;
    
    /** The horizontal pixel interval */
    private Interval<Integer> horizontalPixels;
    
    /** The scaling model of the grid. */
    private transient ScaleModel gridscaler;
    
    /** The scaling model of the horizontal and vertical scales. */
    private transient ScaleModel countscaler;
    
    /** whether the vertical scaling is visible */
    private transient boolean verticalScaling = true;
    
    /** Whether the vertical separation lines is visible */
    private transient boolean verticalGridline = true;
    
    /** whether the horizontal scaling is visible */
    private transient boolean horizontalScaling = true;
    
    /** whether the horizontal separation lines is visible */
    private transient boolean horizontalGridline = true;
    
    /** The highlight color. */
    private Color highlightColor = Color.cyan;
    
    /** The selection color. */
    private Color selectionColor = Color.red;

    /** Background color. */
    private Color backgroundColor = Color.white;
    
    /** Grid line color. */
    private Color gridlineColor = Color.gray;

    /**
     * Property name fired by invalidate() whenever domain, range, pixel intervals, shifts or
     * limits change.
     */
    public static final String VALID = "valid";
    
    /** Pixel based horizontal shift to move the whole graph. */
    private int horizontalShift = 0;
    
    /** Pixel based vertical shift to move the whole graph. */
    private int verticalShift = 0;
    
    /** Pixel based horizontal limit to shrink the whole graph. */
    private int horizontalLimit = 0;
    
    /** Pixel based vertical limit to shrink the whole graph. */
    private int verticalLimit = 0;
    
    /**
     * Represents a bound property change broadcaster
     */
    protected final transient PropertyChangeSupport propertyChange = new SwingPropertyChangeSupport(this);
    
    /**
     * Creates a new RenderOptions instance.
     */
    public RenderOptions() {
        // Both scalers start with identical settings but as separate instances, so replacing or
        // changing one leaves the other alone.
        gridscaler = new RelativeScaleModel(0.0, 0.0, 10, 10);
        countscaler = new RelativeScaleModel(0.0, 0.0, 10, 10);
    }
    
    /**
     * Creates a new RenderOptions instance.
     * 
     * @param range The range of the displayed viewspace.
     * @param domain The domain of the displayed viewspace.
     */
    public RenderOptions(Interval<Double> range, Interval<Double> domain) {
        // this() must run first so the scalers exist. The setters call equals on their argument,
        // so a null range or domain throws NullPointerException.
        this();
        setRange(range);
        setDomain(domain);
    }
    
    /**
     * Returns the domain to display.
     * @return the domain to display.
     */
    public Interval<Double> getDomain() {
        return domain;
    }

    /**
     * Sets the domain.
     * 
     * @param domain the domain to display.
     */
    public final void setDomain(Interval<Double> domain) {
        // Listeners are notified only when the new domain differs from the stored one.
        if (!domain.equals(this.domain)) {
            this.domain = domain;
            invalidate();
        }
    }

    /**
     * Returns the range to display.
     * 
     * @return the range value.
     */
    public Interval<Double> getRange() {
        return range;
    }

    /**
     * Sets the range.
     * 
     * @param range the range value.
     */
    public final void setRange(Interval<Double> range) {
        if (!range.equals(this.range)) {
            this.range = range;
            invalidate();
        }
    }

    /**
     * Determines the vertical pixels interval.
     * 
     * @return the interval
     */
    public Interval<Integer> getVerticalPixels() {
        return verticalPixels;
    }

    /**
     * Sets up the vertical limits in pixels of the drawing board.
     * 
     * @param verticalPixels the vertical limits.
     */
    public void setVerticalPixels(Interval<Integer> verticalPixels) {
        if (!verticalPixels.equals(this.verticalPixels)) {
            // The stored interval is the given one moved in by the shift at the low end and the
            // limit at the high end. For example, (0,400) with shift 10 and limit 20 is stored as
            // (10,380). The equality check compares against this adjusted value, so with a nonzero
            // shift or limit the same raw interval counts as a change again.
            this.verticalPixels = new Interval<Integer>(verticalPixels.getMin() + verticalShift,
                                                        verticalPixels.getMax() - verticalLimit);
            invalidate();
        }
    }

    /**
     * Determines the horizontal pixels interval.
     * 
     * @return the interval
     */
    public Interval<Integer> getHorizontalPixels() {
        return horizontalPixels;
    }

    /**
     * Sets up the horizontal limits in pixels of the drawing board.
     * 
     * @param horizontalPixels the horizontal limits.
     */
    public void setHorizontalPixels(Interval<Integer> horizontalPixels) {
        if (!horizontalPixels.equals(this.horizontalPixels)) {
            // Same adjustment as the vertical case. (0,400) with shift 10 and limit 20 becomes
            // (10,380).
            this.horizontalPixels = new Interval<Integer>(horizontalPixels.getMin() + horizontalShift,
                                                          horizontalPixels.getMax() - horizontalLimit);
            invalidate();
        }
    }

    /**
     * Gets the highlight color.
     * @return The color value.
     */
    public Color getHighlightColor() {
        return highlightColor;
    }

    /**
     * Sets the highlight color.
     * 
     * @param highlightColor The color value.
     */
    public void setHighlightColor(Color highlightColor) {
        this.highlightColor = highlightColor;
    }

    /**
     * Resets both pixel intervals to start at 0 and span the component's current size, so shift
     * and limit are applied afresh.
     */
    @Override
    public void componentResized(ComponentEvent e) {
        setHorizontalPixels(new Interval<Integer>(0, e.getComponent().getWidth()));
        setVerticalPixels(new Interval<Integer>(0, e.getComponent().getHeight()));
        e.getComponent().repaint();
        
        // try to repaint the root component
        Component parent = SwingUtilities.getRoot(e.getComponent());
        // getRoot returns null when the component is not yet inside a window hierarchy.
        if (parent != null) {
            parent.repaint();
        }
    }

    /**
     * Checks whether the render options are valid.
     * 
     * @return true if all render options were set up and are valid.
     */
    public boolean isValid() {
        // All four intervals must be set and have a strictly positive size. An empty or reversed
        // interval makes the options invalid.
        return (verticalPixels != null && horizontalPixels != null && domain != null && range != null
                && 0 < getSizeOfDouble(domain) && 0 < getSizeOfDouble(range) 
                && 0 < getSizeOfInt(verticalPixels) && 0 < getSizeOfInt(horizontalPixels));
    }

    /**
     * Returns the size of an Interval with Integer type.
     * @return max-min of the interval.
     */
    public static int getSizeOfInt(Interval<Integer> iterv) {
        // Negative when min is greater than max.
        return iterv.getMax() - iterv.getMin();
    }

    /**
     * Returns the size of an Interval with Double type.
     * @return max-min of the interval.
     */    
    public static double getSizeOfDouble(Interval<Double> iterv) {
        return iterv.getMax() - iterv.getMin();
    }
    
    /**
     * Fires a VALID property change.
     */
    private void invalidate() {
        // Old and new values differ, so every call reaches the listeners.
        propertyChange.firePropertyChange(VALID, true, false);
    }

    /**
     * Returns whether the vertical scaling is visible.
     * @return boolean value True if the vertical scaling is visible.
     */
    public boolean isVerticalScalingVisible() {
        return verticalScaling;
    }

    /**
     * Sets the vertical scaling visibility.
     * @param b The boolean value for the visibility of the vertical scaling.
     */
    public void setVerticalScalingVisible(boolean b) {
        this.verticalScaling = b;
    }
    
    public boolean isVerticalGridlineVisible() {
        return verticalGridline;
    }

    public void setVerticalGridlineVisible(boolean b) {
        this.verticalGridline = b;
    }

    /**
     * Returns whether the horizontal scaling is visible.
     * @return boolean value True if the horizontal scaling is visible.
     */
    public boolean isHorizontalScalingVisible() {
        return horizontalScaling;
    }

    /**
     * Sets the horizontal scaling visibility.
     * @param b The boolean value for the visibility of the horizontal scaling.
     */
    public void setHorizontalScalingVisible(boolean b) {
        this.horizontalScaling = b;
    }

    public boolean isHorizontalGridlineVisible() {
        return horizontalGridline;
    }

    public void setHorizontalGridlineVisible(boolean b) {
        this.horizontalGridline = b;
    }
    
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    
    public Color getGridlineColor() {
        return gridlineColor;
    }

    public void setGridlineColor(Color gridlineColor) {
        this.gridlineColor = gridlineColor;
    }
    
    /**
     * Gets the currently used property change support.
     * @return The property change support.
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChange;
    }

    /**
     * Returns the grid scaler.
     * @return The current grid scaler.
     */
    public ScaleModel getGridScaler() {
        return gridscaler;
    }
    
    /**
     * Returns the horizontal and vertical axes' scaler.
     * @return The current scaler.
     */
    public ScaleModel getCountScaler() {
        return countscaler;
    }

    /**
     * Sets up the grid scaler.
     * @param model The new scaler.
     */
    public void setGridScaler(ScaleModel model) {
        this.gridscaler = model;
    }
    
    /**
     * Sets up the horizontal and vertical axes' scaler.
     * @param model The new scaler.
     */
    public void setCountScaler(ScaleModel model) {
        this.countscaler = model;
    }

    /**
     * Gets the horizontal pixel shift.
     * @return The pixel shift.
     */
    public int getHorizontalShift() {
        return horizontalShift;
    }

    /**
     * Sets the horizontal pixel shift.
     * @param horizontalShift The pixel shift.
     */
    public void setHorizontalShift(int horizontalShift) {
        if (horizontalShift!=this.horizontalShift) {
            if (getHorizontalPixels()!=null) {
                // Changes the stored interval in place by removing the old shift and adding the
                // new one. With min 10 and shift 10, a new shift of 4 gives min 4. If the pixels
                // are not set yet, the shift takes effect at the next setHorizontalPixels.
                getHorizontalPixels().setMin(getHorizontalPixels().getMin()-this.horizontalShift+horizontalShift);
            }
            this.horizontalShift = horizontalShift;
            invalidate();
        }
    }

    /**
     * Gets the vertical pixel shift.
     * @return The pixel shift.
     */
    public int getVerticalShift() {
        return verticalShift;
    }

    /**
     * Sets the vertical pixel shift.
     * @param vertialShift The pixel shift.
     */
    public void setVerticalShift(int vertialShift) {
        if (vertialShift!=this.verticalShift) {
            if (getVerticalPixels()!=null) {
                // Same in-place update as the horizontal shift: old shift removed, new one added
                // to min.
                getVerticalPixels().setMin(getVerticalPixels().getMin()-this.verticalShift+vertialShift);
            }
            this.verticalShift = vertialShift;
            invalidate();
        }
    }

    /**
     * Gets the horizontal pixel limit.
     * @return The pixel limit.
     */
    public int getHorizontalLimit() {
        return horizontalLimit;
    }

    /**
     * Sets the horizontal pixel limit.
     * @param horizontalLimit The pixel limit.
     */
    public void setHorizontalLimit(int horizontalLimit) {
        if (horizontalLimit!=this.horizontalLimit) {
            if (getHorizontalPixels()!=null) {
                // Changes max in place by adding back the old limit and subtracting the new one.
                // Max 380 with limit 20 becomes 395 under a new limit of 5.
                getHorizontalPixels().setMax(getHorizontalPixels().getMax()+this.horizontalLimit-horizontalLimit);
            }
            this.horizontalLimit = horizontalLimit;
            invalidate();
        }
    }

    /**
     * Gets the vertical pixel limit.
     * @return The pixel limit.
     */
    public int getVerticalLimit() {
        return verticalLimit;
    }

    /**
     * Sets the vertical pixel limit.
     * @param verticalLimit The pixel limit.
     */
    public void setVerticalLimit(int verticalLimit) {
        if (verticalLimit!=this.verticalLimit) {
            if (getVerticalPixels()!=null) {
                // Same in-place update as the horizontal limit, applied to max.
                getVerticalPixels().setMax(getVerticalPixels().getMax()+this.verticalLimit-verticalLimit);
            }
            this.verticalLimit = verticalLimit;
            invalidate();
        }
    }
    
    public int getWidth() {
        // Recovers the unshrunk size by adding back limit and shift. (10,380) with limit 20 and
        // shift 10 gives 400. Throws NullPointerException before the pixels are set.
        return getHorizontalPixels().getMax()-getHorizontalPixels().getMin() + horizontalLimit + horizontalShift;
    }
    
    public int getHeight() {
        // Same recovery as getWidth for the vertical pixels. It also requires the vertical pixels
        // to be set.
        return getVerticalPixels().getMax()-getVerticalPixels().getMin() + verticalLimit + verticalShift;
    }

    public Color getSelectionColor() {
        return selectionColor;
    }

    public void setSelectionColor(Color selectionColor) {
        this.selectionColor = selectionColor;
    }

    public boolean isDisplayLegend() {
        return displayLegend;
    }

    public void setDisplayLegend(boolean displayLegend) {
        this.displayLegend = displayLegend;
    }

}
