package beldetia.marvin.paint.internal;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;

import java.awt.geom.AffineTransform;
import java.io.Serializable;

/**
 * The coordinate transformation from molecule coordinates (Angstroms, y up) to the screen
 * (pixels, y down): first the view transform (the user's rotation and zoom), then the base
 * transform (scale, y flip and the screen offset).
 */
public class MolPainterTransformations implements Serializable {

    private static final long serialVersionUID = 1L;
    private final CTransform3D viewTransform = new CTransform3D();
    private final CTransform3D invViewTransform = new CTransform3D();
    private double baseScale = 1;
    private double offsetX;
    private double offsetY;

    /**
     * Sets the base transform: s pixels per Angstrom, and the screen position of the origin.
     */
    public void setBase(double s, double ox, double oy) {
        baseScale = s;
        offsetX = ox;
        offsetY = oy;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public double getBaseScale() {
        return baseScale;
    }

    public CTransform3D getViewTransform() {
        return viewTransform;
    }

    public CTransform3D getInvViewTransform() {
        return invViewTransform;
    }

    /** Applies the view transform alone. */
    public void viewTransform(DPoint3 p) {
        viewTransform.transform(p);
    }

    public void transform(DPoint3 p) {
        viewTransform.transform(p);
        p.set(baseScale * p.x + offsetX, -baseScale * p.y + offsetY, baseScale * p.z);
    }

    public void invTransform(DPoint3 p) {
        p.set((p.x - offsetX) / baseScale, -(p.y - offsetY) / baseScale, p.z / baseScale);
        invViewTransform.transform(p);
    }

    /**
     * Returns the whole transformation as one matrix.
     */
    public CTransform3D getTransformMatrix() {
        CTransform3D t = new CTransform3D();
        t.set(viewTransform);
        CTransform3D base = new CTransform3D();
        base.setMatrixElement(0, 0, baseScale);
        base.setMatrixElement(1, 1, -baseScale);
        base.setMatrixElement(2, 2, baseScale);
        base.setTranslation(offsetX, offsetY, 0);
        t.mul(base);
        return t;
    }

    /** Pixels per Angstrom of the whole transformation. */
    public double getTransformScale() {
        return baseScale * viewTransform.getScale();
    }

    /**
     * The 2D part of the whole transformation.
     */
    public AffineTransform getAffineTransform() {
        CTransform3D t = getTransformMatrix();
        return new AffineTransform(t.getMatrixElement(0, 0), t.getMatrixElement(1, 0), t.getMatrixElement(0, 1),
                t.getMatrixElement(1, 1), t.getMatrixElement(0, 3), t.getMatrixElement(1, 3));
    }

    public void setViewTransformIdentity() {
        viewTransform.setIdentity();
        invViewTransform.setIdentity();
    }

    public void updateViewTransform(CTransform3D t) {
        viewTransform.set(t);
        invViewTransform.set(t);
        invViewTransform.invert();
    }

    public void rescaleViewTransform(double c) {
        viewTransform.setScale(viewTransform.getScale() / c);
        invViewTransform.set(viewTransform);
        invViewTransform.invert();
    }
}
