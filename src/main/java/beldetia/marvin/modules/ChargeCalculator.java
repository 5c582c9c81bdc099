/*
 * Places an atom's charge sign near the atom in screen space and stores where it lands in model
 * space. The constructor projects the atom through the given transform, and all later angles and
 * distances are measured in that space. The direction is the average of advised angles taken from
 * ligand bonds inside the window from 3π/2 to 2π. An electron-flow arrow starting at the atom may
 * then override it, and the distance grows when the direction lies near a bond. The point plus a
 * caller offset is mapped back through the inverted transform and kept as the atom's
 * "chargeCoords" temporary object.
 */
package beldetia.marvin.modules;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.graphics.MEFlow;

import java.util.ArrayList;
import java.util.List;

public class ChargeCalculator {
    
    /**
     * Only normalized ligand angles strictly between minPosition and this bound affect the
     * direction; with none, their midpoint 7π/4 is used.
     */
    private static final double maxPosition = 2 * Math.PI;
    
    private static final double minPosition = 3 * Math.PI / 2;
    
    /**
     * Radians added to or subtracted from each advised angle.
     */
    private static final double signallabelDiff = 0.4;
    
    /**
     * Base distance, scaled by 1.10 when the sign is within 33 degrees of a bond, otherwise by
     * 0.60.
     */
    private double radius;
    
    private CTransform3D transformMatrix;
    
    private DPoint3 atomLocation;
    
    private MolAtom atom;
    
    public ChargeCalculator(MolAtom atom, CTransform3D transform, double radius) {
        this.transformMatrix = transform;
        this.atom = atom;
        // Must come after the transform is assigned, since setupAtomLoc projects through
        // transformMatrix.
        setupAtomLoc(atom);
        this.radius = radius;
    }
    
    private void setupAtomLoc(MolAtom atom) {
        atomLocation = atom.getLocation();
        transformMatrix.transform(atomLocation);
    }

    /*
     * calculates sign location from the screen points of the atom in the molecule
     */
    public DPoint3 calucalteChargeCords(double[] atomOffset) {
        // Returns the screen-space sign point, or null for an uncharged atom, whose stored
        // "chargeCoords" is then set to null.
        DPoint3 signLoc = null;
        if (atom.getCharge() != 0) {
            signLoc = calculatePlusSignLocation(atom);
            storeChargeCords(signLoc, atomOffset);
        } else {
            atom.storeTemporaryObject("chargeCoords", null);
        }
        return signLoc;
    }

    public void storeChargeCords(DPoint3 signLoc, double[] atomOffset) {
        // The sign point has z 0, so the atom's screen z is used before inverting; atomOffset
        // needs at least an x and a y entry.
        DPoint3 chargeCoords = new DPoint3(signLoc.x + atomOffset[0],
                signLoc.y + atomOffset[1], atomLocation.z);
        screenPositionToAtomLocation(chargeCoords);
        atom.storeTemporaryObject("chargeCoords", chargeCoords);
    }

    private void screenPositionToAtomLocation(DPoint3 chargeCoords) {
        // Inverts a new CTransform3D built from transformMatrix rather than transformMatrix
        // itself, which later projections still use.
        CTransform3D invtscr = new CTransform3D(transformMatrix);
        invtscr.invert();
        invtscr.transform(chargeCoords);
    }
    
    private DPoint3 calculatePlusSignLocation(MolAtom atom) {
        double phi = calcualtePhi(atom);
        double r = calculateNewRadius(atom, phi);
        double x = atomLocation.x + r * Math.cos(phi);
        double y = atomLocation.y + r * Math.sin(phi);
        return new DPoint3(x, y, 0);
    }

    private double calcualtePhi(MolAtom atom) {
        // The π/4 start is overwritten at once by the window average, which an arrow may then
        // replace.
        double phi = Math.PI / 4;
        phi = setPhiToMinimumAcceptableAngle(atom);
        phi = setPhiToEFlow(atom, phi);
        return phi;
    }

    private double calculateNewRadius(MolAtom atom, double phi) {
        boolean onDot = isChargeHidesDots(atom, phi);
        if (onDot) {
            return radius * 1.10d;
        } else {
            return radius * 0.60d;
        }
    }

    private boolean isChargeHidesDots(MolAtom atom, double phi) {
        boolean onDot = false;
        for (double angle: getBondAngles(atom)) {
            // Example: a bond at 6.0 rad and phi 5.9 differ by 0.1, below 33 degrees (about
            // 0.576), so the larger radius is chosen.
            if (Math.abs(normalizeAngle(angle) - phi) < Math.toRadians(33d)) {
                onDot = true;
            }
        }
        return onDot;
    }

    private double setPhiToMinimumAcceptableAngle(MolAtom atom) {
        return getMinimumAcceptableAngle(getBondAngles(atom));
    }

