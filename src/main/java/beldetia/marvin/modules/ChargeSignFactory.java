package beldetia.marvin.modules;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

/**
 * Used to generate charge sign shapes.
 */
public class ChargeSignFactory {
    // Used for modifying the font size before drawing a charge symbol.
    private static final double FONT_SCALE_MODIFIER = 0.666;
    /**
     * Factors applied to the number's width to place the sign to its right. With a number 10 wide,
     * the sign starts at 10 * 1.2 = 12, or at 10 * 1.25 * 1.2 = 15 when circled.
     */
    private static final double CIRCLE_WIDTH_MODIFIER = 1.25;
    private static final double DEFAULT_WIDTH_MODIFIER = 1.2d;

    // constants for the drawing of +/- sign (origin is at the left lower corner of the unit box)
    private static final double SKIP = 0.15;
    private static final double LINE_START = SKIP;
    private static final double LINE_END = 1 - SKIP;

    /**
     * Shapes live in a unit box with x from 0 to 1 and y from -1 to 0 (y is negated). The bars run
     * from 0.15 to 0.85 through the box centre (0.5, -0.5).
     */
    private static final Ellipse2D CIRCLE = new Ellipse2D.Double(0, -1, 1, 1);
    private static final Line2D VERTICAL_LINE = new Line2D.Double(0.5, -LINE_START, 0.5, -LINE_END);
    private static final Line2D HORIZONTAL_LINE = new Line2D.Double(LINE_START, -0.5, LINE_END, -0.5);

    /**
     * The stroke width is in unit-box units and is scaled with the shape; for example, 0.1 becomes
     * about 0.8 at a 12-point font.
     */
    private static final BasicStroke STROKE = new BasicStroke(0.1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

    private final int charge;
    private final Font font;
    private final FontRenderContext context;
    private final boolean isCircled;

    /**
     * It's a convenience method to create a charge sign with the given parameters without explicitly creating a factory.
     * @param charge
     * @param font
     * @param context
     * @param circle if true, a circle is drawn around the sign
     * @return the charge sign area centered at the origin
     */
    public static Area createChargeSign(int charge, Font font, FontRenderContext context, boolean circle) {
        return new ChargeSignFactory(charge, font, context, circle).createChargeShape();
    }

    private ChargeSignFactory(int charge, Font font, FontRenderContext frc, boolean circle) {
        this.charge = charge;
        this.font = font;
        this.context = frc;
        this.isCircled = circle;
    }

    private Area createChargeShape() {
        Area result = new Area();
        // Charge 0 leaves the area empty. For charge +1 or -1 no number is drawn, its width is 0,
        // and the sign sits at x 0.
        if (charge != 0) {
            result.add(createChargeNumberShape());
            double numberWidth = result.getBounds2D().getWidth();
            double correctedWidth = isCircled ? numberWidth * CIRCLE_WIDTH_MODIFIER : numberWidth;
            result.add(createChargeSignShape(correctedWidth * DEFAULT_WIDTH_MODIFIER));
        }
        // The whole shape, number plus sign, is recentered on its bounds so callers can translate
        // it onto a target center.
        return result.createTransformedArea(
                AffineTransform.getTranslateInstance(-result.getBounds2D().getCenterX(),
                        -result.getBounds2D().getCenterY()));
    }

    private Area createChargeNumberShape() {
        int chargeValue = Math.abs(charge);
        // Magnitude 1 is shown by the sign alone. Larger magnitudes draw the digits in the given
        // font; for example, -3 draws "3" followed by a minus.
        if (chargeValue > 1) {
            final GlyphVector glyphs = font.createGlyphVector(context, Integer.toString(chargeValue));
            return new Area(glyphs.getOutline());
        } else {
            return new Area();
        }
    }

    private Area createChargeSignShape(double xTranslate) {
        Area shape = new Area(STROKE.createStrokedShape(HORIZONTAL_LINE));
        // Negative charges get only the horizontal bar.
        if (charge > 0) {
            shape.add(new Area(STROKE.createStrokedShape(VERTICAL_LINE)));
        }
        if (isCircled) {
            shape.add(new Area(STROKE.createStrokedShape(CIRCLE)));
        }
        // The unit box becomes font size * 0.666 wide, e.g. 7.992 at 12 points.
        double scale = font.getSize2D() * FONT_SCALE_MODIFIER;
        AffineTransform transform = AffineTransform.getScaleInstance(scale, scale);
        shape.transform(transform);
        return shape.createTransformedArea(AffineTransform.getTranslateInstance(
                xTranslate, 0));
    }

    /**
     * Creates a '+' sign scaled by the given size and centered at the origin.
     * @param size
     * @return the centered '+' sign area
     */
    public static Area createDefaultChargeSign(double size) {
        // Always a plus, whatever the charge; ChargePositionCalculator uses it as a size reference
        // when a label is missing.
        Area shape = new Area(STROKE.createStrokedShape(HORIZONTAL_LINE));
        shape.add(new Area(STROKE.createStrokedShape(VERTICAL_LINE)));
        double scale = size * FONT_SCALE_MODIFIER;
        AffineTransform transform = AffineTransform.getScaleInstance(scale, scale);
        shape.transform(transform);

        return shape.createTransformedArea(AffineTransform.getTranslateInstance(
                -shape.getBounds2D().getCenterX(), -shape.getBounds2D().getCenterY()));
    }
}
