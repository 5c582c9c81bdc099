package beldetia.chart.gui.painters;

import beldetia.chart.model.Chart;
import beldetia.chart.model.Transformer;
import beldetia.chart.renderer.ChartRenderer;
import beldetia.chart.renderer.RenderOptions;

import java.awt.Graphics;

/**
 * {@link ChartPainter} painters have to implement this interface.
 * 
 */
public interface ChartPainter
{
     /**
     * Paints the {@link Chart}
     * 
     * @param graphics
     *            graphics
     * @param options
     *            {@link RenderOptions}
     * @param chart
     *            {@link Chart}
     * @param renderer
     *            {@link ChartRenderer}
     * @param transformer
     *            {@link Transformer}
     */
    public void paintChart(Graphics graphics, RenderOptions options, Chart chart, ChartRenderer renderer, Transformer transformer);
    
    /**
     * Sets the scales decimal count
     * 
     * @param horizontalDecimals
     *            horizontal decimal count
     * @param verticalDecimals
     *            vertical decimal count
     */
    public void setDecimalCount(int horizontalDecimals, int verticalDecimals);
}
