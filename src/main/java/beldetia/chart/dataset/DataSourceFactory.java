package beldetia.chart.dataset;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * DataSourceFactory class.
 *
 */
@SuppressWarnings("unchecked")
public final class DataSourceFactory {

    /**
     * Prevents Instantiation.
     */
    private DataSourceFactory() {

    }

    /** Formatter used to format values. */
    public static final DecimalFormat FORMATTER = new DecimalFormat("#,##0.00");

    /**
     * Creates a data source from the specified function.
     *
     * @param base
     *            the base function
     * @param locations
     *            the locations
     * @param type
     *            the value type, see {@link DataSet#getValueType()}
     * @return the data source
     */
    public static DataSource createSource(Function base, double[] locations, DataSet.ValueType type) {
        // Domain and range come from the function, not from the given locations. Each label is the
        // value formatted by FORMATTER, for example 1234.5 becomes "1,234.50" in an English
        // locale.
        DefaultDataSet<String> dataSet = new DefaultDataSet<String>();
        dataSet.setValueType(type);
        dataSet.setDomain(base.getDomain());
        dataSet.setRange(base.getRange());
        for (int i = 0; i < locations.length; i++) {
            dataSet.add(new DataSetEntry<String>(locations[i], base.getValueAt(locations[i]), FORMATTER.format(base
                    .getValueAt(locations[i]))));
        }
        DiscreteDataSource<String> result = new DiscreteDataSource<String>(dataSet);
        // The source uses whatever selection model the function hands back at this moment.
        result.setHighlightModel(base.getSelectionModel());
        return result;
    }

