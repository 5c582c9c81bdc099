package beldetia.chart.gui.painters;

import beldetia.chart.model.Chart;
import beldetia.chart.model.Transformer;
import beldetia.chart.renderer.ChartRenderer;
import beldetia.chart.renderer.RenderOptions;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Default {@link ChartPainter}
 * 
 */
public class DefaultChartPainter implements ChartPainter
{

    /**
     * Two decimals only until the first paintChart, which rebuilds both formatters from the
     * visible extents.
     */
    protected DecimalFormat       verticalFormatter   = new DecimalFormat("#,##0.00");
    protected DecimalFormat       horizontalFormatter = new DecimalFormat("#,##0.00");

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
    @Override
    public void paintChart(Graphics graphics, RenderOptions options, Chart chart, ChartRenderer renderer, Transformer transformer)
    {
        // Nothing is drawn for a null or empty chart or invalid options. The options must not be
        // null once a non-empty chart is given.
        if(chart == null || chart.isEmpty() || !options.isValid()){
            return;
        }

        // Decimals = 2 - (int) log10(extent), truncated toward zero. An extent of 5 gives 2, 0.05
        // gives 3, and 1000 gives -1, which means none. A zero extent gives log10 = -Infinity and
        // a wrapped negative count, so no decimals.
        setDecimalCount(2 - (int) Math.log10(Math.abs(options.getDomain().getMax() - options.getDomain().getMin())), 2 - (int) Math.log10(Math.abs(options.getRange().getMax() - options.getRange().getMin())));

        // The formatters are set above before the margins are measured, because the left margin
        // depends on the vertical label widths. Background is painted before the gridlines, scales
        // and data so it does not cover them.
        initializeBorders(graphics, options);
        paintBackground(graphics, options);
        paintAxisLabel(graphics, options, chart);
        paintGridlines(graphics, options, transformer);
        paintScales(graphics, options, transformer);
        renderer.render(chart, options, graphics);
    }


    public void initializeBorders(Graphics graphics, RenderOptions options)
    {
        // set the left limit if the vertical scale is visible
        if(options.isVerticalScalingVisible()){
            // returns the double values of the vertical scaling locations
            List<Double> entries = options.getCountScaler().getVerticalLocations(options.getRange());
            // th width of the widest entry
            int width = getMaxWidth(entries, graphics.getFontMetrics());
            // Left margin = widest vertical label + 20 px, so a 35 px label gives 55.
            options.setHorizontalShift(width + 20);
        }

        // set the lower limit if the horizontal scale is visible
        if(options.isHorizontalScalingVisible()){
            // height of the digits + 20 pix
            options.setVerticalLimit(graphics.getFontMetrics().getHeight() + 20);
        }
    }

    /**
     * Paints the background of the {@link Chart}
     * 
     * @param graphics
     *            graphics
     * @param options
     *            {@link RenderOptions}
     */
    public void paintBackground(Graphics graphics, RenderOptions options)
    {
        // Draws on a copy so colour changes do not leak into the caller's Graphics.
        Graphics2D g2d = (Graphics2D) graphics.create();
        g2d.setColor(options.getBackgroundColor());
        g2d.fillRect(0, 0, options.getWidth(), options.getHeight());
        g2d.dispose();
    }

