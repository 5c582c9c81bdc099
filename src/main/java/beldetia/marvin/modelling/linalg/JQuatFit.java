package beldetia.marvin.modelling.linalg;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;

/**
 * Least-squares superposition of coordinate sets by quaternions (Kearsley's method): both sets
 * are centred, and the smallest eigenvalue of the 4 x 4 quaternion matrix is the sum of the
 * squared deviations after the best rotation.
 */
public class JQuatFit {

    private final double[][] ref;

    /** @param ref the reference coordinates, [atom][x, y, z] */
    public JQuatFit(double[][] ref) {
        this.ref = centred(ref);
    }

    /** The RMSD of the coordinates (atom i matched to reference atom i) after the best fit. */
    public double fit(double[][] c) {
        double[][] t = centred(c);
        double[][] k = new double[4][4];
        for (int i = 0; i < ref.length; i++) {
            double xm = ref[i][0] - t[i][0], ym = ref[i][1] - t[i][1], zm = ref[i][2] - t[i][2];
            double xp = ref[i][0] + t[i][0], yp = ref[i][1] + t[i][1], zp = ref[i][2] + t[i][2];
            k[0][0] += xm * xm + ym * ym + zm * zm;
            k[1][1] += yp * yp + zp * zp + xm * xm;
            k[2][2] += xp * xp + zp * zp + ym * ym;
            k[3][3] += xp * xp + yp * yp + zm * zm;
            k[0][1] += yp * zm - ym * zp;
            k[0][2] += xm * zp - xp * zm;
            k[0][3] += xp * ym - xm * yp;
            k[1][2] += xm * ym - xp * yp;
            k[1][3] += xm * zm - xp * zp;
            k[2][3] += ym * zm - yp * zp;
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < i; j++) {
                k[i][j] = k[j][i];
            }
        }
        double[] ev = new EigenDecomposition(new Array2DRowRealMatrix(k)).getRealEigenvalues();
        double min = ev[0];
        for (double e : ev) {
            min = Math.min(min, e);
        }
        return ref.length == 0 ? 0 : Math.sqrt(Math.max(min, 0) / ref.length);
    }

    private static double[][] centred(double[][] c) {
        double[] m = new double[3];
        for (double[] p : c) {
            for (int j = 0; j < 3; j++) {
                m[j] += p[j] / c.length;
            }
        }
        double[][] r = new double[c.length][3];
        for (int i = 0; i < c.length; i++) {
            for (int j = 0; j < 3; j++) {
                r[i][j] = c[i][j] - m[j];
            }
        }
        return r;
    }
}
