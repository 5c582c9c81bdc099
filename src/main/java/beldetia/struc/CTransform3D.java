package beldetia.struc;

import java.io.Serializable;

/**
 * A 3D affine transformation as a 4x4 matrix acting on column vectors.
 */
public class CTransform3D implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Row major 4x4 matrix. */
    protected final double[][] m = new double[4][4];

    /** Creates the identity transformation. */
    public CTransform3D() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                m[i][j] = i == j ? 1 : 0;
            }
        }
    }

    public void setTranslation(double dx, double dy, double dz) {
        m[0][3] = dx;
        m[1][3] = dy;
        m[2][3] = dz;
    }

    public double getMatrixElement(int i, int j) {
        return m[i][j];
    }

    public void setMatrixElement(int i, int j, double v) {
        m[i][j] = v;
    }

    /** Transforms the point in place. */
    public void transform(DPoint3 p) {
        double x = m[0][0] * p.x + m[0][1] * p.y + m[0][2] * p.z + m[0][3];
        double y = m[1][0] * p.x + m[1][1] * p.y + m[1][2] * p.z + m[1][3];
        double z = m[2][0] * p.x + m[2][1] * p.y + m[2][2] * p.z + m[2][3];
        double w = m[3][0] * p.x + m[3][1] * p.y + m[3][2] * p.z + m[3][3];
        if (w != 1 && w != 0) {
            x /= w;
            y /= w;
            z /= w;
        }
        p.set(x, y, z);
    }

    /** Sets this to a * this (a applied after this). */
    public void mul(CTransform3D a) {
        double[][] r = new double[4][4];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                for (int k = 0; k < 4; k++) {
                    r[i][j] += a.m[i][k] * m[k][j];
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            System.arraycopy(r[i], 0, m[i], 0, 4);
        }
    }
}
