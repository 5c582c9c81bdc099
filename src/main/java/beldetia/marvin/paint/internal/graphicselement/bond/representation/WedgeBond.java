/*
 * Builds the wedge along the x axis, from its tip at 0 to the bond length, and passes it to
 * positionShape. The upright form is a filled triangle reaching a total width of 2w at the far
 * end. The hashed form is a union of n + 1 cross strokes whose half height grows in step with x.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * A stereo bond: a wedge widening from the first atom to the second, filled (up) or hashed
 * (down).
 */
public class WedgeBond extends AbstractBondRepresentation {

    private final boolean hashed;

    public WedgeBond(MolBond bond, BondConfigurer configuration, boolean hashed) {
        super(bond, configuration, null);
        this.hashed = hashed;
    }

    @Override
    protected Shape createBondShape() {
        double len = getLength();
        // The half width at the wide end is 0.7 bond spacings.
        double w = getConfiguration().getSpacing() * 0.7;
        if (!hashed) {
            GeneralPath wedge = new GeneralPath();
            wedge.moveTo(0, 0);
            wedge.lineTo(len, -w);
            wedge.lineTo(len, w);
            wedge.closePath();
            return positionShape(wedge);
        }
        double t = getConfiguration().getLineThickness();
        // For example, len 30 and thickness 2 give (int) (30 / 5) = 6 intervals, so 7 strokes.
        // There are never fewer than 3 intervals.
        int n = Math.max(3, (int) (len / (2.5 * t)));
        Area a = new Area();
        for (int i = 0; i <= n; ++i) {
            double x = len * i / n;
            // The stroke at the tip, where x is 0, would have no height. The floor of t / 2 keeps
            // it visible.
            double h = Math.max(t / 2, w * x / len);
            a.add(new Area(LineBond.stroke(t, false).createStrokedShape(new Line2D.Double(x, -h, x, h))));
        }
        return positionShape(a);
    }
}
