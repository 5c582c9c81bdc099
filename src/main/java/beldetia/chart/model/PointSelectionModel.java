/*
 * Turns a domain location into a zero-width selection whose minimum and maximum are both that
 * location.
 */
package beldetia.chart.model;

import beldetia.chart.dataset.Interval;

public class PointSelectionModel implements SelectionModel{

    @Override
    public Interval<Double> getSelection(double location) {
        return new Interval<Double>(location, location);
    }

}
