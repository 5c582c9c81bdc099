package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import beldetia.marvin.paint.internal.fontsettings.VectorGraphicsUtil;
import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.paint.AbstractBondPaint;
import beldetia.marvin.paint.internal.graphicselement.bond.shape.ShapeCalculator;
import beldetia.struc.MolBond;

import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * Base for bond drawings: subclasses supply a shape, and this class fills it with a paint. The end
 * points are read once, in the constructor.
 */
public abstract class AbstractBondRepresentation implements BondRepresentation {
    protected final float BASIC_MITERLIMIT = 10;

    private final MolBond bond;
    private final BondConfigurer configuration;
    private final Point2D[] endPoints;

    private final ShapeCalculator mainShapeCalculator;

    public AbstractBondRepresentation(MolBond bond, BondConfigurer configuration, ShapeCalculator mainShapeCalculator) {
        this.bond = bond;
        this.configuration = configuration;
        // Reads through the getters, so bond and configuration must be assigned above before this
        // line runs.
        this.endPoints = getConfiguration().getEndingPoints(getBond());
        this.mainShapeCalculator = mainShapeCalculator;
    }

    /**
     * @return the shape of the bond, which is filled when painting
     */
    protected abstract Shape createBondShape();

    public final void paint(Graphics2D g) {
        final Shape shape = createBondShape();
        // Draws on a copy so that the paint change does not leak into the caller's graphics; the
        // copy is disposed after filling.
        final Graphics2D g2d = (Graphics2D)g.create();
        final Paint paint = createBondPaint(shape);
        if (paint instanceof LinearGradientPaint && VectorGraphicsUtil.isPDFGraphics(g)) {
            // The PDF writer has no gradients: the two colors are painted as two plain halves.
            final LinearGradientPaint lg = (LinearGradientPaint) paint;
            final Point2D a = lg.getStartPoint();
            final Point2D b = lg.getEndPoint();
            final double mx = (a.getX() + b.getX()) / 2, my = (a.getY() + b.getY()) / 2;
            final double r = shape.getBounds2D().getWidth() + shape.getBounds2D().getHeight() + a.distance(b);
            final double dx = (b.getX() - a.getX()) / a.distance(b) * r, dy = (b.getY() - a.getY()) / a.distance(b) * r;
            final Path2D firstSide = new Path2D.Double();
            firstSide.moveTo(mx - dy, my + dx);
            firstSide.lineTo(mx - dy - dx, my + dx - dy);
            firstSide.lineTo(mx + dy - dx, my - dx - dy);
            firstSide.lineTo(mx + dy, my - dx);
            firstSide.closePath();
            final Graphics2D second = (Graphics2D) g2d.create();
            g2d.clip(firstSide);
            g2d.setPaint(lg.getColors()[0]);
            g2d.fill(shape);
            final Area otherSide = new Area(second.getClip() != null ? second.getClip() : shape.getBounds2D());
            otherSide.subtract(new Area(firstSide));
            second.setClip(otherSide);
            second.setPaint(lg.getColors()[lg.getColors().length - 1]);
            second.fill(shape);
            second.dispose();
        } else {
            g2d.setPaint(paint);
            g2d.fill(shape);
        }
        g2d.dispose();
    }

    protected final Paint createBondPaint(final Shape bondShape) {

        final AbstractBondPaint paint = createPaintInstance();

        // A null from createPaintInstance falls back to the default paint.
        return ((paint != null) ? paint.getPaint(bond, bondShape, configuration) :
                    AbstractBondPaint.createDefaultPaint().getPaint(bond, bondShape, configuration));

    }

    protected ShapeCalculator getMainShapeCalculator() {
        return mainShapeCalculator;
    }


    /**
     * Can be overridden to use a specific paint for the bond.
     *
     * @return the paint to use, or null to use the default paint.
     */
    protected AbstractBondPaint createPaintInstance() {
        return null;
    }

    protected Point2D[] getEndPoints() {
        return endPoints;
    }

    protected MolBond getBond() {
        return bond;
    }

    protected BondConfigurer getConfiguration() {
        return configuration;
    }

    /**
     * Needs at least two end points; the distance runs from the first to the second.
     */
    protected double getLength() {
        return getEndPoints()[0].distance(getEndPoints()[1]);
    }

    /**
     * Rotates a shape to the direction of the bond and moves its origin to the first end point
     * of 'this#getEndPoints'.
     *
     * @param shape the shape to be positioned, laid out along the positive x axis from (0,0)
     *
     * @return the rotated and translated shape, without scaling
     */
    protected Shape positionShape(Shape shape) {
        final Point2D[] endPoints = getEndPoints();
        // Example: end points (0,0) and (0,10) give an angle of pi/2, so a shape laid along +x
        // ends up along +y.
        final double angle = Math.atan2(endPoints[1].getY() - endPoints[0].getY(),
                                        endPoints[1].getX() - endPoints[0].getX());
        final AffineTransform at = new AffineTransform();
        // The translate is applied after the rotation, so the shape turns about (0,0) and is then
        // moved to the first end point.
        at.translate(endPoints[0].getX(), endPoints[0].getY());
        at.rotate(angle);
        return at.createTransformedShape(shape);
    }

}
