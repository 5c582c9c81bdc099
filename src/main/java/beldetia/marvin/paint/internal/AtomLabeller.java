/*
 * Builds the text painted next to each atom and decides which parts of it to show. The visibility
 * methods combine display options from the shared painter settings into a bitmask of symbol, label
 * and hydrogen flags. createTheActuallyPaintedLabel uses that mask to build the symbol and then
 * appends a chirality suffix. The symbol comes from, in order, a formatted-label property, an
 * S-group name or a generated symbol. getExtraLabels joins the output of the AtomLabelProp list
 * that reset builds, and setMol passes the current molecule to each entry of that list.
 */
package beldetia.marvin.paint.internal;

import beldetia.common.util.tex.AbstractTeXDocument;
import beldetia.common.util.tex.shorttex.ShortTeXDocument;
import beldetia.common.util.tex.simpletex.SimpleTeXTokenExchanger;
import beldetia.marvin.modules.AtomGrinvLabeller;
import beldetia.marvin.modules.AtomIndexLabeller;
import beldetia.marvin.modules.ChargePainter;
import beldetia.marvin.paint.NonVisiblePropertyKey;
import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.texgraphics.LabelPosition;
import beldetia.struc.AtomProperty;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MFont;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.util.atomutil.AtomLabelDirection;
import beldetia.struc.util.atomutil.AtomSymbol;

import java.util.LinkedList;
import java.util.List;

/**
 * Creates the appropriate text to paint for each atom extracted from atom props
 */
public class AtomLabeller {

    /**
     * when set, the symbol is visible
     */
    public static final int SYMBOL_VISIBLE = 0x1;
    /**
     * when set, the annotation is visible
     */
    public static final int LABEL_VISIBLE = 0x2;
    /**
     * when set, hydrogens are visible
     */
    public static final int H_VISIBLE = 0x4;

    /** List of registered {@link AtomLabelProp} */
    private List<AtomLabelProp> atomLabellers;
    /**
     * Shared painter settings; every visibility rule and the labeller list read their display
     * options and flags from here.
     */
    private final MolPainterCommon painterCommon;

    /**
     * Reconstructs the atom label text using the label visibility and atom symbol.
     *
     * @param atom The atom we would like to paint the label
     * @param transformations The transformation for painting the atom
     * @return The atom symbol
     */
    public String createTheActuallyPaintedLabel(MolAtom atom, CTransform3D transformations) {
        //getting the visibility properties
        int labelit = getLabelVisibility(atom);
        // Hydrogen counts are folded into the symbol only when the visibility mask allows it,
        // which for this overload also covers the wireframe and carbon overrides.
        boolean hydrit = (labelit & H_VISIBLE) != 0;
        StringBuilder sb = new StringBuilder();
        //reconstructing the symbol bottom up
        if ((labelit & SYMBOL_VISIBLE) != 0) {
            int aamap = atom.getAtomMap();
            int atno = atom.getAtno();
            // These two atom numbers get a mapping label instead of an element symbol: "Unmap" for
            // map 0, otherwise "Map:" plus the escaped map number, for example "Map:5".
            if (atno == 209 || atno == 210) {
                sb.append(aamap == 0 ? "Unmap" : "Map:" + AbstractTeXDocument.escape(Integer.toString(aamap)));
            } else {
                String s = getAtomSymbol(atom, hydrit, transformations);
                s = fixPeptideSymbol(s, atom, painterCommon);
                sb.append(s);
                // In styles above STICKS, an unselected atom whose final symbol is exactly "H"
                // gets an empty symbol; a selected one keeps it.
                if (!RenderingStyle.get(painterCommon.getDispopts()).lessOrEquals(RenderingStyle.STICKS)
                        && s.equals("H") && !atom.isSelected()) {
                    sb.setLength(0);
                }
            }
        }
        // The chirality suffix is appended even when the symbol bit is off, so a hidden-symbol
        // stereocentre can still show, for example, "\italic{(R)}".
        sb.append(appendFormattedChiralityLabelBasedOnOption(atom, painterCommon.getChiralitySupport()));
        return sb.toString();
    }

