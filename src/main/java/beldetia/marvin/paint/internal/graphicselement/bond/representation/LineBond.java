package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.shape.ShapeCalculator;
import beldetia.struc.MolBond;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * One line between the atoms, solid or dashed.
 */
public class LineBond extends AbstractBondRepresentation {

    public LineBond(MolBond bond, BondConfigurer configuration, boolean dashed) {
        super(bond, configuration, new ShapeCalculator(stroke(configuration.getLineThickness(), dashed)));
    }

    static BasicStroke stroke(double t, boolean dashed) {
        return dashed ? new BasicStroke((float) t, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1f,
                new float[] {(float) (3 * t), (float) (3 * t)}, 0f)
                : new BasicStroke((float) t, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    }

    /**
     * Moves the segment sideways by d (to the left of its direction on screen for positive d) and
     * shortens it by the fraction shorten at each end.
     */
    static Point2D[] offset(Point2D[] p, double d, double shorten) {
        double dx = p[1].getX() - p[0].getX(), dy = p[1].getY() - p[0].getY();
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len == 0) {
            return new Point2D[] {p[0], p[1]};
        }
        double nx = dy / len * d, ny = -dx / len * d;
        return new Point2D[] {
            new Point2D.Double(p[0].getX() + nx + dx * shorten, p[0].getY() + ny + dy * shorten),
            new Point2D.Double(p[1].getX() + nx - dx * shorten, p[1].getY() + ny - dy * shorten)};
    }

    @Override
    protected Shape createBondShape() {
        return getMainShapeCalculator().calculate(getEndPoints()[0], getEndPoints()[1]);
    }
}
