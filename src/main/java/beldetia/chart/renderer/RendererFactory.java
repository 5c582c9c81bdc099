package beldetia.chart.renderer;

import beldetia.chart.dataset.DataSet;

/**
 * Simple factory for creating DataSetRenderer objects based on dataset value types. 
 */
public final class RendererFactory {

    private RendererFactory() { }
    
    /**
     * Creates a render object for the given dataset.
     * @param dataSet The data set.
     * @return The renderer for the data set.
     */
    public static DataSetRenderer getRenderer(DataSet<?> dataSet) {
        DataSetRenderer renderer = null;
        // Switching on a null value type throws NullPointerException.
        switch(dataSet.getValueType()) {
        case LINE: 
            renderer = new LineRenderer();
            break;
        case TEXT: 
            renderer = new TextRenderer();
            break;
        // All three marker types share PointRenderer, which always draws filled ovals.
        case POINT:
        case SQUARE:
        case TRIANGLE:
            renderer = new PointRenderer();
            break;
        case IMAGE:
            renderer = new ImageRenderer();
            break;
        case LINEPEAKS:
            renderer = new LinePeakRenderer();
            break;
        case INTERVAL_INFO:
            renderer = new IntervalInfoRenderer();
            break;
        case DIFFERENCE:
            renderer = new DifferenceRenderer();
            break;
        // Any value type not listed leaves the renderer null, so callers must handle a null
        // result.
        default:
        }
        
        return renderer;        
    }
}
