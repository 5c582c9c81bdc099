package beldetia.marvin.paint.internal.graphicselement.bond.calculation.aromatics;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * An aromatic ring to be shown with a circle: its screen center and the distance of its bonds
 * from the center.
 */
public class RingData {

    private final double cx;
    private final double cy;
    private final double innerRadius;
    private final boolean selected;

    RingData(double cx, double cy, double innerRadius, boolean selected) {
        this.cx = cx;
        this.cy = cy;
        this.innerRadius = innerRadius;
        this.selected = selected;
    }

    /**
     * The circle lies 'spacing' inside the ring bonds.
     */
    public Shape getEllipse(double spacing, double lineThickness) {
        double r = Math.max(lineThickness, innerRadius - spacing);
        return new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r);
    }

    public boolean isSelected() {
        return selected;
    }

    /** Rings have no color of their own; the painter's foreground is used. */
    public Color getColor() {
        return null;
    }

    /** Rings have no line thickness of their own. */
    public Double getThickness() {
        return null;
    }
}
