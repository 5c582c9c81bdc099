package beldetia.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Moves a target molecule onto a pattern molecule: the rotation in the xy plane and the
 * translation that best superpose the matched atoms (least squares), z kept.
 */
public class MolAligner {

    private Molecule pattern;
    private Molecule target;
    private double error;

    public void setPatternMolecule(Molecule m) {
        pattern = m;
    }

    public void setTargetMolecule(Molecule m) {
        target = m;
    }

    /**
     * Aligns the target; indexes[i] is the target atom matched to pattern atom i, or -1.
     *
     * @throws IllegalArgumentException if no atom is matched or an index is out of range
     */
    public void align(int[] indexes) {
        int n = 0;
        double px = 0, py = 0, tx = 0, ty = 0;
        for (int i = 0; i < indexes.length && i < pattern.getAtomCount(); i++) {
            if (indexes[i] >= 0) {
                if (indexes[i] >= target.getAtomCount()) {
                    throw new IllegalArgumentException("No target atom " + indexes[i]);
                }
                MolAtom p = pattern.getAtom(i), t = target.getAtom(indexes[i]);
                px += p.getX();
                py += p.getY();
                tx += t.getX();
                ty += t.getY();
                n++;
            }
        }
        if (n == 0) {
            throw new IllegalArgumentException("No matched atoms to align");
        }
        px /= n;
        py /= n;
        tx /= n;
        ty /= n;
        double sin = 0, cos = 0;
        for (int i = 0; i < indexes.length && i < pattern.getAtomCount(); i++) {
            if (indexes[i] >= 0) {
                MolAtom p = pattern.getAtom(i), t = target.getAtom(indexes[i]);
                double ax = t.getX() - tx, ay = t.getY() - ty, bx = p.getX() - px, by = p.getY() - py;
                cos += ax * bx + ay * by;
                sin += ax * by - ay * bx;
            }
        }
        double angle = Math.atan2(sin, cos), c = Math.cos(angle), s = Math.sin(angle);
        for (int k = 0; k < target.getAtomCount(); k++) {
            MolAtom t = target.getAtom(k);
            double ax = t.getX() - tx, ay = t.getY() - ty;
            t.setXYZ(px + c * ax - s * ay, py + s * ax + c * ay, t.getZ());
        }
        double sum = 0;
        for (int i = 0; i < indexes.length && i < pattern.getAtomCount(); i++) {
            if (indexes[i] >= 0) {
                MolAtom p = pattern.getAtom(i), t = target.getAtom(indexes[i]);
                sum += (p.getX() - t.getX()) * (p.getX() - t.getX()) + (p.getY() - t.getY()) * (p.getY() - t.getY());
            }
        }
        error = Math.sqrt(sum / n);
    }

    /** The root mean square distance of the matched atoms after the last alignment. */
    public double getError() {
        return error;
    }
}
