package beldetia.chart.model.scaling;

import beldetia.chart.dataset.Interval;

import java.util.ArrayList;
import java.util.List;

/**
 * Places about a given number of marks over the visible interval, whatever its size: the step is
 * the interval size divided by the count, rounded to 1, 2 or 5 times a power of ten, and the
 * marks stand on whole steps counted from an origin.
 */
public class RelativeScaleModel implements ScaleModel {

    private final double horizontalOrigin;
    private final double verticalOrigin;
    private final int horizontalCount;
    private final int verticalCount;

    public RelativeScaleModel(double horizontalOrigin, double verticalOrigin, int horizontalCount, int verticalCount) {
        this.horizontalOrigin = horizontalOrigin;
        this.verticalOrigin = verticalOrigin;
        this.horizontalCount = horizontalCount;
        this.verticalCount = verticalCount;
    }

    @Override
    public List<Double> getHorizontalLocations(Interval<Double> domain) {
        return locations(domain, horizontalOrigin, horizontalCount);
    }

    @Override
    public List<Double> getVerticalLocations(Interval<Double> range) {
        return locations(range, verticalOrigin, verticalCount);
    }

    private static List<Double> locations(Interval<Double> interval, double origin, int count) {
        List<Double> result = new ArrayList<Double>();
        double size = interval.getMax() - interval.getMin();
        if (!(size > 0) || count <= 0) {
            return result;
        }
        double raw = size / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / magnitude;
        double step = (fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10) * magnitude;
        for (long i = (long) Math.ceil((interval.getMin() - origin) / step); origin + i * step <= interval.getMax(); i++) {
            result.add(origin + i * step);
        }
        return result;
    }
}
