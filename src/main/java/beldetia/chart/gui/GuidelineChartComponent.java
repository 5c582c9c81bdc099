package beldetia.chart.gui;

import beldetia.chart.dataset.Interval;
import beldetia.chart.gui.painters.PreviewChartPainter;
import beldetia.chart.model.Chart;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

/**
 * {@link DefaultChartComponent} providing a graphical policy for selections. A
 * guideline chart has a position dependent painting based on {@link PreviewChartPainter} painting model, 
 * improves mouse motions for resizing and moving, and offers a potential solution to use only a
 * visible range as a selection. The type of zoom indicator can be changed for
 * different purposes. The {@link MouseEvent#getModifiers() mouse modifier}
 * based choices of zooming are also supported to give hands on fast
 * determination of unpredictable zooming areas.
 * 
 */
public class GuidelineChartComponent extends DefaultChartComponent {

    /**
     * Constant property name for domain attribute.
     */
    public static final String DOMAIN = "domain";

    /**
     * Constant property name for range attribute.
     */
    public static final String RANGE = "range";

    /**
     * Represents the visible domain interval.
     */
    private Interval<Double> domain;

    /**
     * Represents the visible range interval.
     */
    private Interval<Double> range;

    /**
     * Pixel coordinates of the visible area selection.
     */
    private Rectangle selection = null;
    
    /**
     * Number of pixels defining a bounding area around the resize area of the
     * zooming selection.
     */
    private static final int SELECTION_BOUNDING = 4;
    
    /**
     * Minimum size of the visibility range.
     */
    private double minimumRange = 0;

    /**
     * Minimum size of the visibility domain.
     */
    private double minimumDomain = 0;

    /**
     * Minimum pixel size of the painted visible area.
     */
    private static final int MINIMUM_RECT_SIZE = 5;
    
    /**
     * Type of the actual zooming policy.
     */
    private ZoomType type = ZoomType.ALL;

    /**
     * Mapping modifier values to different {@link ZoomType} policies. By
     * default, it is an empty map.
     */
    private final Map<Integer, ZoomType> selectionModes = new HashMap<Integer, ZoomType>();

    /**
     * Complementer domain interval of a constantly visible area to show.
     */
    private Interval<Double> constantDomain;

    /**
     * Complementer range interval of a constantly visible area to show.
     */
    private Interval<Double> constantRange;

    /**
     * Interaction state driven by the mouse handler. Every change goes through setState, so the
     * painter always sees the same value.
     */
    public enum State {

        MOVING, RESIZING, SELECTING, DISPLAYING
    }

    private State state = State.DISPLAYING;

    /**
     * Create default setup.
     */
    public GuidelineChartComponent() {
        // One handler serves as both mouse and motion listener, so lastPressed and resizeDirection
        // are shared between press, drag, move and release.
        MouseEventManager manager = new MouseEventManager();

        // Must be set before anything else: setSelection, setState and setType all cast the
        // painter to PreviewChartPainter.
        this.setPainter(new PreviewChartPainter());
        this.addMouseListener(manager);
        this.addMouseMotionListener(manager);
        options.setHorizontalGridlineVisible(false);
        options.setVerticalGridlineVisible(false);
        options.setVerticalScalingVisible(false);
        options.setHorizontalScalingVisible(false);
        // Pixel positions of the visible area depend on the component size, so the rectangle is
        // rebuilt from domain and range on every resize. The size restriction keeps a very thin
        // area wide enough to grab.
        this.addComponentListener(new ComponentAdapter() {
           
           public void componentResized(ComponentEvent e) {
               setSelection(createRectangleForSelection(true));
               repaint();
           }
        });
    }
    
    /**
     * Sets the chart and makes its whole extent the visible area.
     * @param chart the chart to show
     */
    public void setChart(Chart chart) {
        super.setChart(chart);
        // Every new chart starts fully visible. The chart must not be null.
        setArea(chart.getDomain(), chart.getRange());
    }

