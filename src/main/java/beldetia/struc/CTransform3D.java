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

    // ---- used by the painter ----

    /** The scale factor of the linear part: the length of the transformed x unit vector. */
    public double getScale() {
        return Math.sqrt(m[0][0] * m[0][0] + m[1][0] * m[1][0] + m[2][0] * m[2][0]);
    }

    /** Rescales the linear part to the scale s, keeping its rotation. */
    public void setScale(double s) {
        double f = s / getScale();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                m[i][j] *= f;
            }
        }
    }

    /** Whether the transformation turns points out of the xy plane. */
    public boolean is3d() {
        double e = 1e-9 * Math.max(1, getScale());
        return Math.abs(m[0][2]) > e || Math.abs(m[1][2]) > e || Math.abs(m[2][0]) > e || Math.abs(m[2][1]) > e;
    }

    public void set(CTransform3D t) {
        for (int i = 0; i < 4; i++) {
            System.arraycopy(t.m[i], 0, m[i], 0, 4);
        }
    }

    /** Inverts this affine transformation in place. */
    public void invert() {
        double[][] a = m;
        double det = a[0][0] * (a[1][1] * a[2][2] - a[1][2] * a[2][1]) - a[0][1] * (a[1][0] * a[2][2] - a[1][2] * a[2][0])
                + a[0][2] * (a[1][0] * a[2][1] - a[1][1] * a[2][0]);
        double[][] r = new double[4][4];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                int i1 = (j + 1) % 3, i2 = (j + 2) % 3, j1 = (i + 1) % 3, j2 = (i + 2) % 3;
                r[i][j] = (a[i1][j1] * a[i2][j2] - a[i1][j2] * a[i2][j1]) / det;
            }
        }
        for (int i = 0; i < 3; i++) {
            r[i][3] = -(r[i][0] * a[0][3] + r[i][1] * a[1][3] + r[i][2] * a[2][3]);
        }
        r[3][3] = 1;
        set(r);
    }

    private void set(double[][] r) {
        for (int i = 0; i < 4; i++) {
            System.arraycopy(r[i], 0, m[i], 0, 4);
        }
    }

    /** Sets the linear part to the rotation of Euler angles (z, x, z convention). */
    public void setEuler(double phi, double theta, double psi) {
        double c1 = Math.cos(phi), s1 = Math.sin(phi), c2 = Math.cos(theta), s2 = Math.sin(theta);
        double c3 = Math.cos(psi), s3 = Math.sin(psi);
        setIdentity();
        m[0][0] = c1 * c3 - c2 * s1 * s3;
        m[0][1] = -c1 * s3 - c2 * c3 * s1;
        m[0][2] = s1 * s2;
        m[1][0] = c3 * s1 + c1 * c2 * s3;
        m[1][1] = c1 * c2 * c3 - s1 * s3;
        m[1][2] = -c1 * s2;
        m[2][0] = s2 * s3;
        m[2][1] = c3 * s2;
        m[2][2] = c2;
    }

    /** The Euler angles (z, x, z convention) of the rotation part. */
    public double[] getEuler() {
        double s = getScale();
        double theta = Math.acos(Math.max(-1, Math.min(1, m[2][2] / s)));
        if (Math.abs(Math.sin(theta)) < 1e-9) {
            return new double[] {Math.atan2(m[1][0], m[0][0]), theta, 0};
        }
        return new double[] {Math.atan2(m[0][2], -m[1][2]), theta, Math.atan2(m[2][0], m[2][1])};
    }

    /** Sets this to the rotation by the angle about the axis (x, y, z) through the origin. */
    public void setRotation(double x, double y, double z, double angle) {
        double len = Math.sqrt(x * x + y * y + z * z);
        double ux = x / len, uy = y / len, uz = z / len;
        double c = Math.cos(angle), s = Math.sin(angle), t = 1 - c;
        setIdentity();
        m[0][0] = t * ux * ux + c;
        m[0][1] = t * ux * uy - s * uz;
        m[0][2] = t * ux * uz + s * uy;
        m[1][0] = t * ux * uy + s * uz;
        m[1][1] = t * uy * uy + c;
        m[1][2] = t * uy * uz - s * ux;
        m[2][0] = t * ux * uz - s * uy;
        m[2][1] = t * uy * uz + s * ux;
        m[2][2] = t * uz * uz + c;
    }

    /** Makes the linear part act about the point p instead of the origin. */
    public void setRotationCenter(DPoint3 p) {
        for (int i = 0; i < 3; i++) {
            m[i][3] = (i == 0 ? p.x : i == 1 ? p.y : p.z) - (m[i][0] * p.x + m[i][1] * p.y + m[i][2] * p.z);
        }
    }
}
