package beldetia.marvin;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Paints a molecule into a rectangle of a graphics context. A facade of MolPainter with its own
 * display settings.
 */
public class MolPrinter {

    private final MolPainterCommon common;
    private final MolPainter painter;
    private Molecule mol;
    private Color background = Color.white;

    public MolPrinter() {
        this(new MolPainterCommon());
    }

    public MolPrinter(Molecule mol) {
        this();
        this.mol = mol;
    }

    /** A printer painting with the given display settings (shared, not copied). */
    public MolPrinter(MolPainterCommon common) {
        this.common = common;
        this.painter = new MolPainter(common);
    }

    public void setMol(Molecule mol) {
        this.mol = mol;
    }

    /** The painter, which keeps the view's rotation. */
    public MolPainter getPainter() {
        return painter;
    }

    public double getScale() {
        return painter.getScale();
    }

    public void setScale(double scale) {
        painter.setScale(scale);
    }

    /**
     * The scale at which the molecule with its labels fits the rectangle.
     */
    public double maxScale(Rectangle r) {
        return maxScale(r.getSize());
    }

    public double maxScale(Dimension d) {
        if (mol == null) {
            return painter.getScale();
        }
        painter.setCentralized(true);
        painter.setScreen(d);
        painter.setBoundsFor(mol);
        return painter.maxScale(d);
    }

    public int getDispopts() {
        return common.getDispopts();
    }

    public void setDispopts(int opts) {
        common.setDispopts(opts);
    }

    public int getDispoptsExt() {
        return common.getDispoptsExt();
    }

    public void setDispoptsExt(int opts) {
        common.setDispoptsExt(opts);
    }

    /**
     * Sets which atoms show their implicit hydrogens: "off", "hetero", "heteroterm" or "all".
     */
    public void setImplicitH(String s) {
        common.setImplicitH(s);
    }

    public String getImplicitH() {
        return common.getImplicitH();
    }

    private static final String[] CARBON_VISIBILITY = {"off", "inChain", "on"};

    /**
     * Sets which carbon atoms show their symbol: "off" (none), "inChain" (those the implicit H
     * setting labels and those in a straight chain) or "on" (all).
     */
    public void setCarbonVisibility(String s) {
        int i = java.util.Arrays.asList(CARBON_VISIBILITY).indexOf(s);
        if (i < 0) {
            throw new IllegalArgumentException("Unknown carbon visibility: " + s);
        }
        common.setDispopts((common.getDispopts() & ~0x30000000) | (i << 28));
    }

    public Color getBackgroundColor() {
        return background;
    }

    public void setBackgroundColor(Color c) {
        background = c;
    }

    /**
     * Paints the molecule at the current scale, centered in the rectangle. The background is
     * left to the caller; labels clear their place in the background color.
     */
    public void paint(Graphics g, Rectangle r) {
        if (mol == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.clipRect(r.x, r.y, r.width, r.height);
        painter.setBackground(background);
        painter.setCentralized(true);
        painter.setCorner(new Point(r.x, r.y));
        painter.setScreen(r.getSize());
        painter.setBoundsFor(mol);
        if (mol.getDocument() != null) {
            painter.paintDocument(g2, mol.getDocument(), null);
        } else if (mol.getGraphUnion() != mol || mol.getSgroupCount() > 0) {
            // R-group molecules, reactions and S-groups are painted through a document, as the
            // painter expects (it holds the reaction arrow and the brackets); the molecule is left
            // without one after
            try {
                painter.paintDocument(g2, new MDocument(mol), null);
            } finally {
                mol.setDocument(null);
            }
        } else {
            painter.paintMolecule(g2, mol);
        }
        g2.dispose();
    }

    // ---- display settings, as the viewer parameters name them ----

    public void setColorScheme(String s) {
        common.setColorScheme(s);
    }

    public void setBondLengthVisible(boolean v) {
        common.setDispoptsBits(0x2000, v);
    }

    public void setRLogicVisible(boolean v) {
        common.setRLogicVisible(v);
    }

    public void setValenceErrorVisible(boolean v) {
        common.setValenceErrorVisible(v);
    }

    /** 0 no R/S labels, 1 those of absolute centres, 2 all (see DispOptConsts.RS_OPTIONS). */
    public void setChiralitySupport(int c) {
        common.setChiralitySupport(c);
    }

    public void setLonePairsVisible(boolean v) {
        common.setLonePairsVisible(v);
    }

    public void setAtomPropertiesVisible(boolean v) {
        common.setAtomPropertiesVisible(v);
    }

    public void setLonePairsAutoCalculated(boolean v) {
        common.setLonePairsAutoCalc(v);
    }

    public void setPeptideDisplay(String s) {
        common.setPeptideDisplay(s);
    }

    public void setLigandOrderVisibility(String s) {
        common.setLigandOrderVisibility(s);
    }

    /** The thickness of bonds as sticks (3D rendering) in Angstroms. */
    public void setStickThickness(double t) {
        stickThickness = t;
    }

    private double stickThickness = 0.1;

    public double getStickThickness() {
        return stickThickness;
    }

    public void setAtomNumberingType(int t) {
        common.setAtomNumberingType(t);
    }

    public void setAtomMappingVisible(boolean v) {
        common.setAtomMappingVisible(v);
    }

    public void setRgroupsVisible(boolean v) {
        common.setDispoptsBits(0x4000000, v);
    }

    /** The size of atom labels in bond lengths. */
    public void setAtomSize(double s) {
        painter.setAtomSize(s);
    }

    public void setWireThickness(double t) {
        common.setWireThickness(t);
    }

    public void setBallRadius(double r) {
        common.setBallRadius(r);
    }

    /** Lone pairs as lines instead of dot pairs: lines are not drawn here, the dots stay. */
    public void setLonePairAsLine(boolean v) {
        lonePairAsLine = v;
    }

    private boolean lonePairAsLine;

    public void setAbsoluteLabelsVisible(boolean v) {
        common.setAbsLabelVisible(v);
    }

    public void setBondSpacing(double s) {
        common.setBondSpacing(s);
    }

    public void setEZLabelsVisible(boolean v) {
        common.setEzVisible(v);
    }

    public void setChargeWithCircle(boolean v) {
        common.setChargeWithCircle(v);
    }
}
