/*
 * Collects and paints the connections between amino-acid superatoms. It keeps them in an
 * AminoAcidBondContainer stored in the molecule's document under BOND_LIST, so helpers built on
 * the same document reuse one registry. registerAminoAcidBond orders the two ends by x and uses
 * the chains to classify the bond as cyclic, inline bridge or crossline bridge, or to reject it.
 * It then gives crossline bridges distinct colors and calls adjustBridges, which stacks
 * overlapping inline bridges on separate levels. paint draws each registered entry as a bent line,
 * choosing its color from selection, bond set or own color.
 */
package beldetia.marvin.paint.internal.util.aminoacid;

import beldetia.core.calculations.DefaultSGroupChain;
import beldetia.core.calculations.SGroupChain;
import beldetia.marvin.paint.internal.LinePainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.util.DistantColorCreator;
import beldetia.struc.CTransform3D;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroupUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;

/**
 * Facade class to provide a simple way to collect and paint 
 * aminoAcid connections
 */
public class AminoAcidBondHelper
{
    /**
     * Key of the document temporary object that holds the shared container; AminoAcidBondUtil
     * reads the same key.
     */
    public static String BOND_LIST = "bondList";
    public static final String ATOMIC_NUMBER_FLAG = "atomicNumberFlag";
    private AminoAcidBondContainer bonds = null;
    private List<SGroupChain> aminoAcidChains;
    private MolPainterCommon common;
    /**
     * Colors the generator must keep away from; it is seeded with white, black, yellow and gray
     * and grows with every color given to a crossline bridge.
     */
    private List<Color> usedColors = new LinkedList<Color>();
        
    private DistantColorCreator colorGenerator = new DistantColorCreator();
    private LinePainter linePainter;
    
    public AminoAcidBondHelper(Molecule mol, MolPainterCommon common, CTransform3D ct) {
        initBonds(mol);
        this.common = common;
        this.aminoAcidChains = DefaultSGroupChain.getChainsOfMolecule(mol);
        // Every chain gets the transform so that lane and order queries work in the same frame as
        // the painting.
        for(SGroupChain chain : aminoAcidChains)
            chain.setTransform(ct);
        
        linePainter = new LinePainter(common, null, 0.0, 0);
        usedColors.add(Color.WHITE);
        usedColors.add(Color.BLACK);
        usedColors.add(Color.YELLOW);
        usedColors.add(Color.GRAY);

    }
    
    private void initBonds(Molecule mol) {
            // Reuses the container already stored in the document, if there is one; a molecule
            // without a document gets a private container that is not stored anywhere.
            MDocumentUtil mdHelper = new MDocumentUtil(mol.getDocument());
            bonds = mol.getDocument() != null ? (AminoAcidBondContainer) mdHelper.getTemporaryObject(BOND_LIST) : null;

            if (bonds == null) {
                bonds = new AminoAcidBondContainer();
                if (mol.getDocument() != null)
                    mdHelper.storeTemporaryObject(BOND_LIST, bonds);
            }
    }
    
