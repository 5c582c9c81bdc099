/*
 * Picks the hydrogen side by summing unit vectors from the atom to its bonded neighbours,
 * transformed when a transform is given.
 */
package beldetia.struc.util.atomutil;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

/**
 * The side of an atom label where the hydrogens go, away from the bonds: 0 right, 1 left,
 * 2 above, 3 below.
 */
public class AtomLabelDirection {

    public static int calculate(MolAtom atom, CTransform3D t, int hcount) {
        DPoint3 p = atom.getLocation();
        if (t != null) {
            t.transform(p);
        }
        double sx = 0, sy = 0;
        int n = atom.getBondCount();
        for (int i = 0; i < n; ++i) {
            DPoint3 q = atom.getBond(i).getOtherAtom(atom).getLocation();
            if (t != null) {
                t.transform(q);
            }
            double d = p.distance(q);
            // A neighbour at the same position is skipped to avoid dividing by zero.
            if (d > 0) {
                sx += (q.x - p.x) / d;
                sy += (q.y - p.y) / d;
            }
        }
        // With x sums between -0.1 and 0.1, a single bond gives 3 when sy is positive and 2
        // otherwise; more bonds give 0.
        if (n == 0 || sx < -0.1) {
            return 0;
        } else if (sx > 0.1) {
            return 1;
        } else if (n == 1) {
            return sy > 0 ? 3 : 2;
        }
        return 0;
    }
}
