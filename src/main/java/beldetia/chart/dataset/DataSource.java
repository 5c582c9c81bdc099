package beldetia.chart.dataset;

import beldetia.chart.model.SelectionModel;

import java.util.Map;

/**
 * Interface defining the datasource responsible for the dataset's creation.
 */
public interface DataSource {

    /**
     * 1-dimensional interval containing the data set's domain.
     *
     * @return the domain.
     */
    Interval<Double> getDomain();

    /**
     * 1-dimensional interval containing the data set's range of values.
     *
     * @return the range.
     */
    Interval<Double> getRange();

    /**
     * Defines the information needed for rendering.
     *
     * @param domain the domain.
     */
    void setDomain(Interval<Double> domain);

    /**
     * Defines the information needed for rendering.
     *
     * @param range the range of values.
     */
    void setRange(Interval<Double> range);

    /**
     * Accessor to the dataset's rendering properties.
     *
     * @return the dataset's rendering properties.
     */
    Map<String, Object> getRenderingProperties();

    /**
     * Gets the dataset.
     *
     * @param samplingDistance specifies the distance of the neighbouring points in the dataset.
     * @param domain the domain of the data source's function
     * @return the dataset.
     */
    DataSet<?> getDataSet(double samplingDistance, Interval<Double> domain);

    /**
     * Accessor to the datasource's highlight model.
     *
     * @return the source's highlight model
     */
    SelectionModel getSelectionModel();
}
