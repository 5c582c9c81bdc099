package beldetia.chart.dataset;

/**
 * Data source for smooth functions.
 * This represents infinitely many data points. The transformer warps the points by the scale.
 * Lets assume the coordinate system 0..10. When zooming in to 4..6 the same graph (f=x*x) will
 * fill the whole screen but it won't be stretched to infinity but will show the smooth parabola
 * more detailed.
 *
 * When plotting a smooth function, the chart doesn't necessarily generate too detailed output. For example
 * if there are three points as 0,0, ; 5,25; 10,100 the deepest level of zooming will be show 1,1, ;2,4;3,9.
 * To show this curve in deeper scale might cause looking the graph wrong, since the data the user knows is only this three points.
 *
 * On the other hand when dealing with a true function the user wants to see a detailed output even when zooming in. The function describes
 * every point so it that's in interest its target point should be plotted.
 * 
 * @value.type Double
 */
public interface Function extends DataSource {

    /**
     * Gets the value of the mathematical function at the given location.
     *
     * @param location the location on the domain.
     * @return the value of the function at the location.
     * @see DataSetEntry#getLocation()
     */
    public double getValueAt(double location);
}