    /**
     * Registers a new aminoacid bond
     */
    public boolean registerAminoAcidBond(SgroupAtom fromSgroup, SgroupAtom toSgroup, MolBond bond) {
        // The end with the smaller x becomes from, with ties going to fromSgroup, so the entity's
        // geometry always runs left to right.
        SgroupAtom from = getFrom(fromSgroup, toSgroup);
        SgroupAtom to = getTo(fromSgroup, toSgroup);
        SGroupChain fromChain = getChainForAminoAcid(from);
        SGroupChain toChain = getChainForAminoAcid(to);

        int type = AminoAcidBondEntity.BOND_INLINE_BRIDGE;
        
        // Both ends must lie in real chains; otherwise nothing is registered and false is
        // returned.
        if (fromChain == null
                || !fromChain.isRealChain() 
                || toChain == null 
                || !toChain.isRealChain())
            return false;
        
        if (fromChain.equals(toChain)) {
            // An attachment order above 2 on either end counts as a side-chain link: inside one
            // chain it is inline when both groups share a lane, crossline otherwise.
            if (getAttachOrder(bond, from) > 2 || getAttachOrder(bond, to) > 2)  {
                if (fromChain.isInSameLane(from.getSgroup(), to.getSgroup())) 
                    type = AminoAcidBondEntity.BOND_INLINE_BRIDGE;
                else
                    type = AminoAcidBondEntity.BOND_CROSSLINE_BRIDGE;
                
            } else {
                // Inside one chain, a bond with low attachment orders is kept only if it is the
                // chain's cyclic bond; any other such bond is rejected.
                if (fromChain.isCyclic() && fromChain.getCyclicBond() == bond)
                    if (fromChain.isInSameLane(from.getSgroup(), to.getSgroup())) 
                        type = AminoAcidBondEntity.BOND_CYCLIC;
                    else
                        type = AminoAcidBondEntity.BOND_CROSSLINE_BRIDGE;
                else
                    return false;
            }
        }else {
            // Between two chains, a link with low attachment orders is accepted only when it joins
            // fromChain's left end to toChain's right end, and it is always drawn as a crossline
            // bridge.
            if (getAttachOrder(bond, from) > 2 || getAttachOrder(bond, to) > 2) { 
                type = AminoAcidBondEntity.BOND_CROSSLINE_BRIDGE; 
            } else { 
                if (fromChain.getLeftEnd().getSuperAtom().equals(from) 
                        && toChain.getRightEnd().getSuperAtom().equals(to))
                    type = AminoAcidBondEntity.BOND_CROSSLINE_BRIDGE;
                else
                    return false;
            }
        } 
        
        //if bond is already registered, it will be overwritten.
        AminoAcidBondEntity bondToReg = new AminoAcidBondEntity(from, to, type, bond);

        // A new crossline bridge gets one fresh color distant from all used colors; an entity
        // equal to an existing one keeps that entity's color, so repeated registration does not
        // change how it looks.
        if (bonds.indexOf(bondToReg) < 0) {
            if (type == AminoAcidBondEntity.BOND_CROSSLINE_BRIDGE) {
                List<Color> color = colorGenerator.generateColors(1, usedColors);
                usedColors.add(color.get(0));
                bondToReg.setColor(color.get(0));
            }
        } else {
            bondToReg.setColor(bonds.get(bonds.indexOf(bondToReg)).getColor());
            usedColors.add(bonds.get(bonds.indexOf(bondToReg)).getColor());
        }
        
        // Registration is keyed by the MolBond: an unknown bond is added and a known one is
        // updated in place, and in both cases the inline bridges are restacked.
        if (!bonds.contains(bond)) {
            bonds.add(bondToReg, bond);
            adjustBridges();
        }
        else {
            bonds.updated(bondToReg, bond);
            adjustBridges();
        }

        return true;
        
    }
    
    private SgroupAtom getFrom(SgroupAtom fromSgroup, SgroupAtom toSgroup) {
        // Comparison uses x only; with equal x the first argument counts as the left end.
        if (fromSgroup.getX() <= toSgroup.getX())
            return fromSgroup;
        else
            return toSgroup;
    }
    
    private SgroupAtom getTo(SgroupAtom fromSgroup, SgroupAtom toSgroup) {
        if (fromSgroup.getX() <= toSgroup.getX())
            return toSgroup;
        else
            return fromSgroup;
    }
    
    private SGroupChain getChainForAminoAcid(SgroupAtom aminoAcid) {
        return DefaultSGroupChain.findChainOfSgroup(aminoAcid.getSgroup(), aminoAcidChains);
    }
    
    private int getAttachOrder(MolBond bond, SgroupAtom aminoAcid) {
        AttachmentPoint attp = SuperatomSgroupUtil.getAttachmentPointOfCrossingBond(aminoAcid.getSgroup(), bond);
        // Returns 0 when the bond does not cross at an attachment point, so such a bond never
        // counts as a side-chain link.
        return (attp != null) ? attp.getOrder() : 0;
    }
   
    /**
     * Paints aminoacid bonds
     */
    public void paint(Graphics2D g, CTransform3D transform) {
        bonds.removeUnmarkedBonds();
        Color colorToPaintWith = null;

        for (AminoAcidBondEntity bond : bonds) {
            // Selection takes precedence over every other color, and the blue highlight is drawn
            // on top of the base line.
            colorToPaintWith = bond.isSelected() ? Color.GREEN : getBondColor(bond, bonds);
            linePainter.drawBentLine(g, transform, bond.getPoints(), colorToPaintWith);

            if (bond.isHighlighted())
                linePainter.highlightBentLine(g, transform, bond.getPoints(), Color.BLUE);
        }
    }
    
    /**
     * Gives the bond set color if the bond belongs to a set, otherwise the
     * bond's own color when coloring is enabled, otherwise black.
     */
    private Color getBondColor(final AminoAcidBondEntity aBond, final AminoAcidBondContainer bonds) {
        // Entities missing from the container are painted black.
        final int index = bonds.indexOf(aBond);
        if (index < 0)
            return Color.BLACK;

        final MolBond bond = bonds.getMolBond(index);
        // A bond set color applies only when the bond has a nonzero set sequence and a parent with
        // a document; otherwise the entity's own color is used, and only while amino-acid bond
        // coloring is enabled.
        if (bond != null && bond.getSetSeq() != 0
                && bond.getParent() != null && bond.getParent().getDocument() != null) {
            return bond.getParent().getDocument().getBondSetColor(bond.getSetSeq());
        }
        if (aBond.getColor() != null && common.isAminoAcidBondColoringEnabled()) {

            return aBond.getColor();
            
        }

        return Color.BLACK;
    }
    
