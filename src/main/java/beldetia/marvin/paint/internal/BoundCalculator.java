package beldetia.marvin.paint.internal;

import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.util.aminoacid.AminoAcidBondHelper;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.sgroup.SgroupAtom;

import java.awt.geom.Rectangle2D;

/**
 * Calculates the screen bounds of a molecule graph: the bounds of every atom with its labels
 * and charge, the document's graphics where the settings ask for them, and a margin around them.
 */
public class BoundCalculator {

    private final MolPainterCommon common;
    private final BoundCalculationSettings settings;
    private final AtomLabeller atomLabeller;
    private final ExtraLabelCalculator extraLabelCalculator;

    public BoundCalculator(MolPainterCommon common, BoundCalculationSettings settings, AtomLabeller atomLabeller,
            ExtraLabelCalculator extraLabelCalculator) {
        this.common = common;
        this.settings = settings;
        this.atomLabeller = atomLabeller;
        this.extraLabelCalculator = extraLabelCalculator;
    }

    /**
     * Returns the bounds, or an empty rectangle at the origin for a graph without atoms. Unless
     * R-group definitions are shown, only the root of an R-group molecule counts.
     */
    public Rectangle2D calcBounds(MoleculeGraph molg, MolPainterTransformations transformations, FontSettings fontSettings) {
        MoleculeGraph g = molg instanceof RgMoleculeGraphIface && !common.isRgDefinitionVisible()
                ? ((RgMoleculeGraphIface) molg).getRootG() : molg.getGraphUnion();
        Rectangle2D r = null;
        for (int i = 0; i < g.getAtomCount(); ++i) {
            MolAtom a = g.getAtom(i);
            Rectangle2D b = new AtomBoundCalculator(a, g, transformations, fontSettings, common, atomLabeller,
                    extraLabelCalculator, settings.isTemplate()).getBounds();
            if (r == null) {
                r = b;
            } else {
                r.add(b);
            }
            // the bonds the painter draws at the attach bits of an R-group member atom
            int n = MolPainter.paintsAttachBits(a) ? Integer.bitCount(a.getAttach()) : 0;
            for (int k = 0; k < n; k++) {
                double phi = MolPainter.getFreeAngle(a) + (k - (n - 1) / 2.0) * MolPainter.ATTACH_SPREAD;
                double d = 1.5 + 1.8 * fontSettings.getFont().getSize2D() / transformations.getTransformScale();
                DPoint3 p = new DPoint3(a.getX() + d * Math.cos(phi), a.getY() + d * Math.sin(phi), a.getZ());
                transformations.transform(p);
                r.add(p.x, p.y);
            }
        }
        // the lines that the painter draws instead of the bonds between amino-acid groups
        AminoAcidBondHelper aa = g instanceof Molecule && r != null
                ? new AminoAcidBondHelper((Molecule) g, common, transformations.getTransformMatrix()) : null;
        for (int i = 0; aa != null && i < g.getBondCount(); ++i) {
            MolBond b = g.getBond(i);
            if (b.getAtom1() instanceof SgroupAtom && b.getAtom2() instanceof SgroupAtom && !b.isBold()
                    && (b.getFlags() & 0x3f0) <= 0) {
                aa.registerAminoAcidBond((SgroupAtom) b.getAtom1(), (SgroupAtom) b.getAtom2(), b);
            }
        }
        for (int i = 0; aa != null && i < aa.getBonds().size(); ++i) {
            DPoint3[] points = aa.getBonds().get(i).getPoints();
            for (int k = 0; g.indexOf(aa.getBonds().getMolBond(i)) >= 0 && k < points.length; ++k) {
                DPoint3 p = new DPoint3(points[k]);
                transformations.transform(p);
                r.add(p.x, p.y);
            }
        }
        // the document's graphics (arrows, brackets, boxes, texts)
        MDocument doc = settings.isCalcDoc() && r != null ? molg.getDocument() : null;
        for (int i = 0; doc != null && i < doc.getObjectCount(); ++i) {
            for (int k = 0; k < doc.getObject(i).getPointCount(); ++k) {
                DPoint3 p = doc.getObject(i).getPoint(k).getLocation();
                transformations.transform(p);
                r.add(p.x, p.y);
            }
        }
        if (r == null) {
            return new Rectangle2D.Double();
        }
        double m = common.getMarginSize() * transformations.getTransformScale();
        r.setRect(r.getX() - m, r.getY() - m, r.getWidth() + 2 * m, r.getHeight() + 2 * m);
        return r;
    }
}
