package beldetia.marvin.paint.internal.graphicselement.bond;

import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.GraphicalPointCalculator;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.Shades;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolBond;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * The painting context of bonds: scale, line sizes, colors and the screen points of the atoms.
 */
public class BondConfigurer {

    private final double scale;
    private final MolPainterCommon common;
    private final GraphicalPointCalculator gpCalc;
    private final ColorCollection colors;

    public BondConfigurer(double scale, MolPainterCommon common, GraphicalPointCalculator gpCalc,
            FontSettings fontSettings, ColorCollection colors, double minScreenZ, double maxScreenZ) {
        this.scale = scale;
        this.common = common;
        this.gpCalc = gpCalc;
        this.colors = colors;
    }

    /**
     * The screen points of the bond's first and second atom.
     */
    public Point2D[] getEndingPoints(MolBond bond) {
        DPoint3 p1 = bond.getAtom1().getLocation();
        DPoint3 p2 = bond.getAtom2().getLocation();
        gpCalc.calcGP(p1);
        gpCalc.calcGP(p2);
        return new Point2D[] {new Point2D.Double(p1.x, p1.y), new Point2D.Double(p2.x, p2.y)};
    }

    public double getLineThickness() {
        return Math.max(1.0, common.getLineThicknessForScale(scale));
    }

    /** The distance of the lines of a multiple bond, in pixels. */
    public double getSpacing() {
        return common.getBondSpacing() * scale * common.getBondLengthScaleModifier();
    }

    /**
     * The colors of the bond halves: the selection color for a selected bond.
     */
    public Shades getShades(MolBond bond) {
        if (bond.getAtom1().isSelected() && bond.getAtom2().isSelected()) {
            return new Shades(colors.getSelectionColor(), colors.getSelectionColor());
        }
        MDocument doc = bond.getParent() != null ? bond.getParent().getDocument() : null;
        return common.getShades(bond, doc, colors);
    }

    public Color getForeground() {
        return colors.getForeground();
    }
}