    /**
     * Manages the mouse actions to resize the selection area.
     */
    private class MouseEventManager extends MouseAdapter implements
            MouseMotionListener {

        /**
         * Updated on every MOVING drag, so moves are applied as increments from the previous event
         * rather than from the original press.
         */
        private Point lastPressed;

        /**
         * SwingConstants edge id from resizeDirection, or -1 when the pointer is on no edge.
         */
        private int resizeDirection;

        @Override
        public void mouseReleased(MouseEvent event) {
            // Invalid options mean the pixel mapping cannot be used, so every handler returns
            // first in that case.
            if (getOptions() != null && !getOptions().isValid()) {
                return;
            }
            if (event.getButton() == MouseEvent.BUTTON1) {
                // Converts the dragged pixel rectangle back to data coordinates. When setArea
                // accepts it, the selection is rebuilt from the stored intervals.
                setArea(new Interval<Double>(
                        transformer.getDomainElement((int) (selection
                                .getMinX())),
                        transformer
                                .getDomainElement((int) (selection.getMaxX()))),
                        new Interval<Double>(
                                transformer
                                        .getRangeElement((int) (selection
                                                .getMinY())),
                                transformer
                                        .getRangeElement((int) (selection
                                                .getMaxY()))));

                // Re-checks the pointer after release, so a button let go on an edge leaves the
                // component ready to resize.
                resizeDirection = resizeDirection(event.getPoint());

                // SwingConstants edge ids are all positive, so any edge hit means resizing.
                if (0 < resizeDirection) {
                    setState(State.RESIZING);
                    revalidate();
                    repaint();
                } else {
                    setState(State.DISPLAYING);
                    revalidate();
                    repaint();
                }
            }
        }

        @Override
        public void mouseExited(MouseEvent event) {
            if (getOptions() != null && !getOptions().isValid()) {
                return;
            }
            // Leaving the component drops a pending resize, so a later press is not treated as an
            // edge grab.
            if (getState() == State.RESIZING) {
                setState(State.DISPLAYING);
                revalidate();
                repaint();
            }
        }

        @Override
        public void mousePressed(MouseEvent event) {
            if (getOptions() != null && !getOptions().isValid()) {
                return;
            }
            if (event.getButton() == MouseEvent.BUTTON1) {
                // Recorded before the state decision, because both moving and selecting measure
                // from this point.
                lastPressed = event.getPoint();

                switch (getState()) {
                // A press on an edge keeps RESIZING, which mouseMoved set while hovering.
                case RESIZING:
                    break;
                default:
                    // A press inside the selection starts a move. The exception is a selection
                    // containing both plot corners, inset by 2 pixels, which covers the whole
                    // plot; a press then starts a new selection instead.
                    if (getSelection()
                            .contains(event.getPoint())
                            && (!getSelection()
                                    .contains(
                                            options
                                                    .getHorizontalPixels()
                                                    .getMin() + 2,
                                            options
                                                    .getVerticalPixels()
                                                    .getMin() + 2)
                                    || !getSelection()
                                            .contains(
                                                    options
                                                            .getHorizontalPixels()
                                                            .getMax() - 2,
                                                    options
                                                            .getVerticalPixels()
                                                            .getMax() - 2))) {
                        setState(State.MOVING);
                        revalidate();
                        repaint();
                    } else {
                        setState(State.SELECTING);
                        revalidate();
                        repaint();
                    }
                    break;
                }
            }
        }

        @Override
        public void mouseDragged(MouseEvent event) {
            if (getOptions() != null && !getOptions().isValid()) {
                return;
            }
            // A modifier combination registered through setSelectionMode overrides the component
            // type for this drag only.
            ZoomType mode = type;

            if (selectionModes.containsKey(event.getModifiers())) {
                mode = selectionModes.get(event.getModifiers());
            }

            switch (getState()) {
            case RESIZING:
                resize(event);
                break;
            case MOVING:
                // Moves only along axes where the mode allows both edges; on the other axis the
                // coordinate stays put.
                int x = selection.x;
                int y = selection.y;
                if (mode.left() && mode.right()) {
                    // Clamps the left edge to between min and max minus width of the horizontal
                    // pixels. Example: min 10, max 110, width 30 and a proposed x of 95 give 80.
                    x = Math
                            .max(
                                    options.getHorizontalPixels()
                                            .getMin(), getSelection().x
                                            + event.getX() - lastPressed.x);
                    x = Math
                            .min(
                                    x,
                                    options.getHorizontalPixels()
                                            .getMax() - getSelection().width);
                }
                if (mode.top() && mode.bottom()) {
                    y = Math
                            .max(
                                    options.getVerticalPixels()
                                            .getMin(), getSelection().y
                                            + event.getY() - lastPressed.y);
                    y = Math
                            .min(
                                    y,
                                    options.getVerticalPixels()
                                            .getMax() - getSelection().height);
                }

                setSelection(new Rectangle(x, y, getSelection().width,
                        getSelection().height));

                lastPressed = event.getPoint();
                break;
            case SELECTING:
                // lastPressed stays the anchor, so the rectangle spans from the press point to the
                // current pointer.
                setSelection(createRectangleForPoints(mode, event.getPoint(),
                        lastPressed));
                break;
            }

            revalidate();
            repaint();
        }

        /**
         * Reads the component type, not a modifier mode. Each edge moves while the opposite edge
         * stays fixed and the size stays above MINIMUM_RECT_SIZE. A rejected step leaves the
         * selection unchanged.
         */
        private void resize(MouseEvent event) {
            ZoomType mode = type;
            int shift = 0;
            switch (resizeDirection) {
            case SwingConstants.LEFT:
                if (mode.left()
                        && event.getX() >= options
                                .getHorizontalPixels().getMin()) {
                    // The left edge follows the pointer and the width absorbs the shift. Example:
                    // x 50, width 40 and the pointer at 45 give shift -5, so x becomes 45 and
                    // width 45.
                    shift = event.getX() - getSelection().x;
                    if (getSelection().width - shift > MINIMUM_RECT_SIZE) {
                        setSelection(new Rectangle(event.getX(), getSelection().y,
                                getSelection().width - shift, getSelection().height));
                    }
                }
                break;
            case SwingConstants.RIGHT:
                if (mode.right()) {
                    int width = event.getX() - getSelection().x;
                    // Also rejects widths that would push the right edge past the plot maximum.
                    if (width > MINIMUM_RECT_SIZE
                            && width + getSelection().x  <= options
                                    .getHorizontalPixels().getMax()) {
                        setSelection(new Rectangle(getSelection().x, getSelection().y,
                                width, getSelection().height));
                    }
                }
                break;
            case SwingConstants.TOP:
                if (mode.top()) {
                    // Same scheme as the left edge: the top follows the pointer and the height
                    // absorbs the shift.
                    shift = event.getY() - getSelection().y;
                    if (getSelection().height - shift > MINIMUM_RECT_SIZE
                            && event.getY() >= options
                                    .getVerticalPixels().getMin()) {
                        setSelection(new Rectangle(getSelection().x, event.getY(),
                                getSelection().width, getSelection().height
                                        - shift));
                    }
                }
                break;
            case SwingConstants.BOTTOM:
                if (mode.bottom()) {
                    int height = event.getY() - getSelection().y;
                    if (height > MINIMUM_RECT_SIZE
                            && getSelection().y + height <= options
                                    .getVerticalPixels().getMax()) {
                        setSelection(new Rectangle(getSelection().x, getSelection().y,
                                getSelection().width, height));
                    }
                }
                break;
            }
        }

        @Override
        public void mouseMoved(MouseEvent event) {
            if (getOptions() != null && !getOptions().isValid()) {
                return;
            }
            // Hovering changes state only while not moving or selecting, so a drag in progress is
            // not interrupted.
            switch (getState()) {
            case RESIZING:
            case DISPLAYING:
                // Without a selection no edge can be hit, so the direction is -1.
                resizeDirection = ((getSelection() == null) ? -1 
                        : resizeDirection(event.getPoint()));
                if (0 < resizeDirection) {
                    setState(State.RESIZING);
                    revalidate();
                    repaint();
                } else {
                    setState(State.DISPLAYING);
                    revalidate();
                    repaint();
                }
                break;
            default:
                break;
            }

        }
    }

