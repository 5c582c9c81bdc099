package beldetia.chart.dataset;

import beldetia.chart.model.PointSelectionModel;
import beldetia.chart.model.SelectionModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Data source creating the difference of two data sources.
 * <p/>
 * This is done as follows:
 * <ul>
 * <li>The datasets have common domain and range. Their intersections define the common domain/range
 * of the data source.</li>
 * <li>After computing these intersections a data set is created with a data renderer capable of
 * rendering the difference itself.</li>
 * </ul>
 */
public class DifferenceDataSource implements DataSource {

    /**
     * The source1.
     */
    private final DataSource source1;
    /**
     * The source2.
     */
    private final DataSource source2;
    /**
     * Domain of the dataset.
     */
    private Interval<Double> domain;
    /**
     * Range of values.
     */
    private Interval<Double> range;
    /**
     * Properties passed on to the created difference data set.
     */
    private Map<String, Object> renderingProperties;

    /**
     * The class constructor expecting the two data sources to diff.
     *
     * @param source1
     *             the first data source.
     * @param source2
     *             the second data source.
     */
    public DifferenceDataSource(DataSource source1, DataSource source2) {
        this.source1 = source1;
        this.source2 = source2;
        // Domain and range are fixed here from the intersections. Later changes to either source's
        // domain or range are not picked up unless the setters are called.
        domain = source1.getDomain().getIntersection(source2.getDomain());
        range = source1.getRange().getIntersection(source2.getRange());
        // Starts empty and is handed to every difference set this source creates.
        renderingProperties = new HashMap<String, Object>();
    }

    /*
     * (non-Javadoc)
     *
     * @see beldetia.chart.dataset.DataSource#getDomain()
     */
    public Interval<Double> getDomain() {
        // Returns a new Interval, so changing the result leaves this source's stored domain as it
        // is. getRange does the same.
        return new Interval<Double>(domain.getMin(), domain.getMax());
    }

    /*
     * (non-Javadoc)
     *
     * @see beldetia.chart.dataset.DataSource#getRange()
     */
    public Interval<Double> getRange() {
        return new Interval<Double>(range.getMin(), range.getMax());
    }

    /**
     * Changes the rendering properties to a new one.
     *
     * @param properties
     *            the rendering properties to set
     */
    public void setRenderingProperties(Map<String, Object> properties) {
        this.renderingProperties = properties;
    }

    /*
     * (non-Javadoc)
     *
     * @see beldetia.chart.dataset.DataSource#getRenderingProperties()
     */
    public Map<String, Object> getRenderingProperties() {
        return renderingProperties;
    }

    /*
     * (non-Javadoc)
     *
     * @see beldetia.chart.dataset.DataSource#getDataSet(double, beldetia.chart.dataset.Interval)
     */
    public DataSet<?> getDataSet(double samplingDistance, Interval<Double> domain) {
        // The requested domain is first clipped to this source's domain. Both sources are then
        // sampled over the same clipped interval with the same distance, so the two sets cover
        // matching ground.
        Interval<Double> newDomain = this.domain.getIntersection(domain);
        return DifferenceSet.createDifferenceDataSet(source1.getDataSet(samplingDistance, newDomain), source2
                .getDataSet(samplingDistance, newDomain), newDomain, renderingProperties);
    }

    /*
     * (non-Javadoc)
     *
     * @see beldetia.chart.dataset.DataSource#getSelectionModel()
     */
    public SelectionModel getSelectionModel() {
        // A fresh model on every call, so no selection state is kept between calls.
        return new PointSelectionModel();
    }

    /*
     * (non-Javadoc)
     *
     * @see beldetia.chart.dataset.DataSource#setDomain(beldetia.chart.dataset.Interval )
     */
    public void setDomain(Interval<Double> domain) {
        // Replaces the intersection computed in the constructor and bounds every later getDataSet
        // call.
        this.domain = domain;
    }

    /*
     * (non-Javadoc)
     *
     * @see beldetia.chart.dataset.DataSource#setRange(beldetia.chart.dataset.Interval)
     */
    public void setRange(Interval<Double> range) {
        this.range = range;

    }

}
