package beldetia.marvin.paint.internal;

import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MFont;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The display settings shared by painters: the display option bits, line and font sizes, and
 * the color collections of the backgrounds in use.
 *
 * Display option bits: 0-1 implicit hydrogens (off, hetero, heteroterm, all), 3-5 rendering
 * style, 0x200 graph invariants, 0x2000 bond lengths, 0x10000 E/Z labels, 0x1000000 lone pairs,
 * 0x4000000 R-group definitions, 0x8000000 lone pair auto calculation, 0x30000000 carbon
 * visibility, 0x40000000 label fog. Extended bits: 1 valence errors hidden, 2 atom properties
 * hidden, 8 and up the chirality support; so a copy of both sets of bits takes every setting.
 */
public class MolPainterCommon implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final double DEFAULT_PAINT_SCALE = 28;
    private static final String[] IMPLICIT_H = {"off", "hetero", "heteroterm", "all"};
    private static final int EZ_VISIBLE = 0x10000;
    private static final int LONE_PAIRS_VISIBLE = 0x1000000;
    private static final int RGROUPS_VISIBLE = 0x4000000;
    private static final int LONE_PAIRS_AUTOCALC = 0x8000000;
    /** Carbon visibility "inChain", the default sketch setting. */
    private static final int CARBONS_IN_CHAIN = 0x10000000;
    private static final int VALENCE_ERRORS_HIDDEN = 1;
    private static final int ATOM_PROPERTIES_HIDDEN = 2;
    private static final double DEFAULT_BOND_LENGTH = 1.54;
    private static final Map<Integer, Color> CPK = new HashMap<Integer, Color>();
    private static final Map<String, String> ONE_LETTER = new HashMap<String, String>();

    static {
        int[][] cpk = {{7, 0x3050F8}, {8, 0xFF0D0D}, {9, 0x40C040}, {15, 0xFF8000}, {16, 0xC8A000},
                {17, 0x1FB01F}, {35, 0xA62929}, {53, 0x940094}, {5, 0xE08070}, {14, 0xB09070}};
        for (int[] e : cpk) {
            CPK.put(e[0], new Color(e[1]));
        }
        String[] aa = {"Ala", "A", "Arg", "R", "Asn", "N", "Asp", "D", "Cys", "C", "Gln", "Q", "Glu", "E",
                "Gly", "G", "His", "H", "Ile", "I", "Leu", "L", "Lys", "K", "Met", "M", "Phe", "F", "Pro", "P",
                "Ser", "S", "Thr", "T", "Trp", "W", "Tyr", "Y", "Val", "V"};
        for (int i = 0; i < aa.length; i += 2) {
            ONE_LETTER.put(aa[i], aa[i + 1]);
        }
    }

    /** Scratch array of the painter for label placement weights. */
    public final double[] tmpBondWeights = new double[2];

    private int dispopts = 2 | RGROUPS_VISIBLE | LONE_PAIRS_AUTOCALC | CARBONS_IN_CHAIN;
    private int dispoptsExt;
    private double wireThickness = 0.064;
    private double bondLength = DEFAULT_BOND_LENGTH;
    private double bondSpacing = 0.18;
    private double ballRadius = 0.5;
    private double marginSize = 0.2;
    private int fogFactor = 50;
    private boolean colored = true;
    private boolean chargeWithCircle;
    private boolean absLabelVisible;
    private boolean rLogicVisible;
    private boolean errorVisible = true;
    private boolean ligandErrorVisible = true;
    private boolean atomMappingVisible;
    private int atomNumberingType;
    private transient Map<Color, ColorCollection> colorCollections = new HashMap<Color, ColorCollection>();

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        colorCollections = new HashMap<Color, ColorCollection>();
    }

    public int getDispopts() {
        return dispopts;
    }

    public void setDispopts(int dispopts) {
        this.dispopts = dispopts;
    }

    public int getDispoptsExt() {
        return dispoptsExt;
    }

    public void setDispoptsExt(int dispoptsExt) {
        this.dispoptsExt = dispoptsExt;
    }

    /**
     * Sets which atoms show their implicit hydrogens: "off", "hetero", "heteroterm" or "all".
     */
    public void setImplicitH(String s) {
        int i = Arrays.asList(IMPLICIT_H).indexOf(s);
        if (i < 0) {
            throw new IllegalArgumentException("Unknown implicit H option: " + s);
        }
        dispopts = (dispopts & ~3) | i;
    }

    public String getImplicitH() {
        return IMPLICIT_H[dispopts & 3];
    }

    public RenderingStyle getRenderingStyle() {
        return RenderingStyle.get(dispopts);
    }

    private void setFlag(int bit, boolean on) {
        dispopts = on ? dispopts | bit : dispopts & ~bit;
    }

    public boolean isRgDefinitionVisible() {
        return (dispopts & RGROUPS_VISIBLE) != 0;
    }

    public boolean isEzVisible() {
        return (dispopts & EZ_VISIBLE) != 0;
    }

    public void setEzVisible(boolean v) {
        setFlag(EZ_VISIBLE, v);
    }

    public boolean areLonePairsVisible() {
        return (dispopts & LONE_PAIRS_VISIBLE) != 0;
    }

    public void setLonePairsVisible(boolean v) {
        setFlag(LONE_PAIRS_VISIBLE, v);
    }

    public void setLonePairsAutoCalc(boolean v) {
        setFlag(LONE_PAIRS_AUTOCALC, v);
    }

    public boolean isRLogicVisible() {
        return rLogicVisible;
    }

    public boolean isAbsLabelVisible() {
        return absLabelVisible;
    }

    public boolean isChargeWithCircle() {
        return chargeWithCircle;
    }

    public boolean isValenceErrorVisible() {
        return (dispoptsExt & VALENCE_ERRORS_HIDDEN) == 0;
    }

    public void setValenceErrorVisible(boolean v) {
        dispoptsExt = v ? dispoptsExt & ~VALENCE_ERRORS_HIDDEN : dispoptsExt | VALENCE_ERRORS_HIDDEN;
    }

    public boolean isErrorVisible() {
        return errorVisible;
    }

    public void setErrorVisible(boolean v) {
        errorVisible = v;
    }

    public boolean isValenceErrorVisibleInView() {
        return false;
    }

    public boolean isLigandErrorVisible() {
        return ligandErrorVisible;
    }

    public void setLigandErrorVisible(boolean v) {
        ligandErrorVisible = v;
    }

    private String ligandOrderVisibility = "showOnlyWithDefinition";

    public String getLigandOrderVisibility() {
        return ligandOrderVisibility;
    }

    /** "off", "showOnlyWithDefinition" or "on" (kept interned: the painter compares by identity). */
    public void setLigandOrderVisibility(String s) {
        ligandOrderVisibility = s.intern();
    }

    private boolean valencePropertyVisible;

    /** Whether the valence property of atoms is shown. */
    public void setValencePropertyVisible(boolean v) {
        valencePropertyVisible = v;
    }

    public boolean isValencePropertyVisible() {
        return valencePropertyVisible;
    }

    public boolean isAtomPropertiesVisible() {
        return (dispoptsExt & ATOM_PROPERTIES_HIDDEN) == 0;
    }

    public void setAtomPropertiesVisible(boolean v) {
        dispoptsExt = v ? dispoptsExt & ~ATOM_PROPERTIES_HIDDEN : dispoptsExt | ATOM_PROPERTIES_HIDDEN;
    }

    public boolean isAtomMappingVisible() {
        return atomMappingVisible;
    }

    public int getChiralitySupport() {
        return dispoptsExt >> 8;
    }

    public void setChiralitySupport(int c) {
        dispoptsExt = (dispoptsExt & 0xFF) | c << 8;
    }

    public int getAtomNumberingType() {
        return atomNumberingType;
    }

    public boolean isZeroBasedAtomIndexingEnabled() {
        return false;
    }

    public boolean isAtomSymbolsVisible3D() {
        return true;
    }

    public boolean isMPVisible() {
        return false;
    }

    public boolean areAttachmentPointsVisible() {
        return true;
    }

    /** Bridges between amino acid residues are drawn in colours of their own. */
    public boolean isAminoAcidBondColoringEnabled() {
        return true;
    }

    public boolean isAminoAcidModeOn() {
        return false;
    }

    private boolean oneLetterPeptide;

    public boolean isOneLetterPeptideDisplay() {
        return oneLetterPeptide;
    }

    /** "1-letter" or "3-letter" names of amino acids. */
    public void setPeptideDisplay(String s) {
        oneLetterPeptide = "1-letter".equals(s);
    }

    public String getOneLetterFormatOfPeptide(String threeLetter) {
        String s = ONE_LETTER.get(threeLetter);
        return s != null ? s : threeLetter;
    }

    public boolean getPngTransparency() {
        return false;
    }

    /** All atom sets are shown. */
    public boolean isSetVisible(int setSeq) {
        return true;
    }

    /** All graphical objects of a document are shown. */
    public boolean isVisibleObject(MObject o, MDocument doc) {
        return true;
    }

    public Color getMultipageMarginColor() {
        return Color.lightGray;
    }

    public double getWireThickness() {
        return wireThickness;
    }

    public void setWireThickness(double t) {
        wireThickness = t;
    }

    public double getLineThicknessForScale(double scale) {
        return wireThickness * scale * getBondLengthScaleModifier();
    }

    public double getBondLengthScaleModifier() {
        return DEFAULT_BOND_LENGTH / bondLength;
    }

    public void setBondLength(double bondLength) {
        this.bondLength = bondLength;
    }

    public void setBondSpacing(double s) {
        bondSpacing = s;
    }

    public void setBallRadius(double r) {
        ballRadius = r;
    }

    public void setRLogicVisible(boolean v) {
        rLogicVisible = v;
    }

    public void setAbsLabelVisible(boolean v) {
        absLabelVisible = v;
    }

    public void setChargeWithCircle(boolean v) {
        chargeWithCircle = v;
    }

    public void setAtomMappingVisible(boolean v) {
        atomMappingVisible = v;
    }

    public void setAtomNumberingType(int t) {
        atomNumberingType = t;
    }

    /** "cpk" colours the heteroatoms, "mono" paints all in the foreground. */
    public void setColorScheme(String s) {
        colored = !"mono".equalsIgnoreCase(s);
    }

    /** Sets or clears the display option bits of the mask. */
    public void setDispoptsBits(int mask, boolean on) {
        dispopts = on ? dispopts | mask : dispopts & ~mask;
    }

    public double getBondSpacing() {
        return bondSpacing;
    }

    public double getBallRadius() {
        return ballRadius;
    }

    public int getFogFactor() {
        return fogFactor;
    }

    public double getMarginSize() {
        return marginSize;
    }

    public void setMarginSize(double m) {
        marginSize = m;
    }

    /**
     * Returns the shared color collection of the background, creating it at first use.
     */
    public synchronized ColorCollection reuseColorCollection(Color bg) {
        ColorCollection c = colorCollections.get(bg);
        if (c == null) {
            c = new ColorCollection(bg);
            colorCollections.put(bg, c);
        }
        return c;
    }

    /** The foreground color of drawings on the default (white) background. */
    public Color getForeground() {
        return reuseColorCollection(Color.white).getForeground();
    }

    public synchronized void removeColorCollectionFromMap(ColorCollection c) {
        colorCollections.remove(c.getBackground());
    }

    /**
     * The color of an atom: the color of its atom set in the document when it has one, else the
     * element color of the color scheme, else the foreground.
     */
    public Color getColor(MolAtom a, MDocument doc, ColorCollection colors) {
        if (doc != null && a.getSetSeq() > 0) {
            Color c = doc.getAtomSetColor(a.getSetSeq());
            if (c != null) {
                return c;
            }
        }
        Color c = colored ? CPK.get(a.getAtno()) : null;
        return c != null ? c : colors.getForeground();
    }

    public Shades getShades(MolAtom a, MDocument doc, ColorCollection colors) {
        Color c = getColor(a, doc, colors);
        return new Shades(c, c);
    }

    /**
     * The colors of the halves of a bond: the bond set color for both when the bond is in a
     * colored set, else the colors of the two atoms.
     */
    public Shades getShades(MolBond b, MDocument doc, ColorCollection colors) {
        if (doc != null && b.getSetSeq() > 0) {
            Color c = doc.getBondSetColor(b.getSetSeq());
            if (c != null) {
                return new Shades(c, c);
            }
        }
        return new Shades(getColor(b.getAtom1(), doc, colors), getColor(b.getAtom2(), doc, colors));
    }

    public FontSettings getBaseFontSettings() {
        return getFontSettingsFor(0.55, DEFAULT_PAINT_SCALE, null);
    }

    /**
     * Font settings whose normal font is atomSize Angstroms high at the scale.
     */
    public FontSettings getFontSettingsFor(double atomSize, double scale, Graphics2D g) {
        float size = (float) Math.max(1.0, atomSize * scale);
        return new FontSettings(new Font(Font.SANS_SERIF, Font.PLAIN, 12).deriveFont(size),
                g != null ? g.getFontRenderContext() : null);
    }

    /**
     * The font settings of an atom: the bold or italic font of its atom set when the document
     * gives one, else the painter's own.
     */
    public FontSettings getAtomSetFontSettings(MolAtom a, MDocument doc, double scale, Graphics2D g, FontSettings fs) {
        MFont font = doc != null ? doc.getAtomSetFont(a.getSetSeq()) : null;
        if (font == null || fs == null) {
            return fs;
        }
        int style = (font.isBold() ? Font.BOLD : 0) | (font.isItalic() ? Font.ITALIC : 0);
        return new FontSettings(fs.getFont().deriveFont(style), fs.getFontRenderingContext());
    }

    /**
     * Sorts the first n objects back to front by their screen depth: atoms by their own z, bonds
     * by the middle of their atoms; other objects stay in front.
     */
    public void zsort(final MoleculeGraph umol, final DPoint3[] screenCoords, int n, Object[] objs, CTransform3D t) {
        Arrays.sort(objs, 0, n, new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                return Double.compare(depth(o1), depth(o2));
            }

            private double depth(Object o) {
                if (o instanceof MolAtom) {
                    int i = umol.indexOf((MolAtom) o);
                    return i >= 0 ? screenCoords[i].z : 0;
                } else if (o instanceof MolBond) {
                    MolBond b = (MolBond) o;
                    int i1 = umol.indexOf(b.getAtom1()), i2 = umol.indexOf(b.getAtom2());
                    return i1 >= 0 && i2 >= 0 ? (screenCoords[i1].z + screenCoords[i2].z) / 2 : 0;
                }
                return Double.MAX_VALUE;
            }
        });
    }
}
