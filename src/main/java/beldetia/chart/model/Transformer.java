package beldetia.chart.model;

import beldetia.chart.renderer.RenderOptions;

/**
 * Converts between chart coordinates (domain, range) and pixels, using the visible area and the
 * pixel intervals of the {@link RenderOptions}. Pixel y grows downward, so the range maximum is
 * at the top.
 */
public class Transformer {

    private final RenderOptions options;

    public Transformer(RenderOptions options) {
        this.options = options;
    }

    public RenderOptions getOptions() {
        return options;
    }

    /** Pixels per domain unit. */
    public double getHorizontalRatio() {
        return RenderOptions.getSizeOfInt(options.getHorizontalPixels()) / RenderOptions.getSizeOfDouble(options.getDomain());
    }

    /** Pixels per range unit. */
    public double getVerticalRatio() {
        return RenderOptions.getSizeOfInt(options.getVerticalPixels()) / RenderOptions.getSizeOfDouble(options.getRange());
    }

    public int getHorizontalPixel(double location) {
        return (int) Math.round(options.getHorizontalPixels().getMin()
                + (location - options.getDomain().getMin()) * getHorizontalRatio());
    }

    public int getVerticalPixel(double value) {
        return (int) Math.round(options.getVerticalPixels().getMax()
                - (value - options.getRange().getMin()) * getVerticalRatio());
    }

    /** The domain location shown at the given horizontal pixel. */
    public double getDomainElement(int x) {
        return options.getDomain().getMin() + (x - options.getHorizontalPixels().getMin()) / getHorizontalRatio();
    }

    /** The range value shown at the given vertical pixel. */
    public double getRangeElement(int y) {
        return options.getRange().getMin() + (options.getVerticalPixels().getMax() - y) / getVerticalRatio();
    }

    /** The domain runs left to right: the smallest location is at the left edge. */
    public boolean isReverseDomain() {
        return false;
    }
}
