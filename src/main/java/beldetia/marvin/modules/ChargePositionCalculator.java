package beldetia.marvin.modules;

import beldetia.marvin.paint.internal.graphicselement.bond.calculation.BondGeometry;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.util.atomutil.AtomLabelDirection;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Calculates the position of an atom's charge sign from the directions of its ligands
 * and the area of its atom label.
 */
public class ChargePositionCalculator {
    public static final double DEFAULT_CHARGE_PHI = -Math.PI / 6; // Default angle of the charge sign

    private ChargeContext context;

    public ChargePositionCalculator(ChargeContext context) {
        this.context = context;
    }

    /* Returns the charge sign area translated to its calculated position.
     */
    public Area getPositionedChargeArea() {
        // A zero charge gives an empty area, and no position is computed.
        if (context.getCharge() == 0) {
            return new Area(); // nothing to draw
        }
        DPoint3 chargeSymbolCenter = getChargeSymbolCenter(getChargeAngle());
        Area chargeSignArea = context.getChargeSignArea();
        // The sign area is expected to be centered at the origin, as ChargeSignFactory builds it,
        // so this translation puts its center on the computed point.
        return chargeSignArea.createTransformedArea(
                AffineTransform.getTranslateInstance(chargeSymbolCenter.x, chargeSymbolCenter.y));
    }

    private DPoint3 getChargeSymbolCenter(double phi) {
        DPoint3 atomLocation = context.getAtomLocation();
        Area atomLabelArea = context.getAtomLabelArea();

        /*
         * If the atom doesn't have a drawn atom label, a fake label area of half the default
         * charge sign size, centered at the atom's location, is used instead.
         */
        if (atomLabelArea.isEmpty()) {
            atomLabelArea = new Area(ChargeSignFactory.
                            createDefaultChargeSign(context.getTransform().getScale() * 0.5).
                            getBounds2D()).
                            createTransformedArea(
                                    AffineTransform.getTranslateInstance(atomLocation.x, atomLocation.y));
        }

        /*
         * Length of a line segment from the atom center which surely crosses the atom label.
         */
        double length = atomLabelArea.getBounds2D().getWidth() + atomLabelArea.getBounds2D().getHeight();

        /*
         * Now we draw a long segment from atom's location at "angle", and get the intersection point of
         * this with the atom label
         */
        Line2D line = new Line2D.Double(
                atomLocation.toPoint2D(),
                new Point2D.Double(
                        atomLocation.x + Math.cos(phi) * length,
                        atomLocation.y + Math.sin(phi) * length));
        Point2D intersectionPoint = BondGeometry.getFurthestIntersectionPointFromLineP1(atomLabelArea, line, 4.0);

        /*
         * Shift the intersection point by the atom margin and by half the charge sign width and height.
         */
        DPoint3 result = new DPoint3(
                intersectionPoint.getX() - context.getAtomMargin(),
                intersectionPoint.getY() + context.getAtomMargin(),
                context.getAtomLocation().z);
        // Net shift from the intersection point: x by half width minus margin, y by margin minus
        // half height. For example, width 10, height 10 and margin 0.8 give x +
        // 4.2 and y - 4.2.
        result.x += context.getChargeSignArea().getBounds2D().getWidth() / 2;
        result.y -= context.getChargeSignArea().getBounds2D().getHeight() / 2;
        return result;
    }

    /**
     * Returns the angle of the charge sign: an adjusted average of the relevant ligand angles,
     * or the advised angle if there are no relevant ligands.
     */
    public double getChargeAngle() {
        double phi;

        List<Double> angles = getRelevantLigandAngles();

        if (!angles.isEmpty()) {
            /*
             * Calculate an adjusted average; the correction term depends on whether an atom label exists.
             */
            double avg = 0;
            // Worked values with no label (divisor 4): a ligand at -PI/2 maps to -PI/4 + PI/4 = 0,
            // and one at -PI/8 maps to -PI/16 - 3PI/4 = -13PI/16. With a label (divisor 8), the
            // -PI/2 ligand gives -PI/8.
            double divisor = context.getAtomLabelArea().isEmpty() ? 4d : 8d;
            for (double angle : angles) {
                if (angle < -Math.PI / 4) {
                    avg += angle / 2 + Math.PI / divisor;
                } else { // (-PI/4 <= angle < 0)
                    avg += angle / 2 - 3d * Math.PI / divisor;
                }
            }
            // angles is non-empty in this branch, so size() is at least 1.
            phi = avg / angles.size();
        } else {
            phi = getAdvisedPhi();
        }

        return phi;
    }


    /**
     * If there are no relevant ligands, the angle points to the upper right corner of the atom label,
     * or the default angle is used if there is no label or its direction is 3.
     */
    private double getAdvisedPhi() {
        if (context.getAtomLabelArea().isEmpty() || AtomLabelDirection.calculate(context.getAtom(), context.getTransform(), 0) == 3) {
            return DEFAULT_CHARGE_PHI;
        }

        Rectangle2D atomLabelBounds = context.getAtomLabelArea().getBounds2D();
        // Angle from the transformed atom location to the label's max-x, min-y corner.
        return context.getAtomLocation().angle2D(atomLabelBounds.getMaxX(), atomLabelBounds.getMinY());
    }


    /**
     * Converts the context atom's ligand locations into angles in radians.
     * @return a list containing only those angles that fall in [-PI/2, 0).
     */
    public List<Double> getRelevantLigandAngles() {
        MolAtom atom = context.getAtom();

        List<Double> ret = new ArrayList<Double>();
        for (MolAtom ligand : atom.getLigands()) {
            DPoint3 loc = ligand.getLocation();
            loc.subtract(atom.getLocation());
            // The y difference is negated before atan2, so the kept range [-PI/2, 0) is measured
            // with y flipped relative to the stored coordinates.
            double angle = Math.atan2(-loc.y, loc.x);
            if (angle >= -Math.PI / 2 && angle < 0) {
                ret.add(angle);
            }
        }

        return ret;
    }
}
