package beldetia.marvin.modelling.edit;

import beldetia.marvin.util.CleanUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MoleculeGraph;

/**
 * Rotates atoms about an axis.
 */
public class Rotate {

    private Rotate() {
    }

    /** Rotates the atoms of the graph by the angle about the axis through p1 and p2. */
    public static void rotate(MoleculeGraph g, DPoint3 p1, DPoint3 p2, double angle) {
        g.transform(CleanUtil.createRotation(p1, p2, angle));
    }
}
