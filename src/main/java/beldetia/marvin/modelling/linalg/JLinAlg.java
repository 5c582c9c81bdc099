package beldetia.marvin.modelling.linalg;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;

import java.util.BitSet;

/**
 * Vector and matrix helpers of the modelling tools. Eigenvalues are computed by commons-math3.
 */
public final class JLinAlg {

    private JLinAlg() {
    }

    /** The smallest component of v (by absolute value when abs is set, returned as it is). */
    public static double VectMinComponent(double[] v, boolean abs) {
        return v[VectMinIndex(v.length, v, 0, abs)];
    }

    /**
     * The index of the smallest of the n components of v from start on (by absolute value when
     * abs is set); the first one wins a tie.
     */
    public static int VectMinIndex(int n, double[] v, int start, boolean abs) {
        int best = start;
        for (int i = start + 1; i < start + n; i++) {
            if ((abs ? Math.abs(v[i]) : v[i]) < (abs ? Math.abs(v[best]) : v[best])) {
                best = i;
            }
        }
        return best;
    }

    /** A vector of doubles. */
    public static class Vector {
        public double[] aVec;

        public Vector(double[] v) {
            aVec = v;
        }
    }

    /**
     * A matrix of doubles. Its type bits: {@link #SQUARE} (rows equal columns) and
     * {@link #SYMMETRIC} (setting element (i, j) also sets (j, i)).
     */
    public static class Matrix {
        public static final int SQUARE = 1;
        public static final int SYMMETRIC = 2;

        private final double[][] a;
        private final BitSet type;
        /** The eigenvalues after reDiagonalize, largest first. */
        public Vector aEVa;

        public Matrix(int rows, int cols, BitSet type) {
            if (type.get(SQUARE) && rows != cols) {
                throw new IllegalArgumentException("A square matrix of " + rows + " x " + cols);
            }
            a = new double[rows][cols];
            this.type = type;
        }

        public void setElement(int i, int j, double v) {
            a[i][j] = v;
            if (type.get(SYMMETRIC)) {
                a[j][i] = v;
            }
        }

        /** Prints the title and the rows to standard error. */
        public void Print(String title) {
            System.err.println(title);
            for (double[] row : a) {
                StringBuilder sb = new StringBuilder();
                for (double d : row) {
                    sb.append(String.format("\t%.6f", d));
                }
                System.err.println(sb);
            }
        }

        /**
         * Computes the eigenvalues (into aEVa) of the matrix with shift added to its diagonal.
         */
        public void reDiagonalize(double shift) {
            Array2DRowRealMatrix m = new Array2DRowRealMatrix(a);
            for (int i = 0; i < a.length; i++) {
                m.addToEntry(i, i, shift);
            }
            aEVa = new Vector(new EigenDecomposition(m).getRealEigenvalues());
        }
    }
}
