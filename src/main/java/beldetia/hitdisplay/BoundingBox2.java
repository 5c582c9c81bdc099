package beldetia.hitdisplay;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * The box around a molecule's atoms.
 */
class BoundingBox2 {

    private static final double EPS = 1e-6;
    final double minX, minY, minZ, maxX, maxY, maxZ;

    BoundingBox2(Molecule m) {
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            double[] p = {a.getX(), a.getY(), a.getZ()};
            for (int k = 0; k < 3; k++) {
                min[k] = Math.min(min[k], p[k]);
                max[k] = Math.max(max[k], p[k]);
            }
        }
        minX = min[0];
        minY = min[1];
        minZ = min[2];
        maxX = max[0];
        maxY = max[1];
        maxZ = max[2];
    }

    /** Flat in the plane: all atoms at one x and y (no 2D layout). */
    boolean isDegenerateIn2D() {
        return maxX - minX < EPS && maxY - minY < EPS;
    }

    /** No layout in space: all atoms at one point. */
    boolean isDegenerateIn3D() {
        return isDegenerateIn2D() && maxZ - minZ < EPS;
    }
}
