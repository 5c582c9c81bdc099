/*
 * Turns mouse input into pan and zoom calls on a ZoomableChartComponent. A press records the
 * pointer and each drag passes the offset since the last point to translateVisibleArea, then
 * stores the new point; a release clears it. Each handler acts only when the options are null or
 * valid.
 */
package beldetia.chart.gui;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * This class adding handles with mouse input on the chart of the ZoomableChartComponent.
 * <ul>
 * <li>for zooming in: rotating the wheel up.</li>
 * <li>for zooming out: rotating the wheel down.</li>
 * <li>for translating the view: drag the mouse.</li>
 * </ul>
 *
 * 
 * {@image html zooming_sequence.jpg}
 */
public class DefaultZoomEventPolicy extends MouseAdapter implements MouseMotionListener, MouseWheelListener {

    /**
     * Null until a press, so the first drag event after a release only records its point and does
     * not translate.
     */
    private Point lastMouseLocation;
    private final ZoomableChartComponent component;

    public DefaultZoomEventPolicy(ZoomableChartComponent component) {
        this.component = component;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (component.getOptions() == null || component.getOptions().isValid()) {
            lastMouseLocation = null;
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (component.getOptions() == null || component.getOptions().isValid()) {
            lastMouseLocation = e.getPoint();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (component.getOptions() == null || component.getOptions().isValid()) {
            // The horizontal offset is last minus current x, negated for a reversed domain: moving
            // from x 50 to 60 gives -10, or 10 when reversed.
            int reverse = 1;
            if (component.getTransformer().isReverseDomain()) {
                reverse = -1;
            }
            if (lastMouseLocation != null) {
                component.translateVisibleArea((lastMouseLocation.x - e.getX()) * reverse, e.getY() - lastMouseLocation.y);
            }
            lastMouseLocation = e.getPoint();
        }
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        if (component.getOptions() == null || component.getOptions().isValid()) {
            // One zoom call per notch: rotation 3 calls zoomOut three times, -2 calls zoomIn
            // twice, and 0 calls neither.
            if (e.getWheelRotation() > 0) {
                for (int i = 0; i < e.getWheelRotation(); i++) {
                    component.zoomOut();
                }
            } else {
                for (int i = 0; i > e.getWheelRotation(); i--) {
                    component.zoomIn();
                }
            }
        }
    }
}