    /**
     * Return the align of the label.
     * @param atom The atom
     * @param transformations The transformation for painting the atom
     * @return The align of the label
     */
    public LabelPosition getLabelPosition(MolAtom atom, CTransform3D transformations) {
        Object align = atom.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_LABEL_ALIGNMENT.toString());
        if (align != null) {
            // A stored alignment property wins over the geometry; its text must match a
            // LabelPosition constant name, or valueOf throws IllegalArgumentException.
            return LabelPosition.valueOf(align.toString());
        } else if (!sgroupAtomWithMoreThanOneBond(atom)) {
            // Direction codes 0 and 2 map to RIGHT and 1 and 3 to LEFT; any other code, and any
            // S-group atom with more than one bond, falls through to CENTER.
            int dir = AtomLabelDirection.calculate(atom, transformations, atom.getNonQueryImplicitHcount());
            if (dir == 2 || dir == 0) {  //balra igazitas
                return LabelPosition.RIGHT;
            } else if (dir == 3 || dir == 1) { //jobbra igazitas
                return LabelPosition.LEFT;
            }
        }
        return LabelPosition.CENTER;
    }

    private boolean sgroupAtomWithMoreThanOneBond(MolAtom atom) {
        return atom.getBondCount() > 1 && atom instanceof SgroupAtom;
    }

    public AtomLabeller(MolPainterCommon common) {
        this.painterCommon = common;
        // The labeller list is built at once, so getExtraLabels and isLabelVisible can run before
        // any explicit reset.
        reset();
    }

    /**
     * Rebuilds the labeller list from the current settings, so it must be called again after those
     * settings change; the new labellers have not yet received a molecule, which setMol supplies.
     */
    public synchronized void reset() {
        int dispopts = painterCommon.getDispopts();

        // Insertion order here is the order in which getExtraLabels concatenates the label
        // fragments.
        atomLabellers = new LinkedList<>();
        if (painterCommon.isAtomMappingVisible()) {
            atomLabellers.add(new AtomMapLabeller());
        }
        if (painterCommon.getAtomNumberingType() > 0) {
            AtomIndexLabeller indexLabeller = new AtomIndexLabeller();
            if (painterCommon.isZeroBasedAtomIndexingEnabled()) {
                // Only the zero-based case sets an offset here; otherwise the index labeller keeps
                // its own default offset.
                indexLabeller.setIndexOffset(0);
            }
            indexLabeller.setNumberingType(painterCommon.getAtomNumberingType());
            atomLabellers.add(indexLabeller);
        }
        // The grinv labeller is added only when this display-option bit is set.
        if ((dispopts & 0x200) != 0) {
            atomLabellers.add(new AtomGrinvLabeller());
        }
        atomLabellers.add(new AtomExtraLabelLabeller());
        atomLabellers.add(new AtomStereoGroupLabeller());

        AtomQueryLabeller queryLabeller = new AtomQueryLabeller();
        queryLabeller.setCommon(painterCommon);
        atomLabellers.add(queryLabeller);

        atomLabellers.add(new AtomLinkNodeLabeller());
        if (painterCommon.isAtomPropertiesVisible()) {
            atomLabellers.add(new AtomPropertyLabeller());
        }
    }

    public synchronized void setMol(MoleculeGraph mol) {
        for (AtomLabelProp atomLabelProp : atomLabellers) {
            atomLabelProp.setMol(mol);
        }
    }

    /**
     * Returns the extra labels (specified as atom properties) of the specified
     * atom.
     */
    public synchronized String getExtraLabels(MolAtom atom, int atomIndex) {
        StringBuilder labBuf = new StringBuilder();
        for (AtomLabelProp atomLabelProp : atomLabellers) {
            if (atomLabelProp.isVisible(atom)) {
                // Each visible labeller writes its own fragment and separator into the shared
                // buffer.
                atomLabelProp.appendLabel(labBuf, atom, atomIndex);
            }
        }
        
        // truncate trailing ',' or ';'
        int length = labBuf.length();
        // Only one trailing separator is removed; for example a buffer "1,R;" becomes "1,R" and is
        // returned as "\{1,R}".
        if (length > 0 && (labBuf.charAt(length - 1) == ',' || labBuf.charAt(length - 1) == ';')) {
            labBuf.deleteCharAt(length - 1);
        }
 
        if (labBuf.length() > 0) {
            return "\\{" + labBuf.toString() + "}";
        } else {
            // No visible labeller output yields an empty string rather than empty braces.
            return "";
        }
    }

    /**
     * Returns a bitmask which describes the visibility of the label of the
     * specified atom.
     */
    public int getLabelVisibility(MolAtom atom, int nb, int dim) {
        int ret = 0;
        RenderingStyle style = RenderingStyle.get(painterCommon.getDispopts());
        // Implicit and explicit hydrogens are summed, so the H flag can be set for either kind.
        int hcount = atom.getImplicitHcount() + atom.getExplicitHcount();
        boolean hydrit = false;

        // Hydrogens are shown only in STICKS or lower styles, and only when isHvisible agrees and
        // at least one hydrogen exists.
        if (style.lessOrEquals(RenderingStyle.STICKS)) {
            hydrit = isHvisible(atom) && hcount != 0;
            if (hydrit) {
                ret |= H_VISIBLE;
            }
        }
        int atno = atom.getAtno();
        // Valence errors force the symbol either when both error-display flags are on or when the
        // in-view flag alone is on.
        boolean valenceerr = ((painterCommon.isValenceErrorVisible() && painterCommon.isErrorVisible())
                || painterCommon.isValenceErrorVisibleInView()) && atom.hasValenceError();
        //Symbol is visible if: atom is not carbon
        if ((dim != 3 || painterCommon.isAtomSymbolsVisible3D())
                && ((atno != 6 && atno != 0) || nb == 0
                 || (atom.getCharge() != 0 && ChargePainter.isChargeVisible(atom))
                 || (hydrit && atom.getImplicitHcount() != 0) || atom.isSelected() || valenceerr
                 || atom.getAliasstr() != null || atom.getMassno() != 0)
                || !AtomProperty.Radical.NO_RADICAL.equals(atom.getRadicalValue())) {
            // The radical test is outside the 3D guard, so a radical atom shows its symbol even
            // when 3D symbols are off; for example a plain carbon with two bonds stays hidden,
            // while any nitrogen, or any atom with nb 0, is shown.
            ret |= SYMBOL_VISIBLE;
        }

        if (isLabelVisible(atom)) {
            ret |= LABEL_VISIBLE;
        }
        return ret;
    }

    private synchronized boolean isLabelVisible(MolAtom atom) {
        for (AtomLabelProp atomLabelProp : atomLabellers) {
            if (atomLabelProp.isVisible(atom)) {
                return true;
            }
        }
        // Even with no visible labeller, a non-empty query label, an extra label or a repetition
        // count other than 1 makes the label visible.
        return (!atom.getQueryLabel().equals("") || atom.getExtraLabel() != null || atom.getMaxRepetitions() != 1);
    }

    public boolean isHvisible(MolAtom atom) {
        int atno = atom.getAtno();
        // n counts bonds not attributed to explicit hydrogens, so a terminal heavy atom has n at
        // most 1.
        int n = atom.getBondCount() - atom.getExplicitHcount();
        // The low two display-option bits select the hydrogen mode: 3 shows hydrogens on every
        // atom, 1 or higher on heteroatoms and on charged, radical, isotope-labelled or selected
        // atoms, and 2 also on atoms with n at most 1, such as a chain-end carbon.
        int h = painterCommon.getDispopts() & 3;
        return h == 3
                || (h >= 1 && (atno != 6 || atom.getCharge() != 0 || !AtomProperty.Radical.NO_RADICAL.equals(atom.getRadicalValue()) 
                    || atom.getMassno() != 0 || atom.isSelected()))
                || (h == 2 && n <= 1);
    }

    /**
     * Returns the atom symbol of the specified atom.
     */
    public static String getAtomSymbol(MolAtom atom, boolean hydrit, CTransform3D pretrf) {
        int opts = 0;
        if (hydrit) {
            // Option bit 2 asks AtomSymbol.generate to include hydrogens; bit 8 is always passed.
            opts |= 2;
        }
        opts |= 8;
        
        String s = findBestPaintableAtomSymbol(atom, pretrf, opts);
        // Non-S-group symbols are converted to simple TeX here, and S-group symbols in the SGROUP
        // branch below, so each symbol is converted exactly once.
        s = convertToSimpleTextIfNotSgroup(atom, s);

        if (atom.getAtno() == 133) {
            // For this atom number every asterisk is replaced by the Unicode asterisk operator.
            s = s.replaceAll("\\*", "\u2217");
        }

        int atno = atom.getAtno();
        if (atno == MolAtom.PSEUDO) {
            s = "\\italic{" + s + "}";
        } else if (atno == SgroupAtom.SGROUP) {
            s = ShortTeXDocument.replaceTokens(new SimpleTeXTokenExchanger(), s);
        } else if (atno == 137 && atom.getBondCount() == 0 && atom.getCharge() == 0) {
            // An unbonded, uncharged atom with this number gets a trailing asterisk operator.
            s = s.concat("\u2217");
        } else if (atno == MolAtom.ATTACHMENT && atom.getBondCount() > 0) {
            // A bonded attachment point gets no symbol text.
            s = "";
        }
        // Tabs are stripped last so that no branch above can leave one in the painted text.
        s = s.replaceAll("\t", "");
        return s;
    }

    static String fixPeptideSymbol(String s, MolAtom atom, MolPainterCommon common) {
        if (atom instanceof SgroupAtom && isAminoAcidSgrooup((SgroupAtom) atom) && common.isOneLetterPeptideDisplay()) {
            // With one-letter peptide display on, amino-acid S-group atoms show the one-letter
            // code in bold italic.
            return "\\bold{\\italic{" + common.getOneLetterFormatOfPeptide(s) + "}}";
        }
        return s;
    }

    private static boolean isAminoAcidSgrooup(SgroupAtom atom) {
        return atom.getSgroup() instanceof AminoAcidSgroup;
    }

    /**
     * Returns a bitmask which describes the visibility of the label of the
     * specified atom.
     */
    public int getLabelVisibility(MolAtom atom) {
        MoleculeGraph mol = getParentMolecule(atom);
        // Starts from the base mask, then applies the wireframe straight-chain rule and the carbon
        // and attachment overrides below.
        int ret = getLabelVisibility(atom, atom.getBondCount(), mol.getDim());
        RenderingStyle style = RenderingStyle.get(painterCommon.getDispopts());
        // The straight-chain rule applies only in 2D wireframe to atoms whose symbol is hidden and
        // which have exactly two bonds of the same type.
        if (style.equals(RenderingStyle.WIREFRAME) && (ret & SYMBOL_VISIBLE) == 0 && atom.getBondCount() == 2 && atom.getBond(0).getType() == atom.getBond(1).getType()
                && mol.getDim() == 2) {
            MolBond b1 = atom.getBond(0);
            MolBond b2 = atom.getBond(1);
            MolAtom a1 = b1.getOtherAtom(atom);
            MolAtom a2 = b2.getOtherAtom(atom);
            int index1 = mol.indexOf(a1);
            int index2 = mol.indexOf(a2);
            
            DPoint3 p = new DPoint3(atom.getLocation()), p1, p2;
            
            // Both neighbours must be found in the molecule; otherwise the base mask is kept.
            if (index1 >= 0 && index2 >= 0) {
                p1 = new DPoint3(a1.getLocation());
                p2 = new DPoint3(a2.getLocation());
                
                double dx1 = p1.x - p.x;
                double dy1 = p1.y - p.y;
                double dx2 = p2.x - p.x;
                double dy2 = p2.y - p.y;
                double c = dx1 * dx2 + dy1 * dy2;
                // a negative dot product means the two bonds point in roughly opposite directions
                if (c < 0.0) {
                    // This turns c into the squared cosine of the bond angle; for neighbours at
                    // offsets (1,0) and (-1,0.1), c = -1 becomes 1/1.01, about 0.990.
                    c *= c / (dx1 * dx1 + dy1 * dy1) / (dx2 * dx2 + dy2 * dy2);
                    // is the angle close to 180 degrees?
                    if (c > 0.98) {
                        // A squared cosine above 0.98 means the angle is within about 8 degrees of
                        // 180, so the otherwise invisible atom gets its symbol and, when any
                        // hydrogen mode is on, its hydrogens.
                        ret |= SYMBOL_VISIBLE;
                        int h = atom.getImplicitHcount() + atom.getExplicitHcount();

                        int dispopts = painterCommon.getDispopts();
                        if (h != 0 && (dispopts & 3) != 0) {
                            ret |= H_VISIBLE;
                        }
                    }
                }
            }
        }
        //don't paint carbon atoms by default (if explicitly set) 
        if (atom.getAtno() == 6 && atom.getBondCount() != 0) {
            // For bonded carbon these two display-option bits override everything above: value 0
            // hides the symbol unless the atom is selected, 0x20000000 forces it, and other values
            // keep the computed mask.
            int f = painterCommon.getDispopts() & 0x30000000;
            if (f == 0 && !atom.isSelected()) {
                ret &= ~SYMBOL_VISIBLE;
            } else if (f == 0x20000000) {
                ret |= SYMBOL_VISIBLE;
            }
        } else if (atom.getAtno() == MolAtom.ATTACHMENT && atom.getBondCount() > 0) {
            // Bonded attachment points never show a symbol, matching the empty text from
            // getAtomSymbol.
            ret &= ~SYMBOL_VISIBLE;
        }
        return ret;
    }

    protected static String convertToSimpleTextIfNotSgroup(MolAtom atom, String s) {
        String text = s;
        if (atom.getAtno() != SgroupAtom.SGROUP) {
            text = ShortTeXDocument.replaceTokens(new SimpleTeXTokenExchanger(), text);
        }
        return text;
    }

    protected static String findBestPaintableAtomSymbol(MolAtom atom, CTransform3D pretrf, int opts) {
        String s = getFormattedLabel(atom, pretrf);
        // When no formatted label property is present, S-group atoms use their directional name.
        if (s == null) {
            s = getSgroupAtomLabel(atom, pretrf);
        }
        if (s == null) { //last try
            // Any atom still without text, including an S-group atom whose direction is not 0 to
            // 3, gets a generated symbol.
            s = generateNormalLabel(atom, pretrf, opts);
        }
        return s;
    }

    private static String getSgroupAtomLabel(MolAtom atom, CTransform3D pretrf) {
        String s = null;
        if (atom instanceof SgroupAtom) {
            int labelDirecton = AtomLabelDirection.calculate(atom, pretrf, 0);
            // Directions 0 and 2 use the right-hand name and 1 and 3 the left-hand name; other
            // directions leave the result null.
            switch (labelDirecton) {
                case 0:
                case 2:
                    s = (((SgroupAtom) atom).getRightName());
                    break;
                case 1:
                case 3:
                    s = (((SgroupAtom) atom).getLeftName());
                    break;
            }
        }
        return s;
    }

    private static String generateNormalLabel(MolAtom atom, CTransform3D pretrf, int opts) {
        String s;
        s = AtomSymbol.generate(atom, opts, atom.getFlags(), pretrf);
        s = appendAtomSetFormatting(atom, s); //italic and bold for atomsets
        return s;
    }

    private static String appendAtomSetFormatting(MolAtom atom, String symbol) {
        String s = symbol;
        // Atoms outside a document get no atom-set font formatting.
        MDocument doc = MDocumentUtil.getDocumentOfAtom(atom);
        if (doc != null) {
            MFont font = doc.getAtomSetFont(atom.getSetSeq());
            s = appendFormattingFromFont(s, font);
        }
        return s;
    }

    private static String appendFormattingFromFont(String symbol, MFont font) {
        String s = symbol;
        if (font != null) {
            if (font.isItalic()) {
                s = "\\i{" + s + "}";
            }
            if (font.isBold()) {
                // Bold is applied after italic, so a bold italic font gives "\b{\i{X}}".
                s = "\\b{" + s + "}";
            }
        }
        return s;
    }

    private static String getFormattedLabel(MolAtom atom, CTransform3D pretrf) {
        String s = (String) atom.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LABEL.toString());
        // A right-label property overrides the general formatted label when the direction is 0,
        // and a left-label property when it is 1.
        if (AtomLabelDirection.calculate(atom, pretrf, 0) == 0
                && atom.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_RIGHT_LABEL.toString()) != null) {
            s = (String) atom.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_RIGHT_LABEL.toString());
        }
        if (AtomLabelDirection.calculate(atom, pretrf, 0) == 1
                && atom.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LEFT_LABEL.toString()) != null) {
            s = (String) atom.getProperty(NonVisiblePropertyKey.GRAPHICAL_PROPERTY_FORMATTED_LEFT_LABEL.toString());
        }
        return s;
    }

    static String appendFormattedChiralityLabelBasedOnOption(MolAtom atom, int chiralitySupport) {
        String s = generateChiralityStringBasedOnOption(atom, chiralitySupport);
        if (s.isEmpty()) {
            return "";
        } else {
            return "\\italic{(" + s + ")}";
        }
    }

    static String generateChiralityStringBasedOnOption(MolAtom atom, int chiralitySupport) {
        MoleculeGraph mg = getParentMolecule(atom);
        String s = "";
        if (showStereo(atom, chiralitySupport)) {
            int rs = mg.getChirality(mg.indexOf(atom));
            String unspec = (rs & 4) == 4 ? "?" : "";

            // Checks run in order and the first match wins; bits 0x8 and 0x10 together give "R/S",
            // and bit 4 adds "?" after the first letter, so 0x8|4 gives "R?".
            if ((rs & 0x18) == 0x18) {
                s = "R" + unspec + "/S";
            } else if ((rs & 0x8) == 0x8) {
                s = "R" + unspec;
            } else if ((rs & 0x10) == 0x10) {
                s = "S" + unspec;
            } else if ((rs & 0x20) == 0x20) {
                s = "r" + unspec;
            } else if ((rs & 0x40) == 0x40) {
                s = "s" + unspec;
            } else if ((rs & 0x100) == 0x100) {
                s = "M" + unspec;
            } else if ((rs & 0x80) == 0x80) {
                s = "P" + unspec;
            } else if ((rs & 0x18) == 0x18) {
                s = "R" + unspec + "\\S";
            } else if ((rs & 3) == 3 && chiralitySupport == 3) {
                // Bits 1 and 2 both set give a bare "?" only when chirality support is 3.
                s = "?";
            } else {
                s = "";
            }
        }
        return s;
    }

    private static MoleculeGraph getParentMolecule(MolAtom atom) {
        MoleculeGraph mg = atom.getParent();
        if (mg == null && atom instanceof SgroupAtom) {
            // An S-group atom without its own parent falls back to the parent molecule of its
            // S-group.
            mg = ((SgroupAtom) atom).getSgroup().getParentMolecule();
        }
        return mg;
    }

    private static boolean showStereo(MolAtom atom, int chiralitySupport) {
        // Absolute-stereo atoms have level 0 and others level 1, so support 0 shows nothing, 1
        // shows only absolute centres, and 2 or more shows all of them.
        return getAtomStereoLevel(atom) < chiralitySupport;
    }

    private static int getAtomStereoLevel(MolAtom atom) {
        MoleculeGraph mg = getParentMolecule(atom);
        if (mg.isAbsStereo() || atom.getStereoGroupType() == MolAtom.STGRP_ABS) {
            return 0;
        }
        return 1;
    }    
}