    /**
     * Paints the scales of the x- and y-axes
     * 
     * @param graphics
     *            graphics
     * @param options
     *            {@link RenderOptions}
     * @param transformer
     *            {@link Transformer}
     */
    public void paintScales(Graphics graphics, RenderOptions options, Transformer transformer)
    {
        Graphics2D g2d = (Graphics2D) graphics.create();

        g2d.setColor(Color.black);
        g2d.setStroke(new BasicStroke(1.5f));

        int topY = options.getVerticalPixels().getMin();
        int bottomY = options.getVerticalPixels().getMax();
        int leftX = options.getHorizontalPixels().getMin();
        int rightX = options.getHorizontalPixels().getMax();

        // Paint horizontal scaling
        if(options.isHorizontalScalingVisible()){
            // returns the double values of the horizontal scaling locations
            List<Double> entries = options.getCountScaler().getHorizontalLocations(options.getDomain());
            // paint the x-axis
            g2d.drawLine(leftX, bottomY, rightX, bottomY);
            // draw marks and numbers to the horizontal scale
            int position = topY;
            // -1 means no previous major tick yet. The minor step is fixed from the first pair: a
            // 100 px gap gives 20. Integer division truncates, so a 53 px gap gives 10 and the
            // minors stop short of the next major tick.
            int minorPosition = -1;
            int scaleStep = 0;
            for(Double elem : entries){
                position = transformer.getHorizontalPixel(elem);
                // short vertical line
                g2d.drawLine(position, bottomY, position, bottomY + 10);
                // number
                String number = horizontalFormatter.format(elem);
                // Label centred under its tick, with the baseline one font size below the 10 px
                // mark.
                g2d.drawString(number, position - g2d.getFontMetrics().stringWidth(number) / 2, bottomY + 10 + g2d.getFont().getSize());

                if(minorPosition >= 0){
                    if(scaleStep == 0){
                        scaleStep = (position - minorPosition) / 5;
                    }
                    for(int i = 1; i < 5; i++){
                        minorPosition = minorPosition + scaleStep;
                        g2d.drawLine(minorPosition, bottomY + 5, minorPosition, bottomY);
                    }
                }
                minorPosition = position;
            }
            // On a reversed axis the step is negative, so its magnitude is used for the outer
            // ticks.
            scaleStep = java.lang.Math.abs(scaleStep);
            // Needs at least one entry; an empty list throws IndexOutOfBoundsException.
            int minpixel = Math.min(transformer.getHorizontalPixel(entries.get(0).doubleValue()), transformer.getHorizontalPixel(entries.get(entries.size() - 1).doubleValue()));
            int maxpixel = Math.max(transformer.getHorizontalPixel(entries.get(0).doubleValue()), transformer.getHorizontalPixel(entries.get(entries.size() - 1).doubleValue()));
            // drawing minor line to domain less than minimum visible domain
            minorPosition = minpixel - scaleStep;
            // Minor ticks continue past the outermost major ticks to the plot edges. With fewer
            // than two entries the step stays 0 and none are drawn.
            while(scaleStep > 0 && minorPosition > options.getHorizontalPixels().getMin()){
                g2d.drawLine(minorPosition, bottomY + 5, minorPosition, bottomY);
                minorPosition = minorPosition - scaleStep;
            }
            // drawing minor line to domain more than maximum visible domain
            minorPosition = maxpixel + scaleStep;
            while(scaleStep > 0 && minorPosition < options.getHorizontalPixels().getMax()){
                g2d.drawLine(minorPosition, bottomY + 5, minorPosition, bottomY);
                minorPosition = minorPosition + scaleStep;
            }
        }

        // Paint vertical scaling
        if(options.isVerticalScalingVisible()){
            // returns the double values of the vertical scaling locations
            List<Double> entries = options.getCountScaler().getVerticalLocations(options.getRange());

            // vertical line to the y-axis
            g2d.drawLine(leftX, topY, leftX, bottomY);

            // draw marks and numbers to the vertical scale
            int position = leftX;
            int minorPosition = -1;
            int scaleStep = 0;
            for(Double elem : entries){
                position = transformer.getVerticalPixel(elem);
                // short horizontal line
                g2d.drawLine(leftX, position, leftX - 10, position);
                // number
                g2d.drawString(verticalFormatter.format(elem), 10, position + g2d.getFont().getSize() / 2);
                // Screen y grows downward, so this step is usually negative. A major tick at a
                // negative pixel suppresses the minors after it.
                if(minorPosition >= 0){
                    if(scaleStep == 0){
                        scaleStep = (position - minorPosition) / 5;
                    }
                    for(int i = 1; i < 5; i++){
                        minorPosition = minorPosition + scaleStep;
                        g2d.drawLine(leftX, minorPosition, leftX - 5, minorPosition);
                    }
                }
                minorPosition = position;
            }
            scaleStep = java.lang.Math.abs(scaleStep);
            int minpixel = Math.min(transformer.getVerticalPixel(entries.get(0).doubleValue()), transformer.getVerticalPixel(entries.get(entries.size() - 1).doubleValue()));
            int maxpixel = Math.max(transformer.getVerticalPixel(entries.get(0).doubleValue()), transformer.getVerticalPixel(entries.get(entries.size() - 1).doubleValue()));
            // drawing minor line to range less than minimum visible range
            minorPosition = minpixel - scaleStep;
            while(scaleStep > 0 && minorPosition > options.getVerticalPixels().getMin()){
                g2d.drawLine(leftX, minorPosition, leftX - 5, minorPosition);
                minorPosition = minorPosition - scaleStep;
            }
            // drawing minor line to range more than maximum visible range
            minorPosition = maxpixel + scaleStep;
            while(scaleStep > 0 && minorPosition < options.getVerticalPixels().getMax()){
                g2d.drawLine(leftX, minorPosition, leftX - 5, minorPosition);
                minorPosition = minorPosition + scaleStep;
            }
        }

        g2d.dispose();
    }

