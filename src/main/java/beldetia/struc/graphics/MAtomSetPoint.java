/*
 * Follows a set of atoms: each getLocation call averages the atoms' current places, weighted by
 * the weights array.
 */
package beldetia.struc.graphics;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;

/**
 * A point bound to atoms: the weighted centre of their places (equal weights by default).
 */
public class MAtomSetPoint extends MPoint {
    private static final long serialVersionUID = 1L;

    private final MolAtom[] atoms;
    private double[] weights;

    public MAtomSetPoint(MolAtom[] atoms) {
        super(0, 0, 0);
        this.atoms = atoms.clone();
    }

    public void setWeights(double[] w) {
        weights = w != null ? w.clone() : null;
    }

    public MolAtom[] getAtoms() {
        return atoms.clone();
    }

    /** The weighted centre of the atoms. */
    @Override
    public DPoint3 getLocation() {
        DPoint3 p = new DPoint3();
        double sum = 0;
        for (int i = 0; i < atoms.length; ++i) {
            // Atoms past the end of the weights, or every atom when none are set, weigh 1; x=0 and
            // x=4 weighted 1 and 3 give (0+12)/4=3.
            double w = weights != null && i < weights.length ? weights[i] : 1;
            DPoint3 q = atoms[i].getLocation();
            p.set(p.x + w * q.x, p.y + w * q.y, p.z + w * q.z);
            sum += w;
        }
        // No atoms or a zero total weight leaves the unscaled sum.
        if (sum != 0) {
            p.set(p.x / sum, p.y / sum, p.z / sum);
        }
        return p;
    }
}
