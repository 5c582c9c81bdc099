/*
 * Draws a single-or-double bond with the triple-bond layout, but with dashed strokes, half the
 * line spacing and its own paint.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.paint.AbstractBondPaint;
import beldetia.marvin.paint.internal.graphicselement.bond.paint.SingleOrDoubleBondPaint;
import beldetia.struc.MolBond;

import java.awt.BasicStroke;
import java.awt.Stroke;

/**
 * Represents single-or-double bonds
 */
public class SingleOrDoubleBond extends TripleBond {

    public SingleOrDoubleBond(MolBond bond, BondConfigurer configuration) {
        super(bond, configuration);
    }

    /**
     * The bond splits into five equal segments that alternate dash and gap; for example, length 50
     * gives 10-unit dashes starting at 0, 20 and 40.
     */
    private final int DASH_COUNT = 5;

    @Override
    protected Stroke createCentralStroke(double strokeSize) {
        return new BasicStroke((float)strokeSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.1f, calculateDashPattern(), 0f);
    }

    @Override
    protected Stroke createSideStroke(double strokeSize) {
        // A dash phase of one dash length makes the side lines start with a gap, so their dashes
        // at 10 and 30 fill the central line's gaps.
        return new BasicStroke((float)strokeSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.1f, calculateDashPattern(), getDashLength());
    }

    @Override
    protected AbstractBondPaint createPaintInstance() {
        return new SingleOrDoubleBondPaint();
    }

    @Override
    protected double getSpacing() {
        return super.getSpacing() * 0.5;
    }

    /**
     * @return the dash pattern: equal dash and gap lengths
     */
    private float[] calculateDashPattern() {
        return new float[]{getDashLength(), getDashLength()};
    }

    private float getDashLength() {
        return (float)(getLength() / DASH_COUNT);
    }

}
