/*
 * Keeps the scale, atom size, corner, screen size, centring flag and current molecule. Each setter
 * of these reruns updateBounds, which sets the transformation's base scale and offset and caches
 * the screen bounds. Bounds come from a new BoundCalculator on each call, with fonts built lazily
 * from the atom size and scale. getMaxScaleFor and preCalcBounds measure with the transformation
 * as it currently stands, that is, as the last updateBounds left it.
 */
package beldetia.marvin.paint.internal;

import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Places the molecule given by setBoundsFor on the screen: centered in the screen when
 * centralized, else with its bounds' upper left corner at the corner point. Bounds include the
 * labels and the document's graphics.
 */
public class DefaultMoleculeBoundProvder implements MoleculeBoundProvider {

    /** The largest scale that fitting a molecule into a screen may give. */
    public static final double MAX_FIT_SCALE = 3 * MolPainterCommon.DEFAULT_PAINT_SCALE;

    private final MolPainterCommon common;
    private final MolPainterTransformations transformations;
    private final AtomLabeller atomLabeller;
    private final ExtraLabelCalculator extraLabelCalculator;
    private double scale = MolPainterCommon.DEFAULT_PAINT_SCALE;
    private double atomSize = 0.55;
    private FontSettings fontSettings;
    private Point2D corner = new Point2D.Double();
    private Dimension screen;
    private boolean centralized;
    private MoleculeGraph mol;
    private Rectangle2D bounds = new Rectangle2D.Double();

    public DefaultMoleculeBoundProvder(MolPainterCommon common, MolPainterTransformations transformations,
            AtomLabeller atomLabeller, ExtraLabelCalculator extraLabelCalculator) {
        this.common = common;
        this.transformations = transformations;
        this.atomLabeller = atomLabeller;
        this.extraLabelCalculator = extraLabelCalculator;
    }

    public MolPainterCommon getMolPainterCommon() {
        return common;
    }

    public void setScale(double scale) {
        this.scale = scale;
        // The cached fonts depend on scale and atom size, so they are dropped here and fonts()
        // rebuilds them on next use.
        fontSettings = null;
        updateBounds();
    }

    public void setAtomSize(double atomSize) {
        this.atomSize = atomSize;
        fontSettings = null;
        updateBounds();
    }

    /**
     * Unlike the other setters, this one does not recompute the bounds; the given fonts stay until
     * the scale or atom size changes.
     */
    public void setFontSettings(FontSettings fontSettings) {
        this.fontSettings = fontSettings;
    }

    private FontSettings fonts() {
        if (fontSettings == null) {
            fontSettings = common.getFontSettingsFor(atomSize, scale, null);
        }
        return fontSettings;
    }

    public void setCorner(Point2D p) {
        corner = p;
        updateBounds();
    }

    public Point2D getCorner() {
        return corner;
    }

    public void setScreen(Dimension d) {
        screen = d;
        updateBounds();
    }

    public void setCentralized(boolean v) {
        centralized = v;
        updateBounds();
    }

    public void setBoundsFor(MoleculeGraph m, boolean istmpl, boolean inToolbar, boolean calcHighlight) {
        mol = m;
        updateBounds();
    }

    /**
     * Sets the screen offset of the transformation for the current scale, molecule and screen.
     */
    public void updateBounds() {
        double s = scale * common.getBondLengthScaleModifier();
        // With no molecule, only the scale changes and the current offset is kept.
        transformations.setBase(s, transformations.getOffsetX(), transformations.getOffsetY());
        if (mol == null) {
            bounds = new Rectangle2D.Double();
            return;
        }
        // Measuring at zero offset gives bounds relative to the origin, so the offset is the
        // corner minus their corner: corner (10,10) and bounds from (-40,-25) give offset (50,35).
        transformations.setBase(s, 0, 0);
        Rectangle2D b = getBoundsFor(mol);
        double ox = corner.getX() - b.getX();
        double oy = corner.getY() - b.getY();
        if (centralized && screen != null) {
            // Centring adds half of the free space: bounds 200 wide on a 600 wide screen move 200
            // further right.
            ox += (screen.width - b.getWidth()) / 2;
            oy += (screen.height - b.getHeight()) / 2;
        }
        transformations.setBase(s, ox, oy);
        bounds = new Rectangle2D.Double(b.getX() + ox, b.getY() + oy, b.getWidth(), b.getHeight());
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    /**
     * The scale at which the molecule with its labels fits the dimension. Labels grow with the
     * scale, so their share is measured at the current scale and converted to Angstroms.
     */
    public double getMaxScaleFor(Dimension d) {
        // With no atoms there is nothing to fit, so the current scale is kept.
        if (mol == null || mol.getAtomCount() == 0) {
            return scale;
        }
        Rectangle2D b = getBoundsFor(mol);
        double s = transformations.getTransformScale();
        // Dividing by the transform scale gives the size in molecule units: bounds 300 wide at
        // scale 30 are 10 units, so a 600 wide dimension allows 60 before the modifier, capped at
        // MAX_FIT_SCALE.
        double w = b.getWidth() / s, h = b.getHeight() / s;
        double fit = Math.min(d.width / w, d.height / h) / common.getBondLengthScaleModifier();
        return Math.min(fit, MAX_FIT_SCALE);
    }

    /**
     * Returns the smallest and largest atom coordinates: {xmin, ymin, xmax, ymax}.
     */
    public double[] preCalcBounds(MoleculeGraph m, boolean templ, boolean issg) {
        // These start values let the first atom set all four; a graph without atoms returns them
        // unchanged, with each minimum above its maximum.
        double[] r = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        MoleculeGraph g = m.getGraphUnion();
        for (int i = 0; i < g.getAtomCount(); ++i) {
            MolAtom a = g.getAtom(i);
            DPoint3 p = a.getLocation();
            // Only the view transform is applied; no labels or margin are counted.
            transformations.getViewTransform().transform(p);
            r[0] = Math.min(r[0], p.x);
            r[1] = Math.min(r[1], p.y);
            r[2] = Math.max(r[2], p.x);
            r[3] = Math.max(r[3], p.y);
        }
        return r;
    }

    public Rectangle2D getBoundsFor(MoleculeGraph m) {
        BoundCalculationSettings settings = new BoundCalculationSettings();
        // Bounds from here include the document's graphics, whereas getSimpleBoundsFor takes the
        // settings as given.
        settings.setCalcDoc(true);
        return getSimpleBoundsFor(m, settings);
    }

    public Rectangle2D getSimpleBoundsFor(MoleculeGraph m, BoundCalculationSettings settings) {
        return new BoundCalculator(common, settings, atomLabeller, extraLabelCalculator)
                .calcBounds(m, transformations, fonts());
    }

    public Rectangle2D getBoundsWithoutRLogicFor(MoleculeGraph m) {
        BoundCalculationSettings settings = new BoundCalculationSettings();
        settings.setCalcRlogic(false);
        return getSimpleBoundsFor(m, settings);
    }
}
