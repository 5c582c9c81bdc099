package beldetia.chart.dataset;

import beldetia.chart.model.PointSelectionModel;
import beldetia.chart.model.SelectionModel;

import java.util.Map;

/**
 * A dataSource which automatically uses the dataSets of discrete functions
 *  for appropriate domain intervals.This class automatically handles <em>selections</em>
 *  and <em>highlights</em>.
 *
 * To create a simple graph of a value defined in certain 
 * points of an dataSet use this class.
 * @see <img src="doc-files/graphs.jpg"/>

 * <span style="color:green">{@image html graphs.jpg}</span>
 * @see Function
 */
public class DiscreteDataSource<E> implements DataSource {

    /**
     * domain and range below override the dataset's own intervals while they are non-null.
     */
    private final transient DataSet<E> dataset;
    private transient SelectionModel highligthModel;
    private Interval<Double> domain;
    private Interval<Double> range;

    /**
     * Creates the DataSource for the given dataSet.
     * @param dataset the dataSent of the Discrete function.
     */
    public DiscreteDataSource(DataSet<E> dataset) {
        this.dataset = dataset;
    }

    @Override
    public Interval<Double> getDomain() {
        if (domain != null) {
            return domain;
        }
        return dataset.getDomain();
    }

    @Override
    public Interval<Double> getRange() {
        if (range != null) {
            return range;
        }
        return dataset.getRange();
    }

    /**
     * Returns a subset of the original dataSource in the given domain interval.
     * @param samplingDistance the granularity of the chartRenderer. The rendered
     * points per domain units. If this value is small then the labels could cover
     * each other. It is the responsibility of the chartRenderer. In most cases
     * -1 should be used. In this particular case no entries are filtered.
     * @param domain the interval of visible areas of the domain. This is the area
     * which the chart draws into the screen.
     * @return the entries of the dataSet in the given domain interval, or null if
     * the domain is null.
     */
    @Override
    public DataSet<E> getDataSet(double samplingDistance, Interval<Double> domain) {
        // samplingDistance is not used: every entry whose location lies in domain, ends included,
        // is kept.
        if (domain == null) {
            System.out.println("NULL Domain");
            return null;
        }
        DefaultDataSet<E> result = new DefaultDataSet<E>();
        result.setRenderingProperties(getRenderingProperties());
        // The result reports the full dataset's domain and range, not the filter interval and not
        // any value given to setDomain or setRange.
        result.setDomain(dataset.getDomain());
        result.setRange(dataset.getRange());
        result.setValueType(dataset.getValueType());
        for (DataSetEntry<E> entry : dataset) {
            if (domain.contains(entry.getLocation())) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Getter for the selection model of this discrete dataSource. 
     * @return the {@link SelectionModel}.
     */
    @Override
    public SelectionModel getSelectionModel() {
        // Created lazily, so a PointSelectionModel is only made when none was set. Setting null
        // makes the next call create a fresh default.
        if (highligthModel == null) {
            highligthModel = new PointSelectionModel();
        }
        return highligthModel;
    }

    /**
     * Setter of the SelectionModel
     * @param highligthModel the SelectionModel which will determine the points of this datasource which
     * are highlighted ({@link beldetia.chart.gui.painters.DefaultChartPainter}).
     */
    public void setHighlightModel(SelectionModel highligthModel) {
        this.highligthModel = highligthModel;
    }

    /**
     * Returnes the rendering properties of the dataSet.
     *
     * @return the property defining the way of rendering the points.
     */
    @Override
    public Map<String, Object> getRenderingProperties() {
        return dataset.getRenderingProperties();
    }

    /**
     * Setter for the domain of the datasource. 
     * @param domain the interval which defines the domain of the datasource.
     */
    @Override
    public void setDomain(Interval<Double> domain) {
        this.domain = domain;
    }

    @Override
    public void setRange(Interval<Double> range) {
        this.range = range;
    }
}
