package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.shape.ShapeCalculator;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Point2D;

/**
 * Two lines. When the neighbours of the bond lie mostly on one side, the main line joins the
 * atoms and a shorter second line lies on that side (as in rings); otherwise the two lines lie
 * symmetrically about the bond axis. An aromatic bond outside a ring has a dashed second line.
 */
public class DoubleBond extends AbstractBondRepresentation {

    private static final double SHORTEN = 0.12;
    private final boolean dashedSecond;

    public DoubleBond(MolBond bond, BondConfigurer configuration, boolean dashedSecond) {
        super(bond, configuration, new ShapeCalculator(LineBond.stroke(configuration.getLineThickness(), false)));
        this.dashedSecond = dashedSecond;
    }

    @Override
    protected Shape createBondShape() {
        Point2D[] p = getEndPoints();
        double spacing = getConfiguration().getSpacing();
        ShapeCalculator second = new ShapeCalculator(LineBond.stroke(getConfiguration().getLineThickness(), dashedSecond));
        int side = sideOfNeighbours(p);
        Area a;
        if (side == 0) {
            Point2D[] q1 = LineBond.offset(p, spacing / 2, 0);
            Point2D[] q2 = LineBond.offset(p, -spacing / 2, 0);
            a = new Area(getMainShapeCalculator().calculate(q1[0], q1[1]));
            a.add(new Area(second.calculate(q2[0], q2[1])));
        } else {
            Point2D[] q = LineBond.offset(p, side * spacing, SHORTEN);
            a = new Area(getMainShapeCalculator().calculate(p[0], p[1]));
            a.add(new Area(second.calculate(q[0], q[1])));
        }
        return a;
    }

    /**
     * Returns 1 or -1 for the side (in the sense of LineBond.offset) where more neighbour atoms
     * lie, 0 for a tie.
     */
    private int sideOfNeighbours(Point2D[] p) {
        MolBond b = getBond();
        double dx = p[1].getX() - p[0].getX(), dy = p[1].getY() - p[0].getY();
        int count = 0;
        MolAtom[] ends = {b.getAtom1(), b.getAtom2()};
        Point2D[] endPoints = getConfiguration().getEndingPoints(b);
        for (int e = 0; e < 2; ++e) {
            for (int i = 0; i < ends[e].getBondCount(); ++i) {
                MolBond nb = ends[e].getBond(i);
                if (nb == b) {
                    continue;
                }
                Point2D q = getConfiguration().getEndingPoints(nb)[nb.getAtom1() == ends[e] ? 1 : 0];
                double cross = dx * (q.getY() - endPoints[e].getY()) - dy * (q.getX() - endPoints[e].getX());
                count += cross < 0 ? 1 : (cross > 0 ? -1 : 0);
            }
        }
        return Integer.signum(count);
    }
}
