/*
 * Base class for functions that are sampled into chart data. Subclasses supply getValueAt, while
 * the domain and range are plain settable intervals. getDataSet clips the function's own domain to
 * the requested one and samples it at fixed steps into a LINE data set.
 */
package beldetia.chart.dataset;

import beldetia.chart.model.PointSelectionModel;
import beldetia.chart.model.SelectionModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines an abstract function.	
 */
public abstract class AbstractFunction implements Function {
	/**
	 * Defines the 1-dimensional domain of the function.
	 */
	private Interval<Double> domain;
	/**
	 * Defines the 1-dimensional set of values of the function.
	 */
	private Interval<Double> range;
	
	/* (non-Javadoc)
	 * @see beldetia.chart.dataset.Function#getDataSet(double, beldetia.chart.dataset.Interval)
	 */
	public DataSet<Double> getDataSet(double samplingDistance, Interval<Double> domain) {
		DefaultDataSet<Double> result = new DefaultDataSet<Double>();
		result.setValueType(DataSet.ValueType.LINE);
		// setDomain must have been called first. The function's domain is then narrowed at both
		// ends to the requested interval.
		double min = getDomain().getMin();
		if (min < domain.getMin()) {
			min = domain.getMin();
		}
		double max = getDomain().getMax();
		if (max > domain.getMax()) {
			max = domain.getMax();
		}
		// Samples the half-open interval [min, max). For example, with a clipped domain of 0..1
		// and a step of 0.25, it yields 0, 0.25, 0.5 and 0.75, and leaves max itself out.
		for (double i = min; i < max; i += samplingDistance) {
			result.add(new DataSetEntry<Double>(i, getValueAt(i), getValueAt(i)));
		}
		return result;
	}
	
	/**
	 * Each call returns a new model, so changes made to an earlier one do not carry over.
	 */
	public SelectionModel getSelectionModel() {
		return new PointSelectionModel();
	}
	
	public Map<String, Object> getRenderingProperties() {
		return new HashMap<String, Object>();
	}
	
	public Interval<Double> getDomain() {
		return domain;
	}
	
	public Interval<Double> getRange() {
		return range;
	}
	
	public void setDomain(Interval<Double> domain) {
		this.domain = domain;
	}
	
	public void setRange(Interval<Double> range) {
		this.range = range;
	}
}