    /**
     * Paints the component, creating the selection first if there is none yet.
     * @see javax.swing.JComponent#paintComponent(Graphics)
     */    
    @Override
    public void paintComponent(Graphics g) {
        // Built lazily before painting because the painter draws the selection. It stays null
        // while the options are not valid.
        if (selection == null) {
            setSelection(createRectangleForSelection());
        }
        super.paintComponent(g);
    }

    /**
     * Sets the visible area by domain and range intervals.
     * @param dom visible domain interval
     * @param ran visible range interval
     */
    public void setArea(Interval<Double> dom, Interval<Double> ran) {
        // Rejects null intervals and extents not strictly above the minimum. With the default
        // minimums of 0, an empty or inverted interval is ignored.
        if (dom != null 
                && ran != null
                && dom.getMax() - dom.getMin() > getMinimumDomain()
                && ran.getMax() - ran.getMin() > getMinimumRange()) {
            
            Interval<Double> prevDomain = getDomain();
            Interval<Double> prevRange = getRange();
            
            // Stores the caller's interval object itself and calls append on it with the constant
            // part. The events report that same object as the new value.
            domain = dom;
            if (constantDomain != null) {
                domain.append(constantDomain);
            }
            
            range = ran;
            if (constantRange != null) {
                range.append(constantRange);
            }
            
            propertyChange.firePropertyChange(DOMAIN, prevDomain, dom);
            propertyChange.firePropertyChange(RANGE, prevRange, ran);
            
            // Keeps the pixel rectangle in step with the new intervals, without the minimum size
            // padding.
            setSelection(createRectangleForSelection());
        }
    }

