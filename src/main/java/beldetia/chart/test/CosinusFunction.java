/*
 * Supplies the cosine of a location as a chartable function, with domain -15 to 15 and range -1.5
 * to 1.5, leaving headroom around the curve's ±1 peaks.
 */
package beldetia.chart.test;

import beldetia.chart.dataset.AbstractFunction;
import beldetia.chart.dataset.Interval;

public class CosinusFunction extends AbstractFunction {
    
    /** Creates a new instance of CosinusFunction */
    public CosinusFunction() {
        setDomain(new Interval<Double>(new Double(-15), new Double(15)));
        setRange(new Interval<Double>(new Double(-1.5), new Double(1.5)));
    }

    public double getValueAt(double location) {
        return Math.cos(location);
    }
    
}
