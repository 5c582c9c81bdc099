package beldetia.chart.model;

import beldetia.chart.dataset.Interval;

/**
 * Maps one domain location to the domain interval a selection there covers.
 */
public interface SelectionModel {

    /**
     * Gets the Domain range of the the selection that accerts at a given location.
     *
     * @param location
     * @return selection range
     */
    public Interval<Double> getSelection(double location);

}
