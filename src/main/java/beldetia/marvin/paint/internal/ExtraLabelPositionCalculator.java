package beldetia.marvin.paint.internal;

import beldetia.core.util.GeomUtil;
import beldetia.marvin.sketch.modules.SgroupUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.util.moleculeutil.RingSearchUtil;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * This class calculate the position of the extra label (e.g. ISOTOPE, ATOM_NO) and handle somehow
 * the collision with the rings.
 * 
 */
public class ExtraLabelPositionCalculator {

    private final MolPainterCommon common;
    private final GraphicalPointCalculator gpCalc;

    // It stores the ring area of the molecule in graphical coordinates.
    private Area moleculeArea;

    public ExtraLabelPositionCalculator(MolPainterCommon common, GraphicalPointCalculator gpCalc) {
        this.common = common;
        this.gpCalc = gpCalc;
        // Built lazily on the first labelled atom that has bonds, and kept until reset().
        moleculeArea = null;
    }

    public Point2D getAtomExtraLabelPoisiton(MolAtom atom,
                                             Rectangle2D atomLabelRect,
                                             Rectangle2D atomExtraLabelRect,
                                             DPoint3 atomPosition, double scale) {

        double toPaintPositionX = atomPosition.x;
        double toPaintPositionY = atomPosition.y;

        double realAngle = 0;

        if (atom.getBondCount() > 0) {
            // The atom label's half-axes are taken as 0.6 of its width and height.
            double atomLabelHeight = atomLabelRect.getHeight() * 0.6;
            double atomLabelWidth = atomLabelRect.getWidth() * 0.6;
            double atomExtraLabelHeight = atomExtraLabelRect.getHeight();
            double atomExtraLabelWidth = atomExtraLabelRect.getWidth();

            double[] angleWithLargestDiff = GeomUtil.getLargestBondAngle2D(atom);
            double largestBondAngle = angleWithLargestDiff[0];
            double largestBondAngleDiff = angleWithLargestDiff[1];

            // It adjusts the position if there is free attachment point around atom.
            realAngle = largestBondAngle + largestBondAngleDiff / 2d;
            // The label starts on the bisector of the widest bond gap. A free attachment point
            // pushes it a further quarter of the gap.
            if (!SgroupUtil.getFreeAttachmentPoints(atom).isEmpty()) {
                realAngle += largestBondAngleDiff / 4.;
            }

            // radius of the ellipse around the atom label in the direction of the angle
            double radiusOval = ((atomLabelHeight * atomLabelWidth) / Math.sqrt(Math.pow(atomLabelWidth, 2) * Math.pow(Math.sin(realAngle), 2) + Math.pow(atomLabelHeight, 2) * Math.pow(Math.cos(realAngle), 2)));
            double defaultRadius = atomExtraLabelHeight * 0.5;

            // use the larger radius
            double radius = Math.max(defaultRadius, radiusOval);

            // calculate molecule area for ring check
            if (moleculeArea == null) {
                moleculeArea = getMoleculeArea(atom.getParent());
            }
            double ringCheckedAngle = Double.NEGATIVE_INFINITY;
            // Each retry rotates by an equal share of the full turn; 3 bonds give 2π/3 ≈ 2.094.
            double shift = 2.0d * Math.PI / atom.getBondCount();
            // default toPoint coordinate in MARVIN coordinate system
            double defToX = toPaintPositionX;
            double defToY = toPaintPositionY;
            // try max n times
            int ringCheckLimit = 6;
            // Retries while the label centre lies inside a ring and the tried angle is more than
            // 0.1 rad from realAngle. After 6 attempts the last computed position is kept.
            while ((ringCheckedAngle == Double.NEGATIVE_INFINITY
                    || (moleculeArea.contains(toPaintPositionX + atomExtraLabelRect.getCenterX(), toPaintPositionY + atomExtraLabelRect.getCenterY()) && Math.abs(ringCheckedAngle - realAngle) > 0.1))
                    && ringCheckLimit > 0) {
                // Every attempt starts again from the atom position, so earlier tries do not add
                // up.
                toPaintPositionX = defToX;
                toPaintPositionY = defToY;

                // set angle: set realAngle first, or move further for shift radian
                if (ringCheckedAngle == Double.NEGATIVE_INFINITY)
                    ringCheckedAngle = realAngle;
                /*
                 * calculate position based on radius and angle note: position correction is based on rectangle height and width and the
                 * direction of the correction is subordinate to the standing of the rectangle
                 */
                toPaintPositionX += radius * Math.cos(ringCheckedAngle);
                // calculate X correction (depend on angle)
                boolean right = Math.cos(ringCheckedAngle) > 0;
                // At angle 0 the label's left edge sits at the point. At angle π its right edge
                // does.
                if (right)
                    toPaintPositionX = (toPaintPositionX - (atomExtraLabelWidth * 0.5) + ((atomExtraLabelWidth * 0.5) * Math.abs(Math.cos(ringCheckedAngle))));
                else
                    toPaintPositionX = (toPaintPositionX - (atomExtraLabelWidth * 0.5) - ((atomExtraLabelWidth * 0.5) * Math.abs(Math.cos(ringCheckedAngle))));

                // calculate y correction (depend on angle)
                // the correction is shifted with PI * 0.25 to handle more standing dots
                boolean up = Math.sin(ringCheckedAngle) > 0;
                // The factor is 0 at angles 0 and π/2 and 1 at π/4.
                if (up)
                    toPaintPositionY -= (atomExtraLabelHeight * 0.5) * Math.abs(Math.abs(Math.sin(ringCheckedAngle + Math.PI * 0.25)) - Math.abs(Math.cos(ringCheckedAngle + Math.PI * 0.25)));
                else
                    toPaintPositionY += (atomExtraLabelHeight * 0.5) * Math.abs(Math.abs(Math.sin(ringCheckedAngle + Math.PI * 0.25)) - Math.abs(Math.cos(ringCheckedAngle + Math.PI * 0.25)));
                // Screen y grows downward, so a positive sine moves the label up.
                toPaintPositionY -= radius * Math.sin(ringCheckedAngle);
                toPaintPositionY -= (atomExtraLabelHeight * 0.5);
                // set next radian
                ringCheckedAngle += shift;
                // Keeps the tried angle in (−π, π].
                if (ringCheckedAngle > Math.PI)
                    ringCheckedAngle -= 2d * Math.PI;
                --ringCheckLimit;
            }
        } else {
            // An atom without bonds gets its extra label half a label height lower, and realAngle
            // stays 0.
            toPaintPositionY = atomPosition.y + atomExtraLabelRect.getHeight() * 0.5;
        }
        // In this rendering style only, the label is pushed out by half the scaled ball radius
        // along realAngle.
        if (common.getRenderingStyle() == 393216) {
            double spaceFillRadius = (common.getBallRadius() * scale) / 2.0;
            toPaintPositionX += Math.cos(realAngle) * spaceFillRadius;
            toPaintPositionY -= Math.sin(realAngle) * spaceFillRadius;
        }
        return new Point2D.Double(toPaintPositionX, toPaintPositionY);
    }

