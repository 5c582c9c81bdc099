package beldetia.chart.gui;

import beldetia.chart.dataset.DataSource;
import beldetia.chart.dataset.Interval;
import beldetia.chart.gui.painters.ChartPainter;
import beldetia.chart.gui.painters.DefaultChartPainter;
import beldetia.chart.model.Chart;
import beldetia.chart.model.Transformer;
import beldetia.chart.renderer.ChartRenderer;
import beldetia.chart.renderer.RenderOptions;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * This component renders chart on its area using the default renderer components.
 * 
 */
public class DefaultChartComponent extends AbstractChartComponent {

    protected Chart chart;
    protected ChartRenderer renderer;
    protected RenderOptions options;
    protected Transformer transformer;
    /**
     * Fires SELECTION and "highlight" events from the mouse adapters, with this component as the
     * source.
     */
    protected PropertyChangeSupport propertyChange = new SwingPropertyChangeSupport(this);
    /**
     * The property name by what the PropertyChangeEvent informs that the selecion
     * has been changed.
     * @see #propertyChange
     */
    public static final String SELECTION = "selection";
    /**
     * The property name by what the PropertyChangeEvent informs that the highlight
     * has been changed.
     * @see #propertyChange
     */
    public static final String HIGHLIGHT = "highlight";
    private ChartPainter painter;
    private MouseMotionAdapter highlightAdapter;
    private MouseAdapter selectionAdapter;
    private boolean selectionEnabled = false;
    private boolean highlightEnabled = false;
    /**
     * Hit radius in pixels, used by both clicks and hover.
     */
    private static final int SELECTION_BUFFER = 100;

