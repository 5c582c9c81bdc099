package beldetia.chart.dataset;

import beldetia.chart.renderer.DataSetRenderer;

import java.util.List;
import java.util.Map;

/**
 * The interface defining a set of ordered data and its properties.
 *
 * @param <T> the type of the dataset entry itself; possible values are:
 *             <ul>
 *               <li>{@link IntervalInfo intervalInfo},</li>
 *               <li>{@link Double},</li>
 *               <li>{@link String}.</li>
 *             </ul>
 */
public interface DataSet<T> extends List<DataSetEntry<T>> {

    /**
     * Helper enum.
     */
    enum ValueType {
        /**
         * The value type picks how a set is drawn. DefaultDataSet starts as LINE, and
         * AbstractFunction samples as LINE. The info sources in DataSourceFactory use TEXT, or
         * INTERVAL_INFO when entries carry IntervalInfo data. The plain factory sources take the
         * type from the caller.
         */
        TEXT(), POINT(), TRIANGLE(), SQUARE(), IMAGE(), LINE(), LINEPEAKS(), INTERVAL_INFO(), DIFFERENCE();
    }

    /**
     * 1-dimensional interval containing the dataset elements' domain.
     *
     * @return the domain.
     */
    Interval<Double> getDomain();

    /**
     * 1-dimensional interval containing the dataset elements'range of values.
     *
     * @return the range.
     */
    Interval<Double> getRange();

    /**
     * Defines the information needed for rendering.
     * @param domain the domain.
     */
    void setDomain(Interval<Double> domain);

    /**
     * Defines the information needed for rendering.
     * @param range the range.
     */
    void setRange(Interval<Double> range);

    /**
     * Factory method returning the adequate renderer to the dataset's value type.
     *
     * @return the renderer.
     */
    DataSetRenderer getRenderer();

    /**
     * Gives information on the set of the values.
     *
     * @return the value type.
     *
     * @see ValueType
     */
    ValueType getValueType();

    /**
     * Accessor to the dataset's rendering properties.
     *
     * @return the dataset's rendering properties.
     */
    Map<String, Object> getRenderingProperties();
}
