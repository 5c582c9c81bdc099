package beldetia.chart.gui;

import beldetia.chart.dataset.DataSource;
import beldetia.chart.dataset.Interval;
import beldetia.chart.gui.painters.ChartPainter;
import beldetia.chart.model.Chart;
import beldetia.chart.model.Transformer;
import beldetia.chart.renderer.RenderOptions;

import java.awt.Point;
import java.util.List;

import javax.swing.JComponent;

/**
 * Specifies the behaviour of the component which renders graphs on a panel area.
 *
 */
public abstract class AbstractChartComponent extends JComponent implements ChartPainter {

    /**
     * Returns the {@link Chart} of this component.
     * @return the chart.
     */
    public abstract Chart getChart();

    /**
     * Sets the chart of the component.
     * 
     * @param chart the chart to show.
     */
    public abstract void setChart(Chart chart);

    /**
     * Updates the hit location. This method may repaint or initiates the {@link #repaint()} method
     * using to the new highlighted value (i.e. atom).
     * If the chart of the component is null this method do nothing.
     * 
     * @param value the new highlighted value may have null value.
     * @param domain current domain of the chart.
     */
    public abstract void setHighlight(DataSource value, Interval<Double> domain);

    /**
     * Returns the highlighted source, which is null after setHighlight(null, null).
     */
    public abstract DataSource getHighlighted();

    /**
     * Returns the domain passed with the last highlight, or null once the highlight is cleared.
     */
    public abstract Interval<Double> getHighlightedInterval();

    /**
     * Changes the selection of the model. Updates and repaint the area of grafAtoms.
     * If chart of this component is null do nothing.
     *
     * @param value the new selected value.
     * @param domain the domain for what the value defines the part of the selection,
     * @see SelectionModel#getSelection(double)
     */
    public abstract void setSelection(DataSource value, Interval<Double> domain);

    /**
     *
     * @return the dataSource has the selected part.
     */
    public abstract DataSource getSelected();

    /**
     * Gets the interval of the current selection.
     * 
     * @return the selected interval.
     */
    public abstract Interval<Double> getSelectedInterval();

    /**
     * Returns the elements of the chart which are near to the specified
     * clickPoint. The clickPoint is placed at the scereen
     * reference, i.e. not the model's.
     * 
     * @param clickPoint
     */
    public abstract List<DataSource> getNearest(Point clickPoint);

    /**
     * Returns the elements of the chart which are near to the specified
     * clickPoint. The clickPoint is placed at the scereen
     * reference, i.e. not the model's.
     *
     * @param clickPoint point to calc the nearest points.
     * @param range the range of the contribution. The value of the radious of
     * circle which center lie in the clickPoint.
     */
    public abstract List<DataSource> getNearest(Point clickPoint, int range);

    /**
     * Determines the strategy of the rendered chart.
     * @return the tranformer.
     */
    public abstract Transformer getTransformer();

    /**
     * Specifies the options of the rendering.
     * @return the render options.
     */
    public abstract RenderOptions getOptions();

    /**
     * The specific RendererComponents delegate their drawings to this. This
     * returns the class which delegates on thes rendering algorithm was set
     * for the specific component.
     * @return the painter of the component. Not <code>this</code>!
     */
    public abstract ChartPainter getPainter();
}
