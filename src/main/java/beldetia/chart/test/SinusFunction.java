/*
 * Supplies the sine of a location as a chartable function over -15 to 15, range -1.5 to 1.5, plus
 * a selection model that picks a fixed-width window around a location.
 */
package beldetia.chart.test;

import beldetia.chart.dataset.AbstractFunction;
import beldetia.chart.dataset.Interval;
import beldetia.chart.model.SelectionModel;

public class SinusFunction extends AbstractFunction {
    
    
    public SinusFunction() {
        setDomain(new Interval<Double>(new Double(-15), new Double(15)));
        setRange(new Interval<Double>(new Double(-1.5), new Double(1.5)));
        
    }

    public double getValueAt(double location) {
        return Math.sin(location);
    }

    public SelectionModel getSelectionModel() {
        return new SelectionModel() {
    
            public Interval<Double> getSelection(double location) {
                // The window is always 1 wide and centred on the location: at 2.0 it spans 1.5 to
                // 2.5.
                return new Interval<Double>(location - .5, location + .5);
            }
            
        };
    }
    
    
    
}