    private Area getMoleculeArea(MoleculeGraph molecule) {
        Area area = new Area();
        // Ring search runs on a clone. The returned indices are looked up in that same clone.
        MoleculeGraph mol = molecule.clone();

        // The union of aromatic and aliphatic smallest rings is the area labels should avoid.
        int[][] aromSSSR = RingSearchUtil.getAromaticSSSR(mol, 1);
        area.add(getAreaForRingSet(mol, aromSSSR));

        int[][] aliphSSSR = RingSearchUtil.getAliphaticSSSR(mol, 1);
        area.add(getAreaForRingSet(mol, aliphSSSR));

        return area;
    }

    private Area getAreaForRingSet(MoleculeGraph fragment, int[][] ringSet) {
        Area area = new Area();
        for (int[] ring : ringSet) {
            Path2D path = new GeneralPath();
            for (int atomIdx : ring) {
                // calcGP works on a copy, so the atom's own location is left unchanged.
                DPoint3 graphicalLocation = new DPoint3(fragment.getAtom(atomIdx).getLocation());
                gpCalc.calcGP(graphicalLocation);
                if (path.getCurrentPoint() != null) {
                    path.lineTo(graphicalLocation.x, graphicalLocation.y);
                } else {
                    path.moveTo(graphicalLocation.x, graphicalLocation.y);
                }
            }
            // Area treats the open ring path as a closed polygon.
            area.add(new Area(path));
        }
        return area;
    }

    public void reset() {
        // Forces the ring area to be rebuilt on the next call. Without it, the cached area would
        // no longer match changed coordinates.
        moleculeArea = null;
    }
}