    private List<Double> getBondAngles(MolAtom atom) {
        return calculateAnglesOfLigands(atomLocation, atom.getLigands());
    }
    
    private List<Double> calculateAnglesOfLigands(DPoint3 atomLoc, MolAtom[] ligands) {
        List<Double> angles = new ArrayList<Double>();
        for (int i = 0; i < ligands.length; i++) {
            DPoint3 loc = ligands[i].getLocation();
            // Ligands are projected again on every call, and getBondAngles runs twice per
            // placement.
            transformMatrix.transform(loc);
            angles.add(atomLoc.angle2D(loc.x, loc.y));
        }
        return angles;
    }

    private double setPhiToEFlow(MolAtom atom, double phi) {
        MEFlow eflow = findFirstEFlowArrow(atom);
        if (eflow != null) {
            return calculatePhiAccordingToArrow(eflow, phi);
        }
        return phi;
    }

    private double calculatePhiAccordingToArrow(MEFlow eflow, double phi) {
        DPoint3 source = eflow.getPointRef(0, null).getLocation();
        DPoint3 sink = eflow.getPointRef(1, null).getLocation();
        transformMatrix.transform(source);
        transformMatrix.transform(sink);
        // A negative arc angle compares the y values of source and sink, otherwise the x values; a
        // larger source value sets phi to 3π/4.
        if (eflow.getArcAngle() < 0) {
            return calculatePhiSorceToSink(source.y, sink.y, phi);
        }
        return calculatePhiSorceToSink(source.x, sink.x, phi);
    }

    private double calculatePhiSorceToSink(double from, double to, double phi) {
        if (from > to) {
            return 3 * Math.PI / 4;
        }
        return phi;
    }
    
    private MEFlow findFirstEFlowArrow(MolAtom atom) {
        // Without a parent or document no arrow can be found, so the averaged phi is kept.
        if (null == atom.getParent()
            || null == MDocumentUtil.getDocumentOfAtom(atom)) {
            return null;
        }
        return findFirstEFlowArrowFromCheckedAtom(atom);
    }

    private MEFlow findFirstEFlowArrowFromCheckedAtom(MolAtom atom) {
        MDocument doc = MDocumentUtil.getDocumentOfAtom(atom);
        // Objects are scanned in document order, so only the first MEFlow whose first point
        // contains the atom counts.
        for (int i = 0; i < doc.getObjectCount(); i++) {
            MObject o = doc.getObject(i);
            if (mObjectIsMEFlowAndStartsFromAtom(o, atom)) {
                return (MEFlow)o;
            }
        }
        return null;
    }

    private boolean mObjectIsMEFlowAndStartsFromAtom(MObject o, MolAtom atom) {
        if (o instanceof MEFlow) {
            return mEFlowStratsFromAtom((MEFlow)o, atom);
        }
        return false;
    }

    private boolean mEFlowStratsFromAtom(MEFlow eflow, MolAtom atom) {
        MPoint point = eflow.getPointRef(0, null);
        return point.containsAtom(atom);
    }

    private double getMinimumAcceptableAngle(List<Double> angles) {
        List<Double> chosenAngles = new ArrayList<Double>();
        for (double angle : angles) {
            addInterestingAngles(chosenAngles, normalizeAngle(angle));
        }
        return calculateAverrageAngle(chosenAngles);
    }

    private void addInterestingAngles(List<Double> chosenAngles, double angle) {
        if (isInterestingAngle(angle)) {
            chosenAngles.add(calculteAdvisedAngle(angle));
        }
    }

    private double calculateAverrageAngle(List<Double> chosenAngles) {
        if (chosenAngles.size() == 0) {
            return minPosition + (maxPosition - minPosition) / 2;
        }
        double sum = 0;
        for (double angle : chosenAngles) {
            sum += angle;
        }
        return sum / chosenAngles.size();
    }

    private boolean isInterestingAngle(double angle) {
        return angle > minPosition && angle < maxPosition;
    }

    private double calculteAdvisedAngle(double angle) {
        // Example: 5.0 is below 7π/4 (about 5.498), giving (6.283 + 5.0) / 2 + 0.4 ≈ 6.042; 6.0
        // gives (6.0 + 4.712) / 2 − 0.4 ≈ 4.956.
        if (angle < minPosition + (maxPosition - minPosition) / 2) {
            return (maxPosition + angle) / 2 + signallabelDiff;
        } else {
            return (angle + minPosition) / 2 - signallabelDiff;
        }
    }

    private double normalizeAngle(double angle) {
        // For inputs from −2π upward the result lies in [0, 2π); for example, −π/2 becomes 3π/2.
        return (angle + 2 * Math.PI) % (2 * Math.PI);
    }
}