    public DefaultChartComponent() {
        this.setDoubleBuffered(true);
        this.painter = new DefaultChartPainter();
        this.options = new RenderOptions();
        // options is a component listener, so it receives this component's resize and visibility
        // events.
        this.addComponentListener(options);
        this.options.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Repaints only when the options report a "valid" change. The mouse handlers
                // ignore input while the options are not valid.
                if (evt.getPropertyName().equals("valid")) {
                    DefaultChartComponent.this.repaint();
                }
            }
        });
        // The transformer needs options and the renderer needs the transformer, so these are
        // created in this order.
        this.transformer = new Transformer(options);
        this.renderer = new ChartRenderer(transformer);
        this.setPreferredSize(new Dimension(100, 100));
        // Selection starts enabled; highlighting stays off until setHighlightEnabled(true). The
        // setter is final because the constructor calls it.
        this.setSelectionEnabled(true);
    }

    private MouseAdapter getSelectionAdapter() {
        if (selectionAdapter == null) {
            selectionAdapter = new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent event) {
                    if (!getOptions().isValid()) {
                        return;
                    }
                    List<DataSource> list = getNearest(event.getPoint());
                    // Only the first nearest source is used. Its selection model turns the clicked
                    // x, converted to a domain value, into the interval to select.
                    if (list != null && list.get(0) != null) {
                        Interval<Double> domain = list.get(0).getSelectionModel().getSelection(transformer.getDomainElement(event.getPoint().x));
                        if (domain != null) {
                            // The previous domain is read before setSelection replaces it, so the
                            // event carries both old and new.
                            Interval<Double> prevDomain = chart.getSelectionDomain();
                            setSelection(list.get(0), domain);
                            // PropertyChangeSupport fires nothing when old and new are equal and
                            // non-null. Interval.equals compares the ends, so reselecting the same
                            // interval sends no event.
                            propertyChange.firePropertyChange(SELECTION, prevDomain, domain);
                        }
                    }
                }
            };
        }
        return selectionAdapter;
    }

    private MouseMotionAdapter getHighlightAdapter() {
        if (highlightAdapter == null) {
            highlightAdapter = new MouseMotionAdapter() {

                @Override
                public void mouseMoved(MouseEvent event) {
                    if (!getOptions().isValid()) {
                        return;
                    }
                    List<DataSource> hit = getNearest(event.getPoint(), SELECTION_BUFFER);
                    if (hit != null && hit.get(0) != null) {
                        Interval<Double> domain = hit.get(0).getSelectionModel().getSelection(transformer.getDomainElement(event.getPoint().x));
                        if (domain != null) {
                            Interval<Double> prevDomain = chart.getHighlightDomain();
                            setHighlight(hit.get(0), domain);
                            // The literal "highlight" equals HIGHLIGHT.
                            propertyChange.firePropertyChange("highlight", prevDomain, domain);
                        }
                    } else if (getHighlightedInterval() != null) {
                        Interval<Double> prevDomain = getHighlightedInterval();
                        setHighlight(null, null);
                        propertyChange.firePropertyChange("highlight", prevDomain, null);
                    }
                }
            };
        }
        return highlightAdapter;
    }

    @Override
    public void setChart(Chart chart) {
        // chart must not be null here. The getters below also dereference chart without a check,
        // unlike setHighlight and setSelection.
        this.chart = chart;
        this.options.setDomain(chart.getDomain());
        this.options.setRange(chart.getRange());
    }

    /**
     * Paints the chart on the component's area by delegating to the painter
     * of this component.
     *
     * @param graphics the graphics to paint on.
     */
    @Override
    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // Paints on a copy so the clip and any state the painter changes do not leak into Swing's
        // graphics; the copy is disposed afterwards.
        Graphics2D g2d = (Graphics2D) graphics.create();
        g2d.setClip(0, 0, getWidth(), getHeight());
        this.getPainter().paintChart(g2d, options, chart, renderer, transformer);
        g2d.dispose();
    }

    /**
     * This method provides a chain for delegating the work of painting an area.
     *
     *
     * @param graphics
     * @see Graphics
     * @see Graphics2D
     * @param options the options of the render process.
     * @param chart dataSource to show in a graphical way.
     * @param renderer renderer which handles the actual dataSet.
     * @param transformer the transformer used for the painting.
     */
    @Override
    public void paintChart(Graphics graphics, RenderOptions options,
            Chart chart, ChartRenderer renderer, Transformer transformer) {
        // Delegates to the painter; if this component were set as its own painter, the call would
        // recurse without end.
        this.getPainter().paintChart(graphics, options, chart, renderer, transformer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setHighlight(DataSource value, Interval<Double> domain) {
        if (chart == null) {
            return;
        }
        chart.setHighlighted(value);
        chart.setHighlightDomain(domain);
        repaint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSelection(DataSource element, Interval<Double> domain) {
        if (chart == null) {
            return;
        }
        chart.setSelected(element);
        chart.setSelectionDomain(domain);
        repaint();
    }

    /**
     * Getter for the chart of the chart component.
     * @return the actually set chart.
     */
    @Override
    public Chart getChart() {
        return chart;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataSource getHighlighted() {
        return chart.getHighlighted();
    }

    @Override
    public DataSource getSelected() {
        return chart.getSelected();
    }

    /**
     * Returns the elements of the chart which are near to the specified
     * clickPoint. The clickPoint is placed at the scereen
     * reference, i.e. not the model's. It renders the dataSet of the collection
     * using by the method called on its chartRenderer.
     * @see ChartRenderer#getNearest(beldetia.chart.model.Chart, java.awt.Point, int, boolean)
     * @param clickPoint the point clicked to the chart.
     */
    @Override
    public List<DataSource> getNearest(Point clickPoint) {
        return getNearest(clickPoint, SELECTION_BUFFER);
    }

    /**
     * Returns the elements of the chart which are near to the specified
     * clickPoint. The clickPoint is placed at the scereen
     * reference, i.e. not the model's. It renders the dataSet of the collection
     * using by the method called on its chartRenderer.
     * @see ChartRenderer#getNearest(beldetia.chart.model.Chart, java.awt.Point, int, boolean)
     * @param clickPoint the point clicked to the chart.
     * @param range the approximate size in pixels dependent of the clickPoint.
     */
    @Override
    public List<DataSource> getNearest(Point clickPoint, int range) {
        return renderer.getNearest(chart, clickPoint, range, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Interval<Double> getHighlightedInterval() {
        return chart.getHighlightDomain();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Interval<Double> getSelectedInterval() {
        return chart.getSelectionDomain();
    }

    /**
     * A delegate method for getting the value of the internal
     * {@link #propertyChange property change support} of this component.
     * 
     * @return the above mentioned property support.
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChange;
    }

    /**
     * Getter for the transformer of this component.
     * @return transformer of this component.
     */
    @Override
    public Transformer getTransformer() {
        return this.transformer;
    }

    /**
     * A bean design method for delegates all properties of options to this class.
     * @return options of the component
     */
    @Override
    public RenderOptions getOptions() {
        return options;
    }

    /**
     * Set the painter of the DefaultChartComponent.
     *
     * @see ChartPainter#paintChart(java.awt.Graphics, beldetia.chart.renderer.RenderOptions, beldetia.chart.model.Chart, beldetia.chart.renderer.ChartRenderer, beldetia.chart.model.Transformer)
     * @param painter painter using by the component.
     */
    public void setPainter(ChartPainter painter) {
        this.painter = painter;
    }

    /**
     * This method returns the {@link ChartPainter} which will paint or pass the
     * rendering to the components painter.
     *
     * @return the painter painter working in and for this component.
     */
    @Override
    public ChartPainter getPainter() {
        return this.painter;
    }

    /**
     * {@inheritDoc}
     *
     * @param horizontalDecimals
     * @param verticalDecimals
     */
    @Override
    public void setDecimalCount(int horizontalDecimals, int verticalDecimals) {
        painter.setDecimalCount(horizontalDecimals, verticalDecimals);
    }

    public final void setSelectionEnabled(boolean selectionEnabled) {
        // The adapter is added or removed only when the flag actually changes, so repeated calls
        // never register it twice.
        if (this.selectionEnabled && !selectionEnabled) {
            this.removeMouseListener(getSelectionAdapter());
        }
        if (!this.selectionEnabled && selectionEnabled) {
            this.addMouseListener(getSelectionAdapter());
        }
        this.selectionEnabled = selectionEnabled;
    }

    public final void setHighlightEnabled(boolean highlightEnabled) {
        if (this.highlightEnabled && !highlightEnabled) {
            this.removeMouseMotionListener(getHighlightAdapter());
        }
        if (!this.highlightEnabled && highlightEnabled) {
            this.addMouseMotionListener(getHighlightAdapter());
        }
        this.highlightEnabled = highlightEnabled;
    }
}