    /**
     * Resets the visibility of the zooming to the actual extent available.
     */
    public void resetArea() {
        // A chart must be set.
        setArea(getChart().getDomain(), getChart().getRange());
    }
    
    /**
     * Sets the pixel coordinates of the focused area and repaints the component.
     * @param r the selection rectangle in pixel coordinates
     */
    public void setSelection(Rectangle r) {
        // A null rectangle is stored but not passed on, so the painter keeps its previous one.
        selection  = r;
        
        if (r != null) {
            ((PreviewChartPainter)getPainter()).setSelection(r);
        }
        
        validate();
        repaint();
    }
    
    /**
     * Gives the visible domain interval.
     * @return the visible domain interval
     */
    public Interval<Double> getDomain() {
        return domain;
    }
    
    /**
     * Gives the visible range interval.
     * @return the visible range interval
     */
    public Interval<Double> getRange() {
        return range;
    }

    /**
     * Sets the type of zooming. Region is automatically changed which zoom
     * kind.
     * <ul>
     * <li> rectangle: range and domain are not modified</li>
     * <li> vetical line: range is modified, domain isn't</li>
     * <li> horizontal line: domain is modified, range isn't</li>
     * </ul>
     * @param type the type of zooming
     */
    public void setType(ZoomType type) {
        // VERTICAL has the same value as RANGE, and equals compares values, so setting RANGE also
        // resets the domain; DOMAIN behaves like HORIZONTAL. The reset happens only while options
        // are valid, but the type is always stored.
        if (options.isValid()) {
            if (type.equals(ZoomType.VERTICAL)) {
                setArea(getChart().getDomain(), getRange());
            }
    
            if (type.equals(ZoomType.HORIZONTAL)) {
                setArea(getDomain(), getChart().getRange());
            }
        }
        this.type = type;

        ((PreviewChartPainter)getPainter()).setType(type);
    }

    /**
     * Sets the type of zooming applied when the specified mouse modifier event
     * happens.
     * @param eventMask The mask of modifiers.
     * @param type the type of zooming.
     */
    public void setSelectionMode(int eventMask, ZoomType type) {
        // Drag events carry BUTTON1_MASK in their modifiers while the left button is held. Adding
        // it here lets the key match the lookup in mouseDragged.
        this.selectionModes.put(MouseEvent.BUTTON1_MASK | eventMask, type);
    }

    /**
     * Reset the type of zooming to default type.
     * @param eventMask The mask of modifiers.
     */
    public void resetSelectionMode(int eventMask) {
        // Needs the same mask given to setSelectionMode for the entry to be found.
        this.selectionModes.remove(MouseEvent.BUTTON1_MASK | eventMask);
    }

    /**
     * Gives the type of zooming.
     * @return the type of zooming
     */
    public ZoomType getType() {
        return type;
    }

    /**
     * Gives the minimum size of the visibility range.
     * @return the minimum size of the visibility range.
     */
    public double getMinimumRange() {
        return minimumRange;
    }

    /**
     * Sets the minimum range of the visible area.
     * @param minimumRange
     */
    public void setMinimumRange(double minimumRange) {
        this.minimumRange = minimumRange;
    }

    /**
     * Gives the minimum size of the visibility domain.
     * @return the minimum size of the visibility domain.
     */
    public double getMinimumDomain() {
        return minimumDomain;
    }

    /**
     * Sets the minimum domain of the visible area.
     * @param minimumDomain
     */
    public void setMinimumDomain(double minimumDomain) {
        this.minimumDomain = minimumDomain;
    }

    /**
     * Gives the set of available zoom types.
     */
    public static class ZoomType {

        /**
         * Edge flags of a 4-bit mask; top() through right() decode it arithmetically.
         */
        public static final int TOP = 1;

        public static final int BOTTOM = 1 << 1;

        public static final int LEFT = 1 << 2;
        
        public static final int RIGHT = 1 << 3;
        