    /**
     * Paints the grid lines of the {@link Chart}
     * 
     * @param graphics
     *            graphics
     * @param options
     *            {@link RenderOptions}
     * @param transformer
     *            {@link Transformer}
     */
    public void paintGridlines(Graphics graphics, RenderOptions options, Transformer transformer)
    {
        Graphics2D g2d = (Graphics2D) graphics.create();
        g2d.setColor(options.getGridlineColor());

        int top = options.getVerticalPixels().getMin();
        int bottom = options.getVerticalPixels().getMax();
        int left = options.getHorizontalPixels().getMin();
        int right = options.getHorizontalPixels().getMax();

        if(options.isHorizontalGridlineVisible()){
            List<Double> entries = options.getGridScaler().getHorizontalLocations(options.getDomain());
            int pixel = left;
            for(Double elem : entries){
                pixel = transformer.getHorizontalPixel(elem);
                g2d.drawLine(pixel, top, pixel, bottom);
            }
        }

        if(options.isVerticalGridlineVisible()){
            List<Double> entries = options.getGridScaler().getVerticalLocations(options.getRange());
            int pixel = top;
            for(Double elem : entries){
                pixel = transformer.getVerticalPixel(elem);
                g2d.drawLine(left, pixel, right, pixel);
            }
        }

        g2d.dispose();
    }

    /**
     * Paints the axis names
     * 
     * @param graphics
     *            graphics
     * @param options
     *            {@link RenderOptions}
     * @param chart
     *            {@link Chart}
     */
    public void paintAxisLabel(Graphics graphics, RenderOptions options, Chart chart)
    {
        Graphics2D g2d = (Graphics2D) graphics.create();
        g2d.setFont(g2d.getFont().deriveFont(Font.BOLD));
        g2d.setColor(Color.black);
        if(chart.getAxisXName() != null){
            // Centred horizontally. The baseline is raised by the maximum descent so descenders
            // stay inside the component.
            int position = (options.getWidth() - g2d.getFontMetrics().stringWidth(chart.getAxisXName())) / 2;
            g2d.drawString(chart.getAxisXName(), position, options.getHeight() - g2d.getFontMetrics().getMaxDescent());
        }
        if(chart.getAxisYName() != null){
            // The text is rotated -90° about its start, so it runs upward. Starting at (height +
            // width) / 2 centres it: height 400 and width 100 span y 250 to 150.
            int position = (options.getHeight() + g2d.getFontMetrics().stringWidth(chart.getAxisYName())) / 2;
            g2d.rotate(-Math.PI / 2, g2d.getFontMetrics().getHeight() + 2, position);
            g2d.drawString(chart.getAxisYName(), g2d.getFontMetrics().getHeight() + 2, position);
        }
        g2d.dispose();
    }

    /**
     * Sets the decimal count of the formatted number
     */
    @Override
    public void setDecimalCount(int horizontalCount, int verticalCount)
    {
        // A count of zero or less gives whole numbers ("#,##0"), and 3 gives "#,##0.000".
        StringBuilder pattern = new StringBuilder("#,##0");
        if(horizontalCount > 0){
            pattern.append(".");
        }
        for(int i = 0; i < horizontalCount; i++){
            pattern.append("0");
        }
        horizontalFormatter = new DecimalFormat(pattern.toString());

        pattern = new StringBuilder("#,##0");
        if(verticalCount > 0){
            pattern.append(".");
        }
        for(int i = 0; i < verticalCount; i++){
            pattern.append("0");
        }
        verticalFormatter = new DecimalFormat(pattern.toString());
    }

    private int getMaxWidth(List<Double> numbers, FontMetrics fm)
    {
        // An empty list returns Integer.MIN_VALUE.
        int retval = Integer.MIN_VALUE;
        for(Double elem : numbers){
            retval = Math.max(retval, fm.stringWidth(verticalFormatter.format(elem)));
        }
        return retval;
    }
}
