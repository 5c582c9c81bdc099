package beldetia.marvin.modules;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

import java.awt.geom.Area;

/**
 * An object encapsulating the parameters of a &quot;position charge for an atom&quot; operation.
 * Instances of this class provide all information to calculate the position of an atom charge sign.
 */
public class ChargeContext {
    // The atom whose charge sign position is to be calculated
    private MolAtom atom;

    // The transform applied to the atom location
    private CTransform3D transform;

    // The charge sign area
    private Area chargeSign;

    // The area corresponding to the atom label
    private Area atomLabelArea;

    /*
     * The default atom margin, scaled by the transform.
     */
    private static double ATOMMARGIN = 0.04;

    /**
     * @param atom the atom whose charge is positioned
     * @param transform the transform applied to the atom location
     * @param chargeSign The area of the charge sign.
     * @param atomLabelArea This is an area defining the frame of the atom label
     */
    public ChargeContext(MolAtom atom, CTransform3D transform, Area chargeSign, Area atomLabelArea) {
        this.transform = transform;
        this.atom = atom;
        this.chargeSign = chargeSign;
        this.atomLabelArea = atomLabelArea;
    }

    /**
     * @return the atom's location transformed by the given transform
     */
    public DPoint3 getAtomLocation(){
        // The location goes through the transform before it is returned, so callers get
        // transformed coordinates, not molecule coordinates.
        DPoint3 loc = atom.getLocation();
        transform.transform(loc);
        return loc;
    }

    /**
     * The margin grows with the transform scale: at scale 20 it is 0.04 * 20 = 0.8.
     */
    public double getAtomMargin() {
        return ATOMMARGIN * transform.getScale();
    }

    /**
     * An empty area means the atom has no drawn label; ChargePositionCalculator tests for this.
     */
    public Area getAtomLabelArea() {
        return atomLabelArea;
    }

    public Area getChargeSignArea() {
        return chargeSign;
    }

    public int getCharge() {
        return atom.getCharge();
    }

    public MolAtom getAtom() {
        return atom;
    }

    public CTransform3D getTransform() {
        return transform;
    }
}