        /**
         * VERTICAL and RANGE, HORIZONTAL and DOMAIN, and ALL and BOTH hold equal values and
         * compare equal.
         */
        public static final ZoomType VERTICAL = new ZoomType(TOP
                | BOTTOM);

        public static final ZoomType HORIZONTAL = new ZoomType(LEFT
                | RIGHT);

        public static final ZoomType RANGE = new ZoomType(TOP
                | BOTTOM);

        public static final ZoomType DOMAIN = new ZoomType(LEFT
                | RIGHT);

        public static final ZoomType ALL = new ZoomType(TOP
                | BOTTOM | LEFT | RIGHT);
        
        public static final ZoomType BOTH = new ZoomType(TOP
                | BOTTOM | LEFT | RIGHT);

        private final int value;

        public ZoomType(int value) {
            // Values outside 0 to 15 become 0, a type with no edge.
            this.value = (value >= 0 && value < 1 << 4) ? value : 0;
        }

        public boolean top() {
            // Bit 0 is set exactly when the value is odd.
            return value % 2 == 1;
        }

        public boolean right() {
            // With the value below 16, anything above 7 has bit 3 set.
            return value > 7;
        }

        public boolean left() {
            // Strips bit 3 first; what remains is above 3 only if bit 2 is set. Example: 12
            // becomes 4, so true.
            int k = value;
            if (right()) {
                k = k - 8;
            }
            return k > 3;
        }

        public boolean bottom() {
            // Strips bits 3 and 2, leaving 0 to 3, where above 1 means bit 1. Example: 7 becomes
            // 3, so true; 13 becomes 1, so false.
            int k = value;
            if (right()) {
                k = k - 8;
            }
            if (left()) {
                k = k - 4;
            }
            return k > 1;
        }

