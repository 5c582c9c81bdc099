package beldetia.chart.renderer;

import beldetia.chart.dataset.DataSet;
import beldetia.chart.model.Transformer;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Map;

/**
 * Renders a data model onto a Graphics object. The concrete implementation of this interface
 * is responsible for the graphical representation of a data model.
 */
public interface DataSetRenderer {
    /**
     * Common property keys for applyProperties. Each implementation reads only the keys it handles
     * and ignores the rest.
     */
    public static final String PROPERTY_FOREGROUND = "foreground";
    public static final String PROPERTY_BACKGROUND = "background";
    public static final String PROPERTY_OUTLINE = "outline";

    /**
     * Paints the concrete implemented data model onto the Graphics object
     * using the graphical options of the factory Transformer.
     *
     * @param g2d
     */
    void render(Graphics g2d, DataSet<?> dataSet, Transformer t);

    /**
     * Returns the distance of point from the dataset's closest point.
     *
     * @param location
     * @param dataSet
     * @param transform
     * @return distance in pixels
     */
    double distance(Point location, DataSet<?> dataSet, Transformer transform);

    /**
     * Receives a Map that defines rendering properties.
     *
     * @param properties The rendering properties
     */
    void applyProperties(Map<String, Object> properties);
}
