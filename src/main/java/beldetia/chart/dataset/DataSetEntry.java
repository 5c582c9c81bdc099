package beldetia.chart.dataset;

/**
 * One point of a {@link DataSet}: a location on the domain, a value on the range and the data
 * that the renderers show for it (a label, an image, an {@link IntervalInfo} ...).
 *
 * @param <T> the type of the attached data.
 */
public class DataSetEntry<T> {

    private final double location;
    private final double value;
    private final T data;

    public DataSetEntry(double location, double value, T data) {
        this.location = location;
        this.value = value;
        this.data = data;
    }

    public double getLocation() {
        return location;
    }

    public double getValue() {
        return value;
    }

    public T getData() {
        return data;
    }
}