        @Override
        public int hashCode() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            // Only exact ZoomType instances compare equal, never subclasses.
            if (o.getClass().equals(ZoomType.class)) {
                ZoomType r = (ZoomType) o;
                if (r.value == value) {
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * Creates a {@link Rectangle} from the given two points excluding those
     * edges which are not supported by the mask
     * @param type the mask indicating which executable edges are present
     * @param p1 the first point determining the rectangle
     * @param p2 the second point determining the rectangle
     * @return the rectangle bound to p1 and p2, clipped to the component bounds, where
     *         <ul>
     *         <li>top edge is moved to the minimum of the vertical pixel
     *         interval if no top flag is defined</li>
     *         <li>bottom edge is moved to the maximum of the vertical pixel
     *         interval if no bottom flag is defined</li>
     *         <li>left edge is moved to the minimum of the horizontal pixel
     *         interval if no left flag is defined</li>
     *         <li>right edge is moved to the maximum of the horizontal pixel
     *         interval if no right flag is defined</li>
     *         </ul>
     */
    private Rectangle createRectangleForPoints(ZoomType type, Point p1, Point p2) {
        // Normalises the two points, so either drag direction gives a non-negative width and
        // height.
        Rectangle result = new Rectangle(Math.abs(p1.x - p2.x), Math
                .abs(p1.y - p2.y));
        result.setLocation(Math.min(p1.x, p2.x), Math
                .min(p1.y, p2.y));

        // y is replaced before the bottom check, so a missing bottom measures the height from the
        // new top. Example: missing top and bottom on a 20 to 220 pixel interval give y 20 and
        // height 200.
        if (!type.top()) {
            result.y = options.getVerticalPixels()
                    .getMin();
        }

        if (!type.bottom()) {
            result.height = options.getVerticalPixels()
                    .getMax()
                    - result.y;
        }

        // Same order for x and width.
        if (!type.left()) {
            result.x = options.getHorizontalPixels()
                    .getMin();
        }

        if (!type.right()) {
            result.width = options.getHorizontalPixels()
                    .getMax()
                    - result.x;
        }
        result = result.intersection(new Rectangle(getSize()));
        return result;
    }

    /**
     * Gives the {@link Rectangle} of the selection area without size restriction.
     * @return the actual zooming {@link Rectangle} on the plot
     */
    private Rectangle createRectangleForSelection() {
        return createRectangleForSelection(false);        
    }
    
    /**
     * Gives the {@link Rectangle} of the selection area.
     * @param keepSizeRestriction tells whether the zoom area should
     *            have the minimum allowed size.
     * @return the actual zooming {@link Rectangle} on the plot, or null if the options are not valid
     */
    private Rectangle createRectangleForSelection(boolean keepSizeRestriction) {
        Rectangle result = null;
        if (options != null && options.isValid()) {
            // Domain and range must already be set.
            int domainMinX = transformer.getHorizontalPixel(getDomain().getMin());
            int domainMaxX = transformer.getHorizontalPixel(getDomain().getMax());
            int rangeMinY = transformer.getVerticalPixel(getRange().getMin());
            int rangeMaxY = transformer.getVerticalPixel(getRange().getMax());
            
            if (keepSizeRestriction) {
                // Widens a selection thinner than MINIMUM_RECT_SIZE by SELECTION_BOUNDING / 2 on
                // each side. Example: pixels 100 and 102 become 98 and 104, a width of 6.
                if (Math.abs(domainMinX - domainMaxX) < MINIMUM_RECT_SIZE) {
                    if (domainMinX > domainMaxX) {
                        domainMinX += SELECTION_BOUNDING / 2;
                        domainMaxX -= SELECTION_BOUNDING / 2;
                    } else {
                        domainMinX -= SELECTION_BOUNDING / 2;
                        domainMaxX += SELECTION_BOUNDING / 2;
                    }
                }
                
                if (Math.abs(rangeMinY - rangeMaxY) < MINIMUM_RECT_SIZE) {
                    if (rangeMinY> rangeMaxY) {
                        rangeMinY += SELECTION_BOUNDING / 2;
                        rangeMaxY -= SELECTION_BOUNDING / 2;
                    } else {
                        rangeMinY -= SELECTION_BOUNDING / 2;
                        rangeMaxY += SELECTION_BOUNDING / 2;
                    }                
                }
            }
            // Min and abs order the corners, so no pixel order of the interval ends is assumed.
            result = new Rectangle(Math
                    .min(domainMinX, domainMaxX), Math.min(rangeMinY, rangeMaxY), Math
                    .abs(domainMinX - domainMaxX), Math.abs(rangeMinY - rangeMaxY));
        }
        return result;
    }

    /**
     * Decides whether if the point matches to the resizing border within
     * {@link #SELECTION_BOUNDING} pixels
     * @param p the point to decide whether is it on the resizable border
     * @return -1 if the point is not on a valid border otherwise the direction
     *         id of that border
     */
    public int resizeDirection(Point p) {
        int result = -1;

        // Starts at SELECTION_BOUNDING, so only edges within 4 pixels count. Each hit tightens the
        // limit, so the nearest edge wins.
        double minDist = SELECTION_BOUNDING;

        // The selection must not be null. Because of <=, a later edge wins ties, so at a corner
        // top or bottom takes precedence over left or right.
        if (left().ptSegDist(p.x, p.y) <= minDist) {
            minDist = left().ptSegDist(p.x, p.y);
            result = SwingConstants.LEFT;
        }

        if (right().ptSegDist(p.x, p.y) <= minDist) {
            minDist = right().ptSegDist(p.x, p.y);
            result = SwingConstants.RIGHT;
        }

        if (top().ptSegDist(p.x, p.y) <= minDist) {
            minDist = top().ptSegDist(p.x, p.y);
            result = SwingConstants.TOP;
        }

        if (bottom().ptSegDist(p.x, p.y) <= minDist) {
            minDist = bottom().ptSegDist(p.x, p.y);
            result = SwingConstants.BOTTOM;
        }

        return result;
    }

    /**
     * Edges are rebuilt from the current selection on each call.
     */
    private Line2D left() {
        return new Line2D.Double(selection.getMinX(), selection.getMinY(),
                selection.getMinX(), selection.getMaxY());
    }

    private Line2D right() {
        return new Line2D.Double(selection.getMaxX(), selection.getMinY(),
                selection.getMaxX(), selection.getMaxY());
    }

    private Line2D top() {
        return new Line2D.Double(selection.getMinX(), selection.getMinY(),
                selection.getMaxX(), selection.getMinY());
    }

    private Line2D bottom() {
        return new Line2D.Double(selection.getMinX(), selection.getMaxY(),
                selection.getMaxX(), selection.getMaxY());
    }
    
    /**
     * Mirrors the state to the painter, so its cues match the interaction.
     */
    private void setState(State state) {
        this.state = state;
        ((PreviewChartPainter)getPainter()).setState(state);
    }
    
    private State getState() {
        return state;
    }

    private Rectangle getSelection() {
        return selection;
    }
    
    public void setConstantDomain(Interval<Double> constantDomain) {
        this.constantDomain = constantDomain;
    }
    
    public void setConstantRange(Interval<Double> constantRange) {
        this.constantRange = constantRange;
    }
 
}
