package beldetia.chart.dataset;

/**
 * Data of an entry that covers an interval of the domain, with the object shown over it.
 */
public class IntervalInfo {

    /** The covered part of the domain. */
    public Interval<Double> interval;

    /** The object shown over the interval (its toString() is painted). */
    public Object data;
}
