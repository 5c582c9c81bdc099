package beldetia.chart.dataset;

import beldetia.chart.renderer.DataSetRenderer;
import beldetia.chart.renderer.RendererFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * DefaultDataSet class.
 *
 * @param <E>
 *            the type of the dataset entries
 */
public class DefaultDataSet<E> implements DataSet<E> {

    /**
     * The backing list of entries.
     */
    private final transient List<DataSetEntry<E>> dataSet = new ArrayList<DataSetEntry<E>>();
    /**
     * Stays LINE unless setValueType is called.
     */
    private ValueType valueType = DataSet.ValueType.LINE;
    /**
     * A null domain or range means the value is derived from the entries on each request; a set
     * value always takes precedence.
     */
    private Interval<Double> domain;
    private Interval<Double> range;
    private Map<String, Object> renderingProperties;

    /**
     * Searches for min.
     *
     * @return the minimum location
     */
    private double getDomainMin() {
        // An empty set yields Double.MAX_VALUE here and -Double.MAX_VALUE from getDomainMax, so
        // the derived interval is inverted. The same holds for the range helpers.
        double min = Double.MAX_VALUE;
        for (DataSetEntry<E> entry : dataSet) {
            if (entry.getLocation() < min) {
                min = entry.getLocation();
            }
        }
        return min;
    }

    /**
     * Searches for max.
     *
     * @return the maximum location
     */
    private double getDomainMax() {
        double max = -Double.MAX_VALUE;
        for (DataSetEntry<E> entry : dataSet) {
            if (entry.getLocation() > max) {
                max = entry.getLocation();
            }
        }
        return max;
    }

    /**
     * Searches for max.
     *
     * @return the maximum value
     */
    private double getRangeMax() {
        double max = -Double.MAX_VALUE;
        for (DataSetEntry<E> entry : dataSet) {
            if (entry.getValue() > max) {
                max = entry.getValue();
            }
        }
        return max;
    }

    /**
     * Searches for minimum.
     *
     * @return the minimum value
     */
    private double getRangeMin() {
        double min = Double.MAX_VALUE;
        for (DataSetEntry<E> entry : dataSet) {
            if (entry.getValue() < min) {
                min = entry.getValue();
            }
        }
        return min;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.List#get(int)
     */
    public DataSetEntry<E> get(int index) {
        // Unlike the List contract, an index out of bounds returns null instead of throwing.
        DataSetEntry<E> result = null;
        if (index >= 0 && index < size()) {
            result = dataSet.get(index);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Collection#iterator()
     */
    public Iterator<DataSetEntry<E>> iterator() {
        // Iterators come straight from the backing list, so removals through them change this set.
        return dataSet.iterator();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.List#add(int, java.lang.Object)
     */
    public void add(int index, DataSetEntry<E> entry) {
        dataSet.add(index, entry);
    }

    /*
     * (non-Javadoc)
     *
     * @see beldetia.chart.dataset.DataSet#getValueType()
     */
    public ValueType getValueType() {
        return valueType;
    }

    /**
     * Changes the value type.
     *
     * @param valueType
     *            the new value type to set
     */
    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }

    /*
     * (non-Javadoc)
     *
     * @see beldetia.chart.dataset.DataSet#getDomain()
     */
    public Interval<Double> getDomain() {
        // Without an explicit domain, every call scans all entries and builds a new Interval, so
        // the result reflects entries added since the last call.
        if (domain == null) {
            return new Interval<Double>(getDomainMin(), getDomainMax());
        } else {
            return domain;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see beldetia.chart.dataset.DataSet#getRange()
     */
    public Interval<Double> getRange() {
        if (range == null) {
            return new Interval<Double>(getRangeMin(), getRangeMax());
        } else {
            return range;
        }
    }


    /*
     * (non-Javadoc)
     *
     * @see beldetia.chart.dataset.DataSet#getRenderer()
     */
    public DataSetRenderer getRenderer() {
        // The renderer is obtained from RendererFactory on each call, so a changed value type
        // takes effect the next time.
        return RendererFactory.getRenderer(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see beldetia.chart.dataset.DataSet#setDomain(beldetia.chart.dataset.Interval)
     */
    public void setDomain(Interval<Double> domain) {
        this.domain = domain;

    }

    /*
     * (non-Javadoc)
     *
     * @see beldetia.chart.dataset.DataSet#setRange(beldetia.chart.dataset.Interval)
     */
    public void setRange(Interval<Double> range) {
        this.range = range;

    }

    /*
     * (non-Javadoc)
     *
     * @see beldetia.chart.dataset.DataSet#getRenderingProperties()
     */
    public Map<String, Object> getRenderingProperties() {
        // Null until setRenderingProperties is called; of the factory methods, only the
        // createInfoSource variants that take a map call it.
        return renderingProperties;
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
     * @see java.util.List#addAll(int, java.util.Collection)
     */
    public boolean addAll(int index, Collection<? extends DataSetEntry<E>> c) {
        return dataSet.addAll(index, c);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.List#set(int, java.lang.Object)
     */
    public DataSetEntry<E> set(int index, DataSetEntry<E> element) {
        return dataSet.set(index, element);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.List#remove(int)
     */
    public DataSetEntry<E> remove(int index) {
        return dataSet.remove(index);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.List#indexOf(java.lang.Object)
     */
    public int indexOf(Object o) {
        return dataSet.indexOf(o);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.List#lastIndexOf(java.lang.Object)
     */
    public int lastIndexOf(Object o) {
        return dataSet.lastIndexOf(o);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.List#listIterator()
     */
    public ListIterator<DataSetEntry<E>> listIterator() {
        return dataSet.listIterator();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.List#listIterator(int)
     */
    public ListIterator<DataSetEntry<E>> listIterator(int index) {
        return dataSet.listIterator(index);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.List#subList(int, int)
     */
    public List<DataSetEntry<E>> subList(int fromIndex, int toIndex) {
        // The sub-list is a view of the backing list, so changes through it change this set.
        return dataSet.subList(fromIndex, toIndex);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Collection#size()
     */
    public int size() {
        return dataSet.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Collection#isEmpty()
     */
    public boolean isEmpty() {
        return dataSet.isEmpty();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Collection#contains(java.lang.Object)
     */
    public boolean contains(Object o) {
        return dataSet.contains(o);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Collection#toArray()
     */
    public Object[] toArray() {
        return dataSet.toArray();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Collection#toArray(T[])
     */
    public <T> T[] toArray(T[] a) {
        return dataSet.toArray(a);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Collection#add(java.lang.Object)
     */
    public boolean add(DataSetEntry<E> e) {
        // Entries keep insertion order. Nothing here sorts them or rejects duplicates.
        return dataSet.add(e);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Collection#remove(java.lang.Object)
     */
    public boolean remove(Object o) {
        return dataSet.remove(o);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Collection#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection<?> c) {
        return dataSet.containsAll(c);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Collection#addAll(java.util.Collection)
     */
    public boolean addAll(Collection<? extends DataSetEntry<E>> c) {
        return dataSet.addAll(c);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Collection#removeAll(java.util.Collection)
     */
    public boolean removeAll(Collection<?> c) {
        return dataSet.removeAll(c);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Collection#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection<?> c) {
        return dataSet.retainAll(c);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.Collection#clear()
     */
    public void clear() {
        dataSet.clear();
    }
}
