package beldetia.chart.test;

import beldetia.chart.dataset.AbstractFunction;
import beldetia.chart.dataset.Interval;

public class SincFunction extends AbstractFunction {
    
    /** Creates a new instance of SincFunction */
    public SincFunction() {
        setDomain(new Interval<Double>(new Double(-20), new Double(20)));
        // Range [-0.5, 1.5] spans sinc's values: the peak of 1 at zero and the lowest dip, about
        // -0.22 near 4.49.
        setRange(new Interval<Double>(new Double(-0.5), new Double(1.5)));
    }

    public double getValueAt(double location) {
        // sin(x)/x tends to 1 at x == 0
        return location == 0 ? 1 : (Math.sin(location)/location);
    }
    
}
