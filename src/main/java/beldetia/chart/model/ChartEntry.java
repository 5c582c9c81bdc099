/*
 * Pairs a data source with drawing settings for one chart line: a colour, a name, and a flag
 * deciding whether the nearest-source search may pick it when limited to selectable entries.
 */
package beldetia.chart.model;

import beldetia.chart.dataset.DataSource;
import beldetia.chart.dataset.Interval;

import java.awt.Color;

/**
 * Represents a container with bounding range values.
 *
 */
public class ChartEntry {

    private transient String name;
    private transient DataSource datasource;
    private boolean highlightable;
    private Color color;

    public ChartEntry(DataSource datasource, boolean highlightable, Color color) {
        this.datasource = datasource;
        this.highlightable = highlightable;
        this.color = color;
    }

    /**
     * Domain and range are read from the current data source on each call, so after setDataSource
     * a chart already holding this entry keeps its old bounds.
     */
    public Interval<Double> getRange() {
        return datasource.getRange();
    }

    public Interval<Double> getDomain() {
        return datasource.getDomain();
    }

    public DataSource getDataSource() {
        return datasource;
    }

    public void setDataSource(DataSource datasource){
        this.datasource = datasource;
    }

    public boolean isHighlightable() {
        return highlightable;
    }

    public void setHighlightable(boolean highlightable) {
        this.highlightable = highlightable;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
