/*
 * Holds the entries plotted in one chart as a collection and keeps the combined domain and range
 * of everything added. add takes the first entry's intervals as the chart's own and passes each
 * later entry's intervals to append on those same objects. The other collection methods delegate
 * straight to the internal list and never touch the bounds. Apart from the entries, it carries the
 * highlighted and selected data sources with their domains, and the chart and axis names, which
 * the renderer reads when painting.
 */
package beldetia.chart.model;

import beldetia.chart.dataset.DataSource;
import beldetia.chart.dataset.Interval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Chart implements Collection<ChartEntry> {

    /*
     * Bounding ranges of the chart
     */
    private transient String name;
    /**
     * Null until the first add; removing entries never recomputes domain or range.
     */
    private transient Interval<Double> domain;
    private transient Interval<Double> range;
    private final transient Collection<ChartEntry> components = new ArrayList<ChartEntry>();

    /**
     * The renderer paints a highlighted source only when it is set and highlightDomain intersects
     * the rendered domain.
     */
    private DataSource highlighted;
    private Interval<Double> highlightDomain;
    /**
     * Same pairing as the highlight fields, used for the selection.
     */
    private DataSource selected;
    private Interval<Double> selectionDomain;

    private String axisXName;
    private String axisYName;

    /**
     * Adds an entry to the chart and extends the bounding domain and range with its bounds.
     *
     */
    @Override
    public boolean add(ChartEntry component) {
        boolean result = true;
        // An empty list means the stored bounds are stale or null, so they are replaced rather
        // than appended to; this is also how the bounds reset after clear.
        if (components.isEmpty()) {
            range = component.getRange();
            domain = component.getDomain();
            result = components.add(component);
        } else {
            // The chart's interval objects are the ones taken from the first entry, so append
            // changes them in place.
            getDomain().append(component.getDomain());
            getRange().append(component.getRange());
            result = components.add(component);
        }
        return result;
    }

    @Override
    public boolean addAll(Collection<? extends ChartEntry> c) {
        boolean result = true;
        for (ChartEntry cs : c) {
            // Stops at the first rejected entry; entries before it stay added and the method
            // returns false.
            if (!this.add(cs)) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public void clear() {
        // Only the list is emptied; domain and range keep their values until the next add replaces
        // them.
        components.clear();
    }

    public Interval<Double> getDomain() {
        return domain;
    }

    public Interval<Double> getRange() {
        return range;
    }

    /*
     * Collection methods.
     */
    public int size() {
        return components.size();
    }

    public boolean isEmpty() {
        return components.isEmpty();
    }

    public boolean contains(Object o) {
        return components.contains(o);
    }

    public Iterator<ChartEntry> iterator() {
        return components.iterator();
    }

    public Object[] toArray() {
        return components.toArray();
    }

    public <T> T[] toArray(T[] a) {
        return components.toArray(a);
    }

    public boolean remove(Object o) {
        return components.remove(o);
    }

    public boolean containsAll(Collection<?> c) {
        return components.containsAll(c);
    }

    public boolean removeAll(Collection<?> c) {
        return components.removeAll(c);
    }

    public boolean retainAll(Collection<?> c) {
        return components.retainAll(c);
    }

    public DataSource getHighlighted() {
        return highlighted;
    }

    public void setHighlighted(DataSource highlighted) {
        this.highlighted = highlighted;
    }

    public Interval<Double> getHighlightDomain() {
        return highlightDomain;
    }

    public void setHighlightDomain(Interval<Double> highlightDomain) {
        this.highlightDomain = highlightDomain;
    }

    public DataSource getSelected() {
        return selected;
    }

    public void setSelected(DataSource selected) {
        this.selected = selected;
    }

    public Interval<Double> getSelectionDomain() {
        return selectionDomain;
    }

    public void setSelectionDomain(Interval<Double> selectionDomain) {
        this.selectionDomain = selectionDomain;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAxisXName() {
        return axisXName;
    }

    public void setAxisXName(String axisXName) {
        this.axisXName = axisXName;
    }

    public String getAxisYName() {
        return axisYName;
    }

    public void setAxisYName(String axisYName) {
        this.axisYName = axisYName;
    }

}
