package beldetia.chart.model.scaling;

import beldetia.chart.dataset.Interval;

import java.util.List;

/**
 * Chooses where the scale marks and grid lines of a chart stand.
 */
public interface ScaleModel {

    /** The domain locations of the marks within the given domain, in increasing order. */
    List<Double> getHorizontalLocations(Interval<Double> domain);

    /** The range values of the marks within the given range, in increasing order. */
    List<Double> getVerticalLocations(Interval<Double> range);
}