    /**
     * Creates a data source.
     *
     * @param locations
     *            the range of locations.
     * @param values
     *            the range of values.
     * @param type
     *            the value type, see {@link DataSet#getValueType()}
     * @return the data source.
     */
    public static DataSource createSource(double[] locations, double[] values, DataSet.ValueType type) {
        DefaultDataSet<String> dataSet = new DefaultDataSet<String>();
        dataSet.setValueType(type);
        // Bounds are taken over every element, including ones past count. Empty arrays leave min
        // at Double.MAX_VALUE and max at -Double.MAX_VALUE, which gives an inverted interval.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (values[i] < min) {
                min = values[i];
            }
            if (values[i] > max) {
                max = values[i];
            }
        }
        dataSet.setRange(new Interval<Double>(min, max));
        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;
        for (int i = 0; i < locations.length; i++) {
            if (locations[i] < min) {
                min = locations[i];
            }
            if (locations[i] > max) {
                max = locations[i];
            }

        }
        dataSet.setDomain(new Interval<Double>(min, max));
        // Only paired elements become entries. For example, 3 locations and 5 values give 3
        // entries, though all 5 values still count toward the range.
        int count = Math.min(locations.length, values.length);
        for (int i = 0; i < count; i++) {
            dataSet.add(new DataSetEntry<String>(locations[i], values[i], FORMATTER.format(values[i])));
        }
        return new DiscreteDataSource<String>(dataSet);
    }

    /**
     * Creates an information data source.
     *
     * @param locations
     *            the range of locations
     * @param values
     *            the range of location values
     * @param labels
     *            the list of labels
     * @param renderingProperties
     *            the map of renderer properties
     * @return the data source
     */
    public static DataSource createInfoSource(double[] locations, double[] values, Object[] labels,
            Map<String, Object> renderingProperties) {
        DefaultDataSet<String> dataSet = new DefaultDataSet<String>();
        dataSet.setValueType(DataSet.ValueType.TEXT);
        dataSet.setRenderingProperties(renderingProperties);
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (values[i] < min) {
                min = values[i];
            }
            if (values[i] > max) {
                max = values[i];
            }
        }
        dataSet.setRange(new Interval<Double>(min, max));
        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;
        for (int i = 0; i < locations.length; i++) {
            if (locations[i] < min) {
                min = locations[i];
            }
            if (locations[i] > max) {
                max = locations[i];
            }
        }
        dataSet.setDomain(new Interval<Double>(min, max));
        // count ignores labels, so labels needs at least count non-null elements.
        int count = Math.min(locations.length, values.length);
        for (int i = 0; i < count; i++) {
            dataSet.add(new DataSetEntry<String>(locations[i], values[i], labels[i].toString()));
        }
        return new DiscreteDataSource<String>(dataSet);
    }

    /**
     * Creates an information data source.
     *
     * @param locations
     *            the range of locations
     * @param values
     *            the range of values
     * @param labels
     *            the list of labels
     * @param renderingProperties
     *            the map of renderer properties
     * @return the data source
     */
    public static DataSource createInfoSource(List<Interval<Double>> locations, double[] values, Object[] labels,
            Map<String, Object> renderingProperties) {
        DefaultDataSet<IntervalInfo> dataSet = new DefaultDataSet<IntervalInfo>();
        dataSet.setValueType(DataSet.ValueType.INTERVAL_INFO);
        dataSet.setRenderingProperties(renderingProperties);
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (values[i] < min) {
                min = values[i];
            }
            if (values[i] > max) {
                max = values[i];
            }
        }
        dataSet.setRange(new Interval<Double>(min, max));
        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;
        // The domain runs from the lowest interval start to the highest interval end, for example
        // [1, 3] and [2, 8] give [1, 8].
        for (Interval<Double> element : locations) {
            if (element.getMin().doubleValue() < min) {
                min = element.getMin().doubleValue();
            }
            if (element.getMax().doubleValue() > max) {
                max = element.getMax().doubleValue();
            }
        }
        dataSet.setDomain(new Interval<Double>(min, max));
        int count = Math.min(locations.size(), values.length);
        // Here labels also limits count, so the shortest of the three inputs decides how many
        // entries are made.
        count = Math.min(count, labels.length);
        for (int i = 0; i < count; i++) {
            IntervalInfo info = new IntervalInfo();
            info.interval = locations.get(i);
            info.data = labels[i];
            // An entry sits at the midpoint of its interval, for example [2, 6] is placed at 4.
            DataSetEntry<IntervalInfo> entry = new DataSetEntry<IntervalInfo>(
                    (info.interval.getMax() + info.interval.getMin()) / 2, values[i], info);
            dataSet.add(entry);
        }
        return new DiscreteDataSource<IntervalInfo>(dataSet);
    }

    /**
     * Creates an information data source.
     *
     * @param locations
     *            the range of locations
     * @param values
     *            the range of values
     * @param labels
     *            the list of labels
     * @param renderingProperties
     *            the map of renderer properties
     * @return the data source
     */
    public static DataSource createInfoSource(List<Interval<Double>> locations, List<Double> values,
            List<Object> labels, Map<String, Object> renderingProperties) {
        DefaultDataSet<IntervalInfo> dataSet = new DefaultDataSet<IntervalInfo>();
        dataSet.setValueType(DataSet.ValueType.INTERVAL_INFO);
        dataSet.setRenderingProperties(renderingProperties);
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < values.size(); i++) {
            // Values are unboxed, so a null element stops the call with an exception.
            if (values.get(i) < min) {
                min = values.get(i);
            }
            if (values.get(i) > max) {
                max = values.get(i);
            }
        }
        dataSet.setRange(new Interval<Double>(min, max));
        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;
        for (Interval<Double> element : locations) {
            if (element.getMin().doubleValue() < min) {
                min = element.getMin().doubleValue();
            }
            if (element.getMax().doubleValue() > max) {
                max = element.getMax().doubleValue();
            }
        }
        dataSet.setDomain(new Interval<Double>(min, max));
        int count = Math.min(locations.size(), values.size());
        count = Math.min(count, labels.size());
        for (int i = 0; i < count; i++) {
            IntervalInfo info = new IntervalInfo();
            info.interval = locations.get(i);
            info.data = labels.get(i);
            DataSetEntry<IntervalInfo> entry = new DataSetEntry<IntervalInfo>(
                    (info.interval.getMax() + info.interval.getMin()) / 2, values.get(i), info);
            dataSet.add(entry);
        }
        return new DiscreteDataSource<IntervalInfo>(dataSet);
    }

    /**
     * Creates an information data source.
     *
     * @param labels
     *            the list of labels
     * @param locations
     *            the range of locations
     * @param base
     *            the described function
     * @return the data source.
     */
    public static DataSource createInfoSource(String[] labels, double[] locations, Function base) {
        DefaultDataSet<String> result = new DefaultDataSet<String>();
        result.setValueType(DataSet.ValueType.TEXT);
        // No domain or range is set, so the data set derives both from its entries on every
        // request. labels needs at least as many elements as locations.
        for (int i = 0; i < locations.length; i++) {
            result.add(new DataSetEntry<String>(locations[i], base.getValueAt(locations[i]), labels[i]));
        }
        return new DiscreteDataSource<String>(result);
    }

    /**
     * Creates a value information data source.
     *
     * <p>Displays the values of a function at locations stored in an array.</p>
     *
     * @param locations
     *            the range of locations
     * @param base
     *            the described function
     * @return the data source
     */
    public static DataSource createValueInfoSource(double[] locations, Function base) {
        DefaultDataSet<String> result = new DefaultDataSet<String>();
        result.setValueType(DataSet.ValueType.TEXT);
        result.setDomain(base.getDomain());
        result.setRange(base.getRange());
        for (int i = 0; i < locations.length; i++) {
            result.add(new DataSetEntry<String>(locations[i], base.getValueAt(locations[i]), FORMATTER.format(base
                    .getValueAt(locations[i]))));
        }
        return new DiscreteDataSource<String>(result);
    }

    /**
     * Creates a value information data source iteratively.
     *
     * <p>Displays the values of the function only at the specified locations.</p>
     *
     * @param startElement
     *            the first displayed value in a step range
     * @param shift
     *            the step
     * @param base
     *            the described function
     * @return the source of the data.
     */
    public static DataSource createValueInfoSource(double startElement, double shift, Function base) {
        DefaultDataSet<String> result = new DefaultDataSet<String>();
        result.setValueType(DataSet.ValueType.TEXT);
        result.setDomain(base.getDomain());
        result.setRange(base.getRange());
        // shift must be positive for the loops to end. The first loop walks upward from
        // startElement to the domain maximum, inclusive. The second walks downward from one step
        // below startElement to the domain minimum, inclusive. For example, start 5, step 2 and
        // domain [0, 10] give 5, 7, 9, then 3, 1, so entries are not in location order.
        for (double i = startElement; i <= base.getDomain().getMax(); i += shift) {
            result.add(new DataSetEntry<String>(i, base.getValueAt(i), FORMATTER.format(base.getValueAt(i))));
        }
        // Starting one step below startElement keeps it from being added twice.
        for (double i = startElement - shift; i >= base.getDomain().getMin(); i -= shift) {
            result.add(new DataSetEntry<String>(i, base.getValueAt(i), FORMATTER.format(base.getValueAt(i))));
        }

        return new DiscreteDataSource<String>(result);
    }
}
