/*
 * Builds the triple bond outline as the union of a stroked central line between the atoms and two
 * copies moved sideways by the spacing. Both strokes and the spacing come from protected methods.
 * A subclass can therefore change the style or distance of the side lines without rewriting
 * createBondShape.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.shape.ShapeCalculator;
import beldetia.struc.MolBond;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Point2D;

/**
 * A central line with a side line on each side.
 */
public class TripleBond extends AbstractBondRepresentation {

    public TripleBond(MolBond bond, BondConfigurer configuration) {
        // No shared shape calculator is passed on, because createBondShape makes its own from the
        // two stroke methods.
        super(bond, configuration, null);
    }

    protected Stroke createCentralStroke(double strokeSize) {
        return new BasicStroke((float) strokeSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    }

    /**
     * By default the side lines use the same round-capped stroke as the central line.
     */
    protected Stroke createSideStroke(double strokeSize) {
        return createCentralStroke(strokeSize);
    }

    protected double getSpacing() {
        return getConfiguration().getSpacing();
    }

    @Override
    protected Shape createBondShape() {
        double t = getConfiguration().getLineThickness();
        Point2D[] p = getEndPoints();
        // Joining the outlines as Areas makes one shape, so overlaps are not painted twice.
        Area a = new Area(new ShapeCalculator(createCentralStroke(t)).calculate(p[0], p[1]));
        ShapeCalculator side = new ShapeCalculator(createSideStroke(t));
        // s takes only −1 and 1. With a spacing of 4 pixels the three lines lie at −4, 0 and +4
        // pixels across the bond axis.
        for (int s = -1; s <= 1; s += 2) {
            Point2D[] q = LineBond.offset(p, s * getSpacing(), 0);
            a.add(new Area(side.calculate(q[0], q[1])));
        }
        return a;
    }
}
