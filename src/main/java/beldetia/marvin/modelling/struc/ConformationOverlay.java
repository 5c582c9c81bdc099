package beldetia.marvin.modelling.struc;

import beldetia.marvin.modelling.linalg.JQuatFit;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Overlays two conformations of one molecule: the query and the target coordinates are
 * superposed by least squares (JQuatFit) under each atom correspondence (by default atom i to
 * atom i; setMatches gives the symmetries of the molecule), and the best one is kept.
 */
public class ConformationOverlay {

    private int[][] matches;
    private double[][] query;
    private double[][] target;
    private int best = -1;
    private double bestRMS;

    /** Sets the molecule; its correspondence is the identity until setMatches. */
    public void setMol(Molecule mol) {
        int[] id = new int[mol.getAtomCount()];
        for (int i = 0; i < id.length; i++) {
            id[i] = i;
        }
        matches = new int[][] {id};
        best = -1;
    }

    /** The correspondences tried: matches[k][i] is the target atom of query atom i. */
    public void setMatches(int[][] matches) {
        this.matches = matches;
        best = -1;
    }

    public void setQueryCoordinates(double[][] c) {
        query = c;
        best = -1;
    }

    public void setTargetCoordinates(double[][] c) {
        target = c;
        best = -1;
    }

    /** Copies the atoms' coordinates into c[i] (as many atoms as both hold). */
    public static void getAtomicCoordinates(Molecule mol, double[][] c) {
        for (int i = 0; i < c.length && i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            c[i][0] = a.getX();
            c[i][1] = a.getY();
            c[i][2] = a.getZ();
        }
    }

    /** The RMSD of the best overlay. */
    public double getBestRMS() {
        overlay();
        return bestRMS;
    }

    /** The metric of the best overlay: its mean squared deviation. */
    public double getBestMetrid() {
        overlay();
        return bestRMS * bestRMS;
    }

    /** The correspondence of the best overlay. */
    public int[] getMatch() {
        overlay();
        return matches[best];
    }

    private void overlay() {
        if (best >= 0) {
            return;
        }
        JQuatFit fit = new JQuatFit(query);
        double[][] t = new double[query.length][];
        for (int k = 0; k < matches.length; k++) {
            for (int i = 0; i < t.length; i++) {
                t[i] = target[matches[k][i]];
            }
            double rms = fit.fit(t);
            if (best < 0 || rms < bestRMS) {
                best = k;
                bestRMS = rms;
            }
        }
    }
}
