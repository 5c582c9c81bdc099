package beldetia.marvin.paint.internal.graphicselement.bond.shape;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Makes the outline of a bond line with a stroke.
 */
public class ShapeCalculator {

    private final Stroke stroke;

    public ShapeCalculator(Stroke stroke) {
        this.stroke = stroke;
    }

    public Shape calculate(Point2D from, Point2D to) {
        return stroke.createStrokedShape(new Line2D.Double(from, to));
    }
}
