/*
 * Builds a bond's paint from the shades of the configuration. It is one color when the shades are
 * uniform or the bond has no length; otherwise it is a gradient that switches sharply from the
 * first atom's color to the second's at the middle.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.paint;

import beldetia.marvin.paint.internal.Shades;
import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * The paint of a bond: one color, or the colors of its two atoms meeting at the middle.
 */
public abstract class AbstractBondPaint {

    /**
     * An anonymous subclass is needed because the class is abstract even though it declares no
     * abstract method.
     */
    public static AbstractBondPaint createDefaultPaint() {
        return new AbstractBondPaint() {
        };
    }

    public Paint getPaint(MolBond bond, Shape bondShape, BondConfigurer configuration) {
        Shades shades = configuration.getShades(bond);
        Point2D[] p = configuration.getEndingPoints(bond);
        // LinearGradientPaint rejects equal start and end points, so a bond of near zero length
        // gets the plain first color.
        if (shades.isUniform() || p[0].distance(p[1]) < 1e-6) {
            return shades.getFirst();
        }
        // Gradient fractions must strictly increase, so 0.5001 stands in for a second 0.5 and
        // gives an almost hard edge.
        return new LinearGradientPaint(p[0], p[1], new float[] {0f, 0.5f, 0.5001f, 1f},
                new Color[] {shades.getFirst(), shades.getFirst(), shades.getSecond(), shades.getSecond()});
    }
}