    /** The registered bonds. */
    public AminoAcidBondContainer getBonds() {
        return bonds;
    }

    /**
     * clear bond registry
     */
    public void clear() {
        bonds.clear();
    }

    /**
     * returns if owns bond is drawing.
     */
    public boolean checkDrawingBond(MolBond b) {
        // Both atoms must carry the flag and both flags must equal SgroupAtom.SGROUP; a missing
        // flag on either atom gives false.
        if (b.getAtom1().getTemporaryObject(ATOMIC_NUMBER_FLAG) == null ||
                b.getAtom2().getTemporaryObject(ATOMIC_NUMBER_FLAG) == null)
            return false;
        if (b.getAtom1().getTemporaryObject(ATOMIC_NUMBER_FLAG).equals(SgroupAtom.SGROUP) &&
                b.getAtom2().getTemporaryObject(ATOMIC_NUMBER_FLAG).equals(SgroupAtom.SGROUP))
            return true;
        
        return false;
    }
    
    /**
     * Shifts overlapping inline bridges up until no two of them share
     * a level. Called after a bond has been registered.
     */
    private void adjustBridges() {
        // Each full pass over all ordered pairs shifts one bond of every overlapping pair that
        // shares a level, and passes repeat until a pass changes nothing. For example, bridges
        // over orders 2..6 and 4..8 overlap without nesting, so the one starting later (4) moves
        // up. For 3..5 inside 1..8, the inner bridge 3..5 is the one shifted.
        boolean wasChange = true;
        while (wasChange) {
            wasChange = false;
            for (AminoAcidBondEntity bond1 : bonds) {
                for (AminoAcidBondEntity bond2 : bonds) {
                    if (isOverlappingInlineBond(bond1, bond2) && 
                            bond2.getShiftValue() == bond1.getShiftValue()) {
                        if (isNestedBond(bond1, bond2)) {
                            bond1.shiftUp();
                        } else if (isNestedBond(bond2, bond1)) {
                            bond2.shiftUp();
                        } else {
                            SGroupChain chain = getChainForAminoAcid(bond1.getFrom());
                            if (chain.getOrder(bond1.getFrom()) < chain.getOrder(bond2.getFrom()))
                                bond2.shiftUp();
                            else
                                bond1.shiftUp();
                        }
                        wasChange = true;
                    }
                }
            }
        }
    }
    
    /**
     * returns true if 2 inline bridge is overlapping
     */
    private boolean isOverlappingInlineBond(AminoAcidBondEntity bond1, AminoAcidBondEntity bond2) {
        // Only inline bridges whose from ends share a lane can overlap, and the test is strict.
        // One bridge's start must lie strictly inside the other's span, so bridges that only touch
        // or that share a start order do not overlap.
        if (!(bond1.getType() == AminoAcidBondEntity.BOND_INLINE_BRIDGE) || 
                !(bond2.getType() == AminoAcidBondEntity.BOND_INLINE_BRIDGE))
            return false;
        
        SGroupChain chain = getChainForAminoAcid(bond1.getFrom());
        if (chain == null || !chain.isInSameLane(bond1.getFrom().getSgroup(), bond2.getFrom().getSgroup()))
            return false;
        
        return chain.getOrder(bond1.getFrom()) > chain.getOrder(bond2.getFrom()) && 
            chain.getOrder(bond1.getFrom()) < chain.getOrder(bond2.getTo()) ||
        chain.getOrder(bond2.getFrom()) > chain.getOrder(bond1.getFrom()) &&
            chain.getOrder(bond2.getFrom()) < chain.getOrder(bond1.getTo());
    }
    
    /**
     * returns true if inner bond is nested in outer bond
     */
    private boolean isNestedBond(AminoAcidBondEntity inner, AminoAcidBondEntity outer) {
        // Inner must start strictly after outer starts and end strictly before outer ends; orders
        // are read from the chain of inner's from end.
        if (!(inner.getType() == AminoAcidBondEntity.BOND_INLINE_BRIDGE) || 
                !(outer.getType() == AminoAcidBondEntity.BOND_INLINE_BRIDGE))
            return false;
        
        SGroupChain chain = getChainForAminoAcid(inner.getFrom());
        if (!chain.isInSameLane(inner.getFrom().getSgroup(), outer.getFrom().getSgroup()))
            return false;
        
        return chain.getOrder(inner.getFrom()) > chain.getOrder(outer.getFrom()) &&
            chain.getOrder(inner.getTo()) < chain.getOrder(outer.getTo());
    }
}
