/*
 * Renders chemical structures and the graphics around them onto a Graphics2D. paintDocument
 * gathers bonds, incipient bonds, atoms, whole molecule graphs and visible graphical objects into
 * one array and depth-sorts it for 3D views. It then paints bonds and atoms, aromatic ring
 * circles, graphical objects, selection outlines and no-structure labels, in that order.
 * Molecule-to-screen mapping goes through the shared transformations object, and every paint first
 * refreshes the per-atom screenCoords array and the screen depth range that fog coloring reads.
 * Font settings are cached lazily and dropped whenever scale or atom size changes, and the bound
 * provider is kept in step with scale, atom size and fonts. Other public methods draw editing
 * feedback, paint multipage grids, and compute scales and bounds for fitting fragments and name
 * text boxes.
 */
package beldetia.marvin.paint.internal;

import beldetia.calculations.cip.CIPStereoCalculator;
import beldetia.common.util.tex.FontType;
import beldetia.common.util.tex.shorttex.ShortTeXDocument;
import beldetia.common.util.tex.simpletex.SimpleTeXDocument;
import beldetia.common.util.tex.simpletex.SimpleTeXTokenExchanger;
import beldetia.core.util.GeomUtil;
import beldetia.marvin.logger.MarvinLogger;
import beldetia.marvin.modules.ChargePainter;
import beldetia.marvin.modules.ChargeSignFactory;
import beldetia.marvin.modules.LonePairCalculator;
import beldetia.marvin.modules.Spacefill;
import beldetia.marvin.paint.NonVisiblePropertyKey;
import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.fontsettings.VectorGraphicsUtil;
import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.decorator.BondDecorator;
import beldetia.marvin.paint.internal.graphicselement.bond.decorator.BondDecoratorFactory;
import beldetia.marvin.paint.internal.graphicselement.bond.factory.BondRepresentationFactorySelector;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.BondRepresentation;
import beldetia.marvin.paint.internal.texgraphics.LabelPosition;
import beldetia.marvin.paint.internal.texgraphics.SimpleTeXGraphics;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphics;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsConfiguration;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsFactory;
import beldetia.marvin.paint.internal.util.DrawingUtil;
import beldetia.marvin.paint.internal.util.GraphicsUtil;
import beldetia.marvin.paint.internal.util.clip.QuadTree;
import beldetia.marvin.paint.internal.util.aminoacid.AminoAcidBondHelper;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MProp;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;
import beldetia.struc.PageSettings;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.graphics.MAssigner;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MEFlow;
import beldetia.struc.graphics.MElectronContainer;
import beldetia.struc.graphics.MMidPoint;
import beldetia.struc.graphics.MMoleculeMovie;
import beldetia.struc.graphics.MNameTextBox;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.prop.MDoubleArrayProp;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.util.StringUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
* Paints molecules, reactions, R-group definitions and the graphical
* objects of documents.
*
* @see MolAtom
* @see Molecule
* @see MolPainter#paintMolecule
* @see MoleculeGraph
*/
public class MolPainter implements Serializable, StringPainter {

    /**
     * Drawn between reaction components by paintReactionPlusSign, which measures it in the big
     * bold font to center it on the computed point.
     */
    private static final String REACTION_PLUS_SIGN = "+";
    public static final String STAR_SYMBOL = "\u2217"; //asterisk operator
    /**
     * Used by paintAtomLabel as the background behind the label of an sgroup atom that still has
     * free attachment points while amino acid mode is on.
     */
    public static final Color COLOR_HIGHLIGH = new Color(0xD0B2FF);
    private static final long serialVersionUID = 6671219186650256734L;
    /**
     * Alignment flags are tested as bits in drawText: HALIGN_CENTER is bit 1 and VALIGN_CENTER is
     * bit 2, while HALIGN_LEFT is zero, so HALIGN_LEFT + VALIGN_CENTER is just the
     * vertical-centering bit.
     */
    private static final int HALIGN_LEFT = 0;
    private static final int HALIGN_CENTER = 1;
    private static final int VALIGN_CENTER = 2;
    /**
     * Shared rendering settings; this object is also the lock taken by the synchronized blocks
     * around transformations, scale and atom size.
     */
    private final MolPainterCommon common;
    /**
     * Starts at the Java default 0.0; getScale treats any value at or below 0.1 as unset and
     * derives one from the view transform.
     */
    private double scale;
    /**
     * Stored in the unscaled unit; getAtomSize and the bound provider see this value multiplied by
     * 1.54.
     */
    private double atomSize = 0.35714285714285715;
    /**
     * Built on first use by getFontSettings and cleared by resetFonts, so it always matches the
     * current scale and atom size; being transient, it is rebuilt after deserialization.
     */
    private transient FontSettings fontSettings = null;
    /**
     * Screen position of each atom of the graph union, indexed like that graph's atoms;
     * recalcScreenCoords refills it at the start of every paint, and its z values drive fog and
     * depth sorting.
     */
    private transient DPoint3[] screenCoords;
    /**
     * Screen patches of the atom labels painted so far; in transparent mode setExtraClips cuts
     * them out of the clip so later bonds do not cross labels.
     */
    private final ArrayList<Area> coveringLabels = new ArrayList<Area>();
    private final MolPainterTransformations transformations = new MolPainterTransformations();
    private final Map<Integer,ArrayList<Integer>> ringBondIndexes = new HashMap<Integer,ArrayList<Integer>>();
    /**
     * Maps a bond to its small TeX atropisomer label; rebuilt by calculateAtropInformation on
     * every paint and read by createBondLabel.
     */
    private final HashMap<MolBond, String> atrops = new HashMap<MolBond, String>();
    /**
     * Smallest screen x and y reached by atom centers, ball images and label boxes during one
     * paintObjects run; reset to Integer.MAX_VALUE at its start.
     */
    private int atomMinx, atomMiny;
    /**
     * Depth range over screenCoords set by setZInterval; together with an atom's z it sets how
     * strongly GraphicsUtil fades that atom toward the background.
     */
    private double minScreenZ, maxScreenZ;
    /**
     * Created per paint for the ball-and-stick and spacefill styles, or lazily by getBallImage; it
     * renders the per-atom ball images.
     */
    private transient Spacefill spacefiller;
    /**
     * Obtained from common keyed by background color; setBackground swaps it and finalize hands it
     * back to common.
     */
    private ColorCollection theColors;
    private boolean paintWarnings = false;
    private boolean isTransparent = false;
    /**
     * Rotation feedback state: wasDragged marks a drag in progress, zPhi keeps the angle at drag
     * start so rotStr shows the angle turned since then, and prevAxis is the last 3D rotation
     * axis.
     */
    boolean wasDragged = false;
    double zPhi;
    int prevAxis;
    private final GraphicsPresentationChooser grPres;
    /*
    * we suppose by default that we are painting a 2D molecule structure.
    * if this is the case, then no z axis shading is applied to any parts of it.
    */
    private boolean isFogApplicable;
    /**
     * Rebuilt in every paintObjects run; paintBond hands qualifying bonds between sgroup atoms to
     * it, and it paints them after the object loop.
     */
    private transient AminoAcidBondHelper aminoAcidBonds;
    private final ExtraLabelCalculator extraLabelPositionCalculator;
    private final AbsStereoPainter absStereoPainter;
    private final AtomLabeller atomLabeller;
    private final GraphicalPointCalculator gpCalc;
    /**
     * Created in paintDocument before paintObjects because createBondRepresentation asks it
     * whether a bond belongs to an aromatic ring.
     */
    private AromaticRingPainter aromaticRingPainter = null;
    private final MoleculeBoundProvider boundProvider;
    /**
     * While true alignNameTextBox does nothing; setToAlignNameTextBox clears it so the next paint
     * realigns one name text box and sets it again.
     */
    private transient boolean nameTextBoxAligned = true;

    public MolPainter(MolPainterCommon common) {
        this.common = common;
        // Starts with the color collection for a white background, taken from common so painters
        // with the same background share it.
        theColors = common.reuseColorCollection(Color.white);
        grPres = new GraphicsPresentationChooser();
        // The helpers below all share common and the same transformations object, so a view change
        // made here is seen by each of them.
        absStereoPainter = new AbsStereoPainter(common, this);
        atomLabeller = new AtomLabeller(common);
        gpCalc = new GraphicalPointCalculator(common, transformations);
        extraLabelPositionCalculator = new ExtraLabelCalculator(common, transformations);
        // The bound provider must exist before setScale runs, because setScale and resetFonts both
        // forward to it.
        boundProvider = new DefaultMoleculeBoundProvder(common, transformations, atomLabeller, extraLabelPositionCalculator);
        boundProvider.setScale(MolPainterCommon.DEFAULT_PAINT_SCALE);
        // The scale field is still 0.0 here, so unless the default is within 1e-6 of zero the
        // guard in setScale passes, the value is stored and the fonts are reset.
        setScale(MolPainterCommon.DEFAULT_PAINT_SCALE);
    }

    /**
     * Sets coordinate transformation of <code>MolPainter</code>
     * to the identical transformation and sets scale to the default scale.
     */
    public void resetMolPainter() {
        // Scale is reset before the transform; setIdentityTransform then recomputes the bounds
        // once with both values in place.
        setScale(MolPainterCommon.DEFAULT_PAINT_SCALE);
        setIdentityTransform();
    }

    /**
    * Sets the origin for subsequent molecule paintings. This is the
    * upper left corner of the rectangle in which the molecule will
    * be painted (the current atomSize must also be taken into account).
    * The bounds must be recalculated.
    *
    * @param p  the new origin
    */
    public void setCorner(Point2D p) {
        // Only stored in the bound provider; the bounds themselves are recomputed there.
        boundProvider.setCorner(p);
    }

    /**
    * Gets the origin for molecule paintings. This is the
    * upper left corner of the rectangle in which the molecule will
    * be painted (the current atomSize must also be taken into account).
    *
    * @return  the current origin
    */
    public Point getCorner() {
        Point2D p2d = boundProvider.getCorner();
        // Truncates toward zero, so a corner at (12.9, -3.7) becomes (12, -3).
        return new Point((int)p2d.getX(), (int)p2d.getY());
    }

    /**
    * Gets the distance between neighbouring atoms in pixels (Angstroms).
    *
    * @return  the current distance
    */
    public double getAtomSize() {
        synchronized (common) {
            // With the initial atomSize of 0.35714285714285715 this returns 0.55.
            return atomSize * 1.54;
        }
    }

    public double getAtomSizeInCCLengthUnit() {
        synchronized (common) {
            return atomSize;
        }
    }

    /**
    * Sets the distance between neighbouring atoms in pixels (Angstroms).
    *
    * @param l  the new distance
    */
    public void setAtomSize(double l) {
        // The provider receives the value multiplied by 1.54 while the field keeps the raw one;
        // fonts are reset because getFontSettings builds them from getAtomSize.
        boundProvider.setAtomSize(l * 1.54);
        synchronized (common) {
            atomSize = l;
            resetFonts();
        }
    }

    /**
    * Returns the actual line thickness.
    *
    * @return the actual line thickness
    */
    public double getLineThickness() {
        synchronized (common) {
            // The thickness depends only on the current scale through common, so it follows every
            // zoom without being stored.
            return common.getLineThicknessForScale(scale);
        }
    }

    /**
    * Returns the rounded actual line thickness, at least 1.
    * @return the rounded actual line thickness
    */
    public int getLineThicknessAsInt() {
        // Rounds to the nearest integer and never returns less than 1: 0.4 gives 1, 1.6 gives 2.
        final int w = (int) Math.round(getLineThickness());
        return w > 1 ? w : 1;
    }

    /**
    * Gets the current scaling factor. The scale is size in pixels per Angstrom.
    *
    * @return the scaling factor of the paintings.
    */
    public double getScale() {
        // A scale at or below 0.1 is recovered from the view transform: with a transform scale of
        // 30 and a bond length modifier of 1.5 the scale becomes 20.
        if (scale <= 0.1) {
            //set back of any values the scale derived from the current view transform
            setScale(transformations.getTransformScale() / common.getBondLengthScaleModifier());
        }
        return scale;
    }

    /**
    * Sets the scaling factor for subsequent paintings. The scale is size
    * in pixels per Angstrom. Bounds are recalculated for the new scale.
    *
    * @param z  the new scaling factor
    * @see #preCalcBounds
    */
    public void setScale(double z) {
        // Compares magnitudes with a 1e-6 tolerance, so a change of sign alone, or a tiny change,
        // leaves the scale, the bound provider and the fonts untouched.
        if (Math.abs(Math.abs(z) - Math.abs(scale)) > 1.0e-6) {
            scale = z;
            boundProvider.setScale(z);
            resetFonts();
        }
    }

    /**
     * It is a setScale function intended to call from printers, when the scale
     * is determined from the resolution, and a comparison with the current scale is wanted.
     */
    public void setPrinterScale(double z) {
        double newScale = z;
        // An exact comparison is done first; setScale still applies its own 1e-6 tolerance
        // afterwards.
        if (Double.compare(scale, newScale) != 0) {
            setScale(newScale);
        }
    }

    /**
    * Gets the current background color.
    *
    * @return the current background color.
    * @see #setBackground
    */
    public Color getBackground() {
        return theColors.getBackground();
    }

    /**
    * Sets the background color. Will be banked and uniquely used
    * under the same color value.
    *
    * @param bg  the new background color.
    * @see #getBackground
    */
    public void setBackground(Color bg) {
        // A null color or the current one is ignored; otherwise the old collection is released
        // from common's map before the collection for the new color is fetched.
        if (bg != null && !bg.equals(theColors.getBackground())) {
            getCommon().removeColorCollectionFromMap(theColors);
            theColors = common.reuseColorCollection(bg);
        }
    }
    public Color getColor(final MolAtom a, final MDocument doc) {
        return common.getColor(a, doc, getColors());
    }

    public Shades getShades(final MolAtom a, final MDocument doc){
        return common.getShades(a, doc, getColors());
    }
    public Shades getShades(final MolBond b, final MDocument doc){
        return common.getShades(b, doc, getColors());
    }

    public Color getShadowColor() {
        final ColorCollection colors = getColors();
        // On light collections the shadow is a darker gray than Color.darkGray, and on dark ones
        // it is Color.darkGray.
        return colors.isLight() ? ColorCollection.DARKER_GRAY : Color.darkGray;
    }

    private Color getMultipageColor() {
        final ColorCollection colors = getColors();
        return colors.isLight() ? Color.black : Color.white;
    }

    public Color getMultipageSelectionColor() {
        final ColorCollection colors = getColors();
        return colors.isLight() ? Color.black : Color.white;
    }

    private void spacefill(double mag) {
        // In ball-and-stick style the magnification is multiplied by the ball radius from common;
        // other styles pass it unchanged.
        double magnification = RenderingStyle.get(common.getDispopts()).equals(RenderingStyle.BALLSTICK)
                ? common.getBallRadius() * mag : mag;
        spacefiller = new Spacefill(getColors().getBackground(), this, magnification);
    }

    private Image getBallImage(MolAtom a, MoleculeGraph molg, double mag) {
        // The magnification is only used when the spacefiller is first created; later calls reuse
        // it whatever mag they pass.
        if (spacefiller == null) {
            spacefill(mag);
        }
        return spacefiller.getAtomImage(a, molg);
    }

    /**
    * Transforms a screen coordinate to molecule coordinate. Use it for atom
    * queries after mouse events.
    *
    * @param x  the x coordinate of the screen position
    * @param y  the y coordinate of the screen position
    * @return   a molecule coordinate point
    */
    public DPoint3 calcMolP(int x, int y) {
        final DPoint3 p = new DPoint3(x, y, 0.0);
        synchronized (common) {
            // Done under the common lock so the inverse transform is not read while another thread
            // replaces the view transform.
            transformations.invTransform(p);
        }
        return p;
    }

    /**
    * Transforms a screen coordinate to molecule coordinate. Use it for atom
    * queries after mouse events.
    *
    * @param p  the point to transform. Must have its x,y coordinates
    *           set to the screen position.
    */
    public void calcMolP(DPoint3 p) {
        synchronized (common) {
            transformations.invTransform(p);
        }
    }

    public void calcGP(DPoint3 p) {
        transformations.transform(p);
    }

    /**
    * Transforms the rotation part of the whole coordinate transformation.
    *
    * @param l              the transformator matrix.
    * @param changeContext  whether the scale of the matrix should also be applied to the painting scale
    */
    public void transform(CTransform3D l, boolean changeContext) {
        synchronized (common) {
            // The incoming matrix is combined with the current view transform through l.mul, and l
            // is then installed, so the rotation is applied on top of the current view.
            l.mul(transformations.getViewTransform());
            setRTransform(l, changeContext);
        }
    }

    public MolPainterTransformations getTransformations() {
        return transformations;
    }

    public boolean isViewRotated() {
        return transformations.getViewTransform().is3d();
    }

    /**
    * Sets the rotation part of the whole coordinate transformation to identity.
    * The current matrix is ignored.
    */
    public void setIdentityTransform() {
        synchronized (common) {
            transformations.setViewTransformIdentity();
            boundProvider.updateBounds();
        }
    }

    /**
    * Sets the rotation part of the whole coordinate transformation.
    *
    * @param t  the transformator matrix.
    */
    public void setRTransform(CTransform3D t) {
        setRTransform(t, false);
    }

    private void setRTransform(final CTransform3D t, boolean changeContext) {
        synchronized (common) {
            // The new matrix is installed first; with changeContext its own scale factor c is then
            // pulled out of the view transform into the painting scale.
            transformations.updateViewTransform(t);
            double c = 1;
            if (changeContext) {
                c = t.getScale();
                // Example: c = 2 rescales the view transform by 2 and turns a painting scale of 20
                // into 40.
                transformations.rescaleViewTransform(c);
            }
            if (changeContext) {
                // The field is changed directly rather than through setScale, so the bound
                // provider's scale is not updated here; updateBounds below recomputes the bounds.
                scale *= c;
                resetFonts();
            }
            boundProvider.updateBounds();
        }
    }

    public void setRTransformFromDocument(MDocument doc) {
        // Only an MDoubleArrayProp is used; its first three values are taken as Euler angles, so
        // the array needs at least three elements.
        MProp o = doc.properties().get("viewEulerAngles");
        if (o != null && o instanceof MDoubleArrayProp) {
            CTransform3D t = new CTransform3D();
            double[] x = ((MDoubleArrayProp)o).getDoubleArray();
            t.setEuler(x[0], x[1], x[2]);
            setRTransform(t);
        }
    }

    public void storeRTransformInDocument(MDocument doc) {
        Object o = null;
        // Only 3D main graphs store their view angles; 2D documents and near-identity rotations
        // (sum of squared angles at most 1e-18) store null, which clears the property.
        if (doc.getMainMoleculeGraph().getDim() == 3) {
            double[] x =  getTransformations().getViewTransform().getEuler();
            if (x[0] * x[0] + x[1] * x[1] + x[2] * x[2] > 1.0e-18) {
                o = x;
            }
        }
        doc.properties().setObject("viewEulerAngles", o);
    }

    /**
    * Paints the molecules and graphical objects of a document.
    *
    * @param g    the graphics context
    * @param doc  the molecule document to paint
    * @param sel  an optional object selection to highlight
    */
    public void paintDocument(Graphics2D g, MDocument doc, MDocument sel) 
    throws SecurityException 
    {
        // Paints the document's main graph; the molecule graph argument is null so paintDocument
        // picks it.
        paintDocument(g, doc, null, sel);
    }

    public void paintMolecule(final Graphics2D g, final MoleculeGraph molg) 
    throws SecurityException {
        final MDocument doc = molg.getDocument();
        // Both branches call the same method; a graph without a document takes paintDocument's doc
        // == null path, which also paints R-groups, reactions and bond labels directly.
        if (doc != null) {
            paintDocument(g, doc, molg, null);
        } else {
            paintDocument(g, null, molg, null);
        }
    }
    
    /**
     * Decides how many lone pairs an atom shows and, when lone pairs, radicals or lone-pair
     * electron containers exist, colors the graphics with fog and hands placement to
     * LonePairCalculator.
     */
    private void calculateLonePairs(final Graphics2D g, final MDocument doc, final MoleculeGraph molg, final MolAtom a, final Area atomLabelArea, final Area chargeSign) {
        final int dispopts = common.getDispopts();
        final boolean lonePairVisible = (dispopts & 0x1000000) != 0;
        final boolean lonePairAutocalc = (dispopts & 0x8000000) != 0;
        
        // The shared labeller is reset and bound to molg for each atom, since label visibility
        // decides whether implicit hydrogens take space next to the atom.
        atomLabeller.reset();
        atomLabeller.setMol(molg);
        final int atomIndex = molg.indexOf(a);
        final int labelit = atomLabeller.getLabelVisibility(a);
        final boolean hydrit = (labelit & AtomLabeller.H_VISIBLE) != 0;
        boolean isLonePairPainterNeeded = false;
        
        int lonePairCount = 0;
        // Both bits on: the count comes from the graph; visible without autocalc: from the atom's
        // electron property; not visible: it stays 0.
        if (lonePairVisible && lonePairAutocalc) {
            lonePairCount = molg.getLonePairCount(atomIndex);
        }
        if (!lonePairAutocalc && lonePairVisible) {
            lonePairCount = a.getElectronProp();
        }
        // Negative counts are mapped: -1 becomes 1 and any other negative value becomes 0.
        if (lonePairCount < 0) {
            if (lonePairCount == -1)
                lonePairCount = 1;
            else
                lonePairCount = 0;
        }
        // Radicals and explicit lone-pair containers need the painter even with a zero count.
        if (lonePairCount > 0 || a.getRadicalValue().getIntValue() != 0 || MElectronContainer.collectLonePairContainersOfAtom(a).size() > 0) {
            isLonePairPainterNeeded = true;
        }
        
        if (isLonePairPainterNeeded) {
            Color color = getColor(a, doc);
            // Fog fades the color by this atom's depth within the current screen depth range.
            GraphicsUtil.setColor(g, color, getBackground(), screenCoords[atomIndex].z, minScreenZ, maxScreenZ, getFogFactor());
            
            calcLonePairsAndRadicals(g, a, lonePairCount, hydrit, atomLabelArea, chargeSign);
        }
    }
    
     /**
     * Paints the molecules and graphical objects of a document or a single molecule graph.
     *
     * @param g    the graphics context
     * @param doc  the molecule document to paint
     * @param molg the molecule graph to paint
     * @param sel  an optional object selection to highlight
     */
    private void paintDocument(Graphics2D g, MDocument doc, MoleculeGraph molg,
            MDocument sel) throws SecurityException {
        // Antialiasing is switched on and never restored; the caller's rendering hints stay
        // changed.
        GraphicsUtil.setAntialias(g, true);
        // Reset at the start of every paint before any label is placed.
        extraLabelPositionCalculator.reset();
        Color oldBackgroundColor = g.getBackground();
        // The graphics background is used to clear behind labels, so it is replaced only in opaque
        // mode and restored at the end.
        if (getBackground() != null && !isTransparent()) {
            g.setBackground(getBackground());
        }
        // Runs before painting so a name text box flagged for alignment is placed around the
        // current molecule bounds.
        alignNameTextBox(g, doc);

        // Without an explicit graph the document's main graph is painted.
        final MoleculeGraph molgraph = (molg == null) ? getMainMoleculeGraph(doc) : molg;

        final Font originalFont = g.getFont();
        final int dispopts = common.getDispopts();
        final RenderingStyle style = RenderingStyle.get(dispopts);
        boolean enableRgroups = (dispopts & 0x4000000) != 0;
        
        // Incipient bonds exist only in documents, as electron flow arrows whose sink is an atom
        // pair.
        final List<MolAtom[]> incipientBonds = (doc != null) ? findIncipientBonds(doc)
                : null;
        // Rebuilt on each paint in ball styles so the images follow the current scale and
        // background.
        if (style == RenderingStyle.BALLSTICK || style == RenderingStyle.SPACEFILL) {
            spacefill(scale);
        }

        // Atropisomer labels are computed before any bond label is built.
        calculateAtropInformation(molgraph);

        MoleculeGraph umol;
        MDocument pntdoc;
        // With R-groups disabled only the root graph and the document of its parent are painted;
        // otherwise the union of all graphs with the given document.
        if (molgraph instanceof RgMoleculeGraphIface && !enableRgroups) {
            umol = ((RgMoleculeGraphIface) molgraph).getRootG();
            pntdoc = umol.getParent().getDocument();
        } else {
            umol = molgraph.getGraphUnion();
            pntdoc = doc;
        }
        // Multicenter shadows come first so bonds and labels are drawn over them.
        if (molgraph instanceof Molecule) {
            Molecule mm = (Molecule) molgraph;
            if (mm.getSgroupCount() > 0) {
                paintSgroupShadow(g, mm);
            }
        }

        // Checker marks are also painted under the structure.
        if (pntdoc != null) {
            paintCheckerReport(g, pntdoc);
        }

        // Refreshes screenCoords for every atom; returns true when the molecule's own z values
        // spread more than 0.1.
        final boolean isReal3D =  recalcScreenCoords(umol);
        // Fog applies to genuinely 3D graphs, or to any graph whose rotated view spreads the atoms
        // more than 3.0 in screen depth.
        isFogApplicable =  molgraph.getDim() == 3 && isReal3D  || Math.abs(minScreenZ - maxScreenZ) > 3.0 && transformations.getViewTransform().is3d();

        final boolean is3d = getDim(molgraph, dispopts) == 3;
        setZInterval();

        // The count is an upper bound; the fill returns how many slots were really used, so later
        // code must use the returned nobjs, not objs.length.
        int nobjs = (doc != null) ? countObjects(doc, incipientBonds) : countObjects(molgraph);
        Object[] objs = new Object[nobjs];

        nobjs = (doc != null) ? fillObjectArray(objs, doc, incipientBonds) : fillObjectArray(objs, molgraph, null, 0);

        // Only in 3D views are the objects reordered by depth before painting.
        if (is3d) {
            common.zsort(umol, screenCoords, nobjs, objs,
                    transformations.getTransformMatrix());
        }

        // Without a document there is no MoleculeGraph entry in the array, so the graph's R-group,
        // reaction and bracket decorations and bond labels are painted here, before the atoms.
        if (doc == null) {
            paintRgSgRxn(g, molgraph);
            paintBondLabels(g, molgraph);
        }
        // Must exist before paintObjects, because bond painting asks it which bonds are aromatic
        // ring bonds.
        aromaticRingPainter = new AromaticRingPainter(molgraph, common,
                getScale(), gpCalc, getColors());
        paintObjects(g, nobjs, objs, umol, molgraph, pntdoc);


        // Rebuilt in document order for the graphical-object pass; incipient bonds already taken
        // out of the list by the first fill are absent now, which does not matter as paintMObjects
        // only uses MObject entries.
        nobjs = (doc != null) ? countObjects(doc, incipientBonds) : countObjects(molgraph);
        objs = new Object[nobjs];
        nobjs = (doc != null) ? fillObjectArray(objs, doc, incipientBonds) : fillObjectArray(objs, molgraph, null, 0);

        // Ring circles are drawn after the bonds; at the default scale the factor passed is 1/3.
        aromaticRingPainter.paintRings(g, scale / MolPainterCommon.DEFAULT_PAINT_SCALE / 3.0);

        // Graphical objects come after the structure so arrows, boxes and text lie on top.
        paintMObjects(g, pntdoc, objs, grPres);

        /*
        * if something is selected in the document, show the selection
        * */
        final Color c = getColors().getSelectionColor();
        if (sel != null) {
            for (int i = 0; i < sel.getObjectCount(); ++i) {
                MObject o = sel.getObject(i);
                if (o.isInternalSelectable() && !(o instanceof MChemicalStruct) && !(o instanceof MMoleculeMovie) && !(o instanceof MElectronContainer)) {
                    GraphicsPainter gp = grPres.getGraphicsPainter(o.getClass());
                    gp.paint(o, g, transformations.getTransformMatrix(), getCommon(), (doc != null) ? doc.getFocus() == o : false, c, getColors().getSelectionColor(), (o instanceof MTextBox) ? getColors().getGraphicalHighligthColor() : getColors().getSelectionColor());
                }
            }
        }

        // No-structure labels are painted last so nothing covers them.
        if (pntdoc != null) {
            paintNoStructures(g, pntdoc);
        }

        // The caller's font and background are restored; the color and clip may still be changed.
        g.setFont(originalFont);
        g.setBackground(oldBackgroundColor);
    }

    private void paintNoStructures(Graphics2D g, MDocument pntdoc) {
        // Each label is centered on its transformed location in gray, with the selection color
        // behind it when selected.
        List<NoStructure> noStructureLabels = NoStructure.getAllFromDocument(pntdoc);
        if (noStructureLabels != null) {
            for (int i = 0; i < noStructureLabels.size(); i++) {
                DPoint3 loc = noStructureLabels.get(i).getLocation();
                Point p = getGraphicalIntCoordinates(loc.x, loc.y, loc.z);

                TeXGraphicsConfiguration conf = new TeXGraphicsConfiguration(null, noStructureLabels.get(i).getLabel(), getFontSettings(g), LabelPosition.CENTER);
                TeXGraphics graphics = TeXGraphicsFactory.getTeXGraphics(conf);
                graphics.paintComponent(p, g, new Color(0x68, 0x68, 0x68), noStructureLabels.get(i).isSelected() ? getColors().selectionColor : null);
            }
        }
    }
    
    /**
     * Scans every entry of screenCoords; for an empty array the range stays at Double.MAX_VALUE
     * and -Double.MAX_VALUE.
     */
    private void setZInterval() {
        //FIXME search only affected atoms
        minScreenZ = Double.MAX_VALUE;
        maxScreenZ = -Double.MAX_VALUE;
        for (int i = 0; i < screenCoords.length; i++) {
            if (screenCoords[i].z < minScreenZ) {
                minScreenZ = screenCoords[i].z;
            }
            if (screenCoords[i].z > maxScreenZ) {
                maxScreenZ = screenCoords[i].z;
            }
        }
    }

    /**
     * Three cases: an attachment point atom with order -1 gets a wavy line at its position, one
     * with a positive order and a bond gets the wavy line across that bond, and other atoms with
     * attach bits get a bond stub per bit.
     */
    private void paintAttachmentShadow(Graphics2D g, MoleculeGraph molecule,
            MDocument doc) {
        final MolAtom[] atoms = molecule.getAtomArray();
        for (final MolAtom mp : atoms) {
            if (mp.getAtno() == MolAtom.ATTACHMENT && mp.getRgroupAttachmentPointOrder() == -1) {
                paintAttachmentPointInHand(g, mp);
            } else if (mp.getAtno() == MolAtom.ATTACHMENT && mp.getRgroupAttachmentPointOrder() > 0 && mp.getBondCount() > 0) {
                paintAttachmentPointOnCanvas(g, doc, mp);
            } else if (paintsAttachBits(mp)) {
                paintAttachBits(g, doc, mp);
            }
        }
    }

    /**
     * Whether the atom's attach bits are painted: not on an attachment point atom, nor inside a
     * superatom group, whose attach bits are its attachment points.
     */
    static boolean paintsAttachBits(MolAtom mp) {
        // The parent check guards the cast; an atom in no sgroup gives null, which fails the
        // instanceof test, so its attach bits are painted.
        return mp.getAtno() != MolAtom.ATTACHMENT && mp.getAttach() != 0 && !(mp.getParent() instanceof Molecule
                && ((Molecule) mp.getParent()).findSmallestSgroupContaining(mp) instanceof SuperatomSgroup);
    }

    /** Angle between the bonds of two attachment points of one atom (attach bits). */
    static final double ATTACH_SPREAD = Math.PI / 3;

    /** The direction, in molecule coordinates, farthest from the atom's bonds; left without bonds. */
    static double getFreeAngle(MolAtom mp) {
        // Sums the unit vectors toward the bonded neighbours and returns the opposite direction;
        // the 1e-6 floor keeps a neighbour on the same spot from dividing by zero.
        final DPoint3 p = mp.getLocation();
        double dx = 0, dy = 0;
        for (int i = 0; i < mp.getBondCount(); i++) {
            final DPoint3 q = mp.getBond(i).getOtherAtom(mp).getLocation();
            final double d = Math.max(q.distance(p), 1e-6);
            dx += (q.x - p.x) / d;
            dy += (q.y - p.y) / d;
        }
        // One neighbour at +x gives the -x direction (atan2 returns ±π); neighbours at +x and -x
        // cancel, and the sum below 1e-6 gives π.
        return dx * dx + dy * dy < 1e-6 ? Math.PI : Math.atan2(-dy, -dx);
    }

    /**
     * Paints the attachment points that an R-group member atom holds as attach bits (the form the
     * readers fill) as an attachment point atom is painted: a bond from the atom, away from its
     * other bonds, ending in the wavy line, and the order above 1.
     */
    private void paintAttachBits(Graphics2D g, MDocument doc, MolAtom mp) {
        final DPoint3 p = mp.getLocation();
        final double free = getFreeAngle(mp);
        // a symbol shown at the atom keeps the bond off its label, hydrogens on the free side too
        final int labelit = atomLabeller.getLabelVisibility(mp);
        // Stub start distance in molecule units: font size / scale times 0.6 for a visible symbol
        // plus 1.2 for visible hydrogens on a bonded atom; font 12 at scale 20 with only the
        // symbol gives 0.36.
        final double start = getFontSettings(g).getFont().getSize2D() / scale
                * (((labelit & AtomLabeller.SYMBOL_VISIBLE) != 0 ? 0.6 : 0)
                + ((labelit & AtomLabeller.H_VISIBLE) != 0 && mp.getBondCount() > 0 ? 1.2 : 0));
        // Each set bit among the low 31 is one attachment order; n sets the fan width.
        final int n = Integer.bitCount(mp.getAttach());
        int k = 0;
        for (int order = 1; order <= 31; order++) {
            if ((mp.getAttach() & (1 << (order - 1))) == 0) {
                continue;
            }
            // Stubs fan around the free direction at ATTACH_SPREAD steps centered on it: with n =
            // 3 the offsets are -60, 0 and +60 degrees.
            final double phi = free + (k++ - (n - 1) / 2.0) * ATTACH_SPREAD;
            final DPoint3 end = new DPoint3(p.x + (start + 1.5) * Math.cos(phi), p.y + (start + 1.5) * Math.sin(phi), p.z);
            // p1 is placed between the stub end and the atom at ratio 0.65 / (start + 1.5), the
            // same construction paintAttachmentPointOnCanvas uses with 0.65 / distance.
            final DPoint3 p1 = GeomUtil.calcDividingPoint(end, p, 0.65 / (start + 1.5));
            // The two π/2 directions give the ends of the wavy line across the stub; the third
            // direction locates the order badge.
            final float[] coords1 = GeomUtil.getNextDirection(end, p1, 1, 1, Math.PI / 2.0d);
            final float[] coords2 = GeomUtil.getNextDirection(end, p1, 1, -1, Math.PI / 2.0d);
            final float[] coords3 = GeomUtil.getNextDirection(end, p1, 1, -1, 0.7479982508547126);
            final Point s1 = getGraphicalIntCoordinates(p.x + start * Math.cos(phi), p.y + start * Math.sin(phi), p.z);
            final Point s2 = getGraphicalIntCoordinates(p1.x, p1.y, p1.z);
            g.setColor(mp.isSelected() ? theColors.getSelectionColor() : getColor(mp, doc));
            // The stub is stroked on a copy of the graphics so the caller's stroke is not
            // replaced.
            final Graphics2D g2 = (Graphics2D) g.create();
            g2.setStroke(new BasicStroke((float) getLineThickness(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.drawLine(s1.x, s1.y, s2.x, s2.y);
            g2.dispose();
            createDefaultLinePainter().paintWavyLine(g, getGraphicalIntCoordinates(coords1[0], coords1[1], 0),
                    getGraphicalIntCoordinates(coords2[0], coords2[1], 0));
            // Order 1 is implied and gets no badge; higher orders get a numbered disc.
            if (order > 1) {
                final DPoint3 e3 = new DPoint3(coords3[0], coords3[1], 0);
                transformations.transform(e3);
                paintOrderSymbol(g, order, new Color(0xC7E3FF), Color.LIGHT_GRAY, Color.BLACK, e3);
            }
        }
    }

    private void paintAttachmentPointOnCanvas(Graphics2D g, MDocument doc, MolAtom mp) {
        // Only the first bond is used; the caller checks that the atom has at least one.
        final MolBond bond = mp.getBond(0);

        final DPoint3 endPoint1 = mp.getLocation();
        final DPoint3 endPoint2 = bond.getOtherAtom(mp).getLocation();
        final double distance = endPoint2.distance(mp.getLocation());
        // The wavy line crosses the bond 0.65 molecule units from the attachment atom: the
        // dividing ratio is that length over the bond length.
        final DPoint3 p1 = GeomUtil.calcDividingPoint(
                mp.getLocation(), endPoint2, 0.65 / distance);

        final float[] coords1 = GeomUtil.getNextDirection(endPoint1, p1, 1, 1, (Math.PI) / 2.0d);
        final float[] coords2 = GeomUtil.getNextDirection(endPoint1, p1, 1, -1, (Math.PI) / 2.0d);
        final float[] coords3 = GeomUtil.getNextDirection(endPoint1, p1, 1, -1, 0.7479982508547126);

        final Point e1 = getGraphicalIntCoordinates(coords1[0], coords1[1], 0);
        final Point e2 = getGraphicalIntCoordinates(coords2[0], coords2[1], 0);

        g.setColor(getColor(mp, doc));
        final LinePainter lpainter = createDefaultLinePainter();
        // Selection overrides the atom color before the line is drawn.
        if (mp.isSelected()) {
            g.setColor(theColors.getSelectionColor());
        }

        lpainter.paintWavyLine(g, e1, e2);
        if (mp.getRgroupAttachmentPointOrder() > 1) {
            DPoint3 e3 = new DPoint3(coords3[0], coords3[1], 0);
            transformations.transform(e3);
            paintOrderSymbol(g, mp.getRgroupAttachmentPointOrder(),
                    new Color(0xC7E3FF), Color.LIGHT_GRAY, Color.BLACK,
                    e3);
        }
    }

    /**
     * Rounds rather than truncates: a screen x of 10.4 gives 10 and 10.5 gives 11.
     */
    private Point getGraphicalIntCoordinates(double x, double y, double z) {
        synchronized (common) {
            final DPoint3 dpoint3 = new DPoint3(x, y, z);
            transformations.transform(dpoint3);
            return new Point((int) Math.round(dpoint3.x),
                    (int) Math.round(dpoint3.y));
        }
    }

    private void paintAttachmentPointInHand(Graphics2D g, MolAtom att) {
        final DPoint3 location = att.getLocation();
        final double diff = 0;
        final double phi = Math.PI / 4;
        final double diffx = diff * Math.cos(phi);
        final double diffy = diff * Math.cos(phi);
        final DPoint3 endPoint1 = new DPoint3(location.x + diffx, location.y + diffy, location.z);
        final DPoint3 endPoint2 = new DPoint3(location.x - diffx, location.y - diffy, location.z);
        transformations.transform(endPoint1);
        transformations.transform(endPoint2);
        // Drawn in black whatever the atom's color or selection state.
        g.setColor(Color.BLACK);
        final LinePainter lpainter = createDefaultLinePainter();
        lpainter.paintWavyLine(g, new Point((int) endPoint1.x,(int) endPoint1.y), new Point((int) endPoint2.x, (int) endPoint2.y));
    }

    /**
     * Gets the molecule graph which is drawn: the last nonempty one
     * of the document, or the first one if all of them are empty.
     */
    private static MoleculeGraph getMainMoleculeGraph(MDocument doc) {
        int n = doc.getObjectCount();
        MoleculeGraph main = null;
        for (int j = 0; j < n; ++j) {
            MObject o = doc.getObject(j);
            if (o instanceof MChemicalStruct) {
                MChemicalStruct mcs = (MChemicalStruct) o;
                MoleculeGraph molg = mcs.getMoleculeGraph();
                // The first graph is taken even when empty and later nonempty ones replace it: for
                // nonempty A, empty B, nonempty C the result is C; with all empty it is the first;
                // with no structures it is null.
                if (main == null || !(molg.isEmpty())) {
                    main = molg;
                }
            } else if (o instanceof MMoleculeMovie) {
                MMoleculeMovie mmm = (MMoleculeMovie) o;
                MoleculeGraph molg = mmm.getCurrentMolecule();
                if (main == null || !(molg.isEmpty())) {
                    main = molg;
                }
            }
        }
        return main;
    }


    /**
     * Paints or enumerates the rgroups. Labels stereo properties and paints
     * brackets.
     *
     * @param g the graphics context
     */
    private void paintRgSgRxn(Graphics2D g, MoleculeGraph molg)
            throws SecurityException{
        final ColorCollection colors = getColors();
        // Runs under the common lock so transformations and labeller state stay consistent while
        // decorations are painted.
        synchronized (common) {
            RxnMolecule rxmol = null;
            RgMoleculeGraphIface rgmol = null;
            boolean showRLogic = false;
            // A reaction is painted directly; an R-group definition gets bold labels, its absolute
            // stereo label, member labels and RLogic, and its root may itself be a reaction.
            if (molg instanceof RxnMolecule) {
                rxmol = (RxnMolecule) molg;
            } else if (molg instanceof RgMoleculeGraphIface) {
                rgmol = (RgMoleculeGraphIface) molg;
                g.setFont(getFontSettings(g).getBoldFont());
                g.setColor(colors.getForeground());

                absStereoPainter.showAbsStereoLabel(getFontSettings(g), g,
                        molg, boundProvider);

                if (common.isRgDefinitionVisible()) {
                    showRgroupLabels(g, rgmol);
                }
                MoleculeGraph m = rgmol.getRootG();
                if (m instanceof RxnMolecule) {
                    rxmol = (RxnMolecule) m;
                }
                showRLogic = common.isRLogicVisible();
                if (showRLogic) {
                    // RLogic is placed against bounds that exclude RLogic text, so it does not
                    // push itself away.
                    new RLogicPainter(getBoundsWithoutRLogicFor(molg),getFontSettings(g)).showRLogic(g, molg);
                }
            }
            // Absolute stereo labels for reactions and plain molecules are drawn here; R-group
            // definitions already got theirs above.
            if (common.isAbsLabelVisible()) {
                g.setFont(getFontSettings(g).getBoldFont());
                g.setColor(colors.getForeground());
                if (rxmol != null)
                    absStereoPainter.showAbsStereoLabel(getFontSettings(g), g,
                            rxmol, boundProvider);
                else if (rgmol == null && molg.isAbsStereo()) {
                    absStereoPainter.showAbsStereoLabel(getFontSettings(g), g,
                            molg, boundProvider);
                }
            }

            if (rxmol != null) {
                paintReaction(g, rxmol);
            }

            if (molg instanceof Molecule) {
                final Molecule mm = (Molecule) molg;
                RgMolecule rmm = null;
                if (mm instanceof RgMolecule) {

                    rmm = (RgMolecule) mm;
                    if (common.isRgDefinitionVisible()) {

                        // Members are visited from the last R-group and member backwards when
                        // definitions are visible; their brackets and data sgroups are painted
                        // before the root's.
                        for (int i = rmm.getRgroupCount() - 1; i >= 0; --i) {
                            for (int j = rmm.getRgroupMemberCount(i) - 1; j >= 0; --j) {
                                MoleculeGraph mg = rmm.getRgroupMemberG(i, j);
                                if (mg instanceof Molecule) {
                                    Molecule molecule = (Molecule)mg;
                                    if (molecule.getSgroupCount() >= 0) {
                                        paintSgroupBrackets(g, molecule);
                                    }
                                }
                            }
                        }
                    }
                    if (rmm.getRoot().getSgroupCount() >= 0) {
                        paintSgroupBrackets(g, rmm.getRoot());
                    }
                } else if (mm.getSgroupCount() > 0) {
                    paintSgroupBrackets(g, mm);
                }

                /*
                * Show register numbers.
                * */
                String[] s = MoleculePaintingUtil.decodeRegno(mm);
                if (s != null) {
                    g.setColor(colors.getForeground());
                    g.setFont(getFontSettings(g).getFont());
                    for (int i = 0; i < s.length; ++i) {
                        final int ascent = (int) getFontSettings(g).getAscent(s[i], FontType.Normal);
                        final int fh = (int) getFontSettings(g).getHeight(s[i], FontType.Normal);
                        drawString(g, s[i], 0, ascent + i * fh);
                    }
                }
            }
        }
    }

    /**
     * Shows all r-group labels of an rgroup definition
     *
     * @param g the graphics context
     * @param rgmol the rgroup definition
     */
    private void showRgroupLabels(Graphics2D g, RgMoleculeGraphIface rgmol) {
        // For each R-group the label is right-aligned against the leftmost member bound and set at
        // the mean screen y of the members' centers; centers at y 100 and 140 give 120.
        final int ng = rgmol.getRgroupCount();
        MoleculeGraph[] molarr = new MoleculeGraph[1];
        for (int i = 0; i < ng; i++) {
            int minx = Integer.MAX_VALUE;
            int nmembers = rgmol.getRgroupMemberCount(i);
            double centery = 0;
            for (int j = 0; j < nmembers; j++) {
                MoleculeGraph rgroup = rgmol.getRgroupMemberG(i, j);
                molarr[0] = rgroup;
                Rectangle r = getBoundsWithoutRLogicFor(rgroup).getBounds();
                if (r.x < minx) {
                    minx = r.x;
                }

                DPoint3 p = rgroup.calcCenter();
                transformations.transform(p);
                centery += p.y; // average vert. pos. of r-group definitions

            }
            // R-groups without members get no label, which also avoids dividing by zero.
            if (nmembers > 0) {
                centery /= (double) nmembers;

                String s = rgmol.getRgroupDisplayLabel(i) + " = ";
                int w = (int) getFontSettings(g).getBounds(s, FontType.Bold).getWidth();

                // The label's right edge touches minx, and its baseline sits one descent below the
                // averaged center.
                drawString(g,s,minx-w,(int)Math.round(centery + getFontSettings(g).getDescent(s, FontType.Bold)));

            }
            
        }

    }
    

    /**
     * For each structure its parts and the graph entry are added: the graph first in transparent
     * mode, last otherwise, so brackets and decorations of the graph are painted over its atoms
     * and bonds; visible graphical objects follow, then leftover incipient bonds.
     */
    private int fillObjectArray(final Object[] objs, final MDocument doc, final List<MolAtom[]> allIncipientBonds) {
        int i = 0;
        final List<MObject> list = doc.getAllObjects();
        final int n = list.size();
        for (int j = 0; j < n; ++j) {
            final MObject o = list.get(j);
            if (o instanceof MChemicalStruct) {
                MChemicalStruct mcs = (MChemicalStruct) o;
                MoleculeGraph molg = mcs.getMoleculeGraph();
                if (isTransparent()) {
                    objs[i++] = molg;
                    i = fillObjectArray(objs, molg, allIncipientBonds, i);
                } else {
                    i = fillObjectArray(objs, molg, allIncipientBonds, i);
                    objs[i++] = molg;
                }
            } else if (o instanceof MMoleculeMovie) {
                MMoleculeMovie mmm = (MMoleculeMovie) o;
                MoleculeGraph molg = mmm.getCurrentMolecule();
                if (isTransparent()) {
                    objs[i++] = molg;
                    i = fillObjectArray(objs, molg, allIncipientBonds, i);
                } else {
                    i = fillObjectArray(objs, molg, allIncipientBonds, i);
                    objs[i++] = molg;
                }
            } else
                if (common.isVisibleObject(o, doc)) {
                    objs[i++] = o;
                }
        }
        // Incipient bonds not claimed by any structure are appended at the end.
        if (allIncipientBonds != null) {
            for (int j = 0; j < allIncipientBonds.size(); ++j) {
                objs[i++] = allIncipientBonds.get(j);
            }
        }
        return i;
    }

    /**
     * Only atoms of visible sets are added; returns the next free index.
     */
    private int fillAtoms(MoleculeGraph umol, Object[] objs, int nobjs)
    {
        int retnobjs = nobjs;
        final int na = umol.getAtomCount();
        for (int i = 0; i < na; ++i) {
            final MolAtom a = umol.getAtom(i);
            if (common.isSetVisible(a.getSetSeq())) {
                objs[retnobjs++] = a;
            }
        }
        return retnobjs;
    }
    
    private int fillObjectArray(final Object[] objs, final MoleculeGraph molg,
            final List<MolAtom[]> allIncipientBonds, int objectCount) {
        int nobjs = objectCount;
        final int dispopts = common.getDispopts();
        final RenderingStyle style = RenderingStyle.get(dispopts);
        final int enableRgroups = dispopts & 0x4000000;
        MoleculeGraph umol;
        // The graph choice must match countObjects, or the counted array size would not fit the
        // filled objects.
        if (molg instanceof RgMoleculeGraphIface && enableRgroups == 0) {
            umol = ((RgMoleculeGraphIface) molg).getRootG();
        } else {
            umol = molg.getGraphUnion();
        }
        
        // In transparent mode atoms come first, so after the last atom setExtraClips can cut the
        // labels out of the clip for the bonds that follow.
        if (isTransparent()) {
            nobjs = fillAtoms(umol, objs, nobjs);
        }
        
        // Spacefill style paints no bonds.
        final int nb = style.equals(RenderingStyle.SPACEFILL)
                ? 0 : umol.getBondCount();

        for (int i = 0; i < nb; ++i) {
            final MolBond b = umol.getBond(i);
            int g1 = b.getAtom1().getSetSeq();
            int g2 = b.getAtom2().getSetSeq();
            // A bond is painted only when both of its atoms are in visible sets.
            if (common.isSetVisible(g1) && common.isSetVisible(g2)) {
                objs[nobjs++] = umol.getBond(i);
            }
        }

        // This also removes the incipient bonds of this graph from the shared list, so each is
        // placed only once.
        final List<MolAtom[]> incb = findIncipientBondsInMol(allIncipientBonds,
                molg);
        if (incb != null) {
            for (int i = incb.size() - 1; i >= 0; i--) {
                MolAtom[] atoms = incb.get(i);
                int g1 = atoms[0].getSetSeq();
                int g2 = atoms[1].getSetSeq();
                if (common.isSetVisible(g1) && common.isSetVisible(g2)) {
                    objs[nobjs++] = atoms;
                }
            }
        }
        
        // In opaque mode atoms follow bonds so their labels, painted with a cleared background,
        // cover bond ends.
        if (!isTransparent()) {
            nobjs = fillAtoms(umol, objs, nobjs);
        }
        
        return nobjs;
    }

    private int countObjects(final MDocument doc, final List<MolAtom[]> allIncipientBonds) {
        // Upper bound: every incipient bond, atoms plus bonds plus one graph entry per structure,
        // and each visible object; atoms of hidden sets are counted though not filled.
        int nobjs = allIncipientBonds != null ? allIncipientBonds.size() : 0;
        final List<MObject> list = doc.getAllObjects();
        final int n = list.size();
        for (int i = 0; i < n; ++i) {
            final MObject o = list.get(i);
            if (o instanceof MChemicalStruct) {
                final MChemicalStruct mcs = (MChemicalStruct) o;
                nobjs += countObjects(mcs.getMoleculeGraph()) + 1;
            } else if (o instanceof MMoleculeMovie) {
                MMoleculeMovie mm = (MMoleculeMovie) o;
                nobjs += countObjects(mm.getCurrentMolecule()) + 1;
            } else if (common.isVisibleObject(o, doc)) {
                ++nobjs;
            }
        }
        return nobjs;
    }

    private int countObjects(final MoleculeGraph molg) {
        final int dispopts = common.getDispopts();
        final RenderingStyle style = RenderingStyle.get(dispopts);
        final int enableRgroups = dispopts & 0x4000000;
        MoleculeGraph umol;
        // Same graph choice as fillObjectArray; the two must stay in sync.
        if (molg instanceof RgMoleculeGraphIface && enableRgroups == 0) {
            umol = ((RgMoleculeGraphIface) molg).getRootG();
        } else {
            umol = molg.getGraphUnion();
        }
        final int na = umol.getAtomCount();
        final int nb = style.equals(RenderingStyle.SPACEFILL) ? 0 : umol.getBondCount();
        return na + nb;
    }

    /*
    * Paints the cell borders of a multi page view.
    */
    public void paintMultipage(Graphics2D g, MDocument doc) {
        final DPoint3 p1 = new DPoint3();
        final DPoint3 p2 = new DPoint3();
        g.setColor(getMultipageColor());
        // Needs page settings with multipage enabled; otherwise only the color is set.
        if (doc != null && (doc.getPageSettings() != null && doc.getPageSettings().isMultiPageEnabled())) {
            final PageSettings ps = doc.getPageSettings();
            // Columns + 1 vertical lines and rows + 1 horizontal lines form the grid: 2 columns by
            // 3 rows give 3 vertical and 4 horizontal lines.
            for (int i = 0; i < ps.getColumnCount() + 1; i++) {
                p1.x = ps.getUpperLeftPoint().x + i * ps.getWidth();
                p1.y = ps.getUpperLeftPoint().y;
                p1.z = ps.getUpperLeftPoint().z;
                p2.x = ps.getUpperLeftPoint().x + i * ps.getWidth();
                p2.y = ps.getUpperLeftPoint().y + ps.getHeight() * ps.getRowCount();
                p2.z = ps.getUpperLeftPoint().z;
                transformations.transform(p1);
                transformations.transform(p2);
                g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p2.x), (int) Math.ceil(p2.y));

            }
            for (int i = 0; i < ps.getRowCount() + 1; i++) {
                p1.x = ps.getUpperLeftPoint().x;
                p1.y = ps.getUpperLeftPoint().y + i * ps.getHeight();
                p1.z = ps.getUpperLeftPoint().z;
                p2.x = ps.getUpperLeftPoint().x + ps.getWidth() * ps.getColumnCount();
                p2.y = ps.getUpperLeftPoint().y + i * ps.getHeight();
                p2.z = ps.getUpperLeftPoint().z;
                transformations.transform(p1);
                transformations.transform(p2);
                g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p2.x), (int) Math.ceil(p2.y));
            }
            // Margins and the selected page are drawn over the grid.
            paintMargin(g, ps);
            paintSelectedPage(g, doc);
        }
    }

    private void paintMargin(Graphics2D g, PageSettings ps) {
        DPoint3 upperLeft;
        upperLeft = ps.getUpperLeftPoint().clone();
        transformations.transform(upperLeft);
        final DPoint3 p1 = ps.getUpperLeftPoint().clone();
        final DPoint3 p2 = ps.getUpperLeftPoint().clone();
        final DPoint3 p3 = ps.getUpperLeftPoint().clone();
        final DPoint3 p4 = ps.getUpperLeftPoint().clone();
        // Each cell gets an inner rectangle inset by the four margins.
        for (int column = 0; column < ps.getColumnCount(); column++) {
            for (int row = 0; row < ps.getRowCount(); row++) {
                p1.x = ps.getUpperLeftPoint().x + column * ps.getWidth() + ps.getLeftMargin();
                p1.y = ps.getUpperLeftPoint().y + row * ps.getHeight() + ps.getTopMargin();
                p2.x = ps.getUpperLeftPoint().x + (column + 1) * ps.getWidth() - ps.getRightMargin();
                p2.y = ps.getUpperLeftPoint().y + row * ps.getHeight() + ps.getTopMargin();
                p3.x = ps.getUpperLeftPoint().x + column * ps.getWidth() + ps.getLeftMargin();
                p3.y = ps.getUpperLeftPoint().y + (row + 1) * ps.getHeight() - ps.getBottomMargin();
                p4.x = ps.getUpperLeftPoint().x + (column + 1) * ps.getWidth() - ps.getRightMargin();
                p4.y = ps.getUpperLeftPoint().y + (row + 1) * ps.getHeight() - ps.getBottomMargin();
                p1.z = p2.z = p3.z = p4.z = ps.getUpperLeftPoint().z;
                transformations.transform(p1);
                transformations.transform(p2);
                transformations.transform(p3);
                transformations.transform(p4);
                g.setColor(getCommon().getMultipageMarginColor());
                g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p2.x), (int) Math.ceil(p2.y));
                g.drawLine((int) Math.ceil(p2.x), (int) Math.ceil(p2.y), (int) Math.ceil(p4.x), (int) Math.ceil(p4.y));
                g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p3.x), (int) Math.ceil(p3.y));
                g.drawLine((int) Math.ceil(p3.x), (int) Math.ceil(p3.y), (int) Math.ceil(p4.x), (int) Math.ceil(p4.y));
            }
        }
    }

    private void paintSelectedPage(Graphics2D g, MDocument doc) {
        final DPoint3 p1 = new DPoint3();
        final DPoint3 p2 = new DPoint3();
        final PageSettings ps = doc.getPageSettings();
        g.setColor(getMultipageSelectionColor());
        // Pages are numbered row by row: page 5 with 3 columns is column 2, row 1.
        int column = ps.getSelectedPage() % ps.getColumnCount();
        int row = ps.getSelectedPage() / ps.getColumnCount();

        p1.x = ps.getUpperLeftPoint().x + column * ps.getWidth();
        p1.y = ps.getUpperLeftPoint().y + row * ps.getHeight();
        p2.x = ps.getUpperLeftPoint().x + (column + 1) * ps.getWidth();
        p2.y = ps.getUpperLeftPoint().y + row * ps.getHeight();
        p1.z = p2.z = ps.getUpperLeftPoint().z;
        transformations.transform(p1);
        transformations.transform(p2);
        g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p2.x), (int) Math.ceil(p2.y));
        // Each edge is drawn twice, the second line one pixel toward the inside, giving a
        // two-pixel frame.
        g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y) + 1, (int) Math.ceil(p2.x), (int) Math.ceil(p2.y) + 1);

        p1.x = ps.getUpperLeftPoint().x + (column + 1) * ps.getWidth();
        p1.y = ps.getUpperLeftPoint().y + row * ps.getHeight();
        p2.x = ps.getUpperLeftPoint().x + (column + 1) * ps.getWidth();
        p2.y = ps.getUpperLeftPoint().y + (row + 1) * ps.getHeight();
        p1.z = p2.z = ps.getUpperLeftPoint().z;
        transformations.transform(p1);
        transformations.transform(p2);
        g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p2.x), (int) Math.ceil(p2.y));
        g.drawLine((int) Math.ceil(p1.x) - 1, (int) Math.ceil(p1.y), (int) Math.ceil(p2.x) - 1, (int) Math.ceil(p2.y));

        p1.x = ps.getUpperLeftPoint().x + (column + 1) * ps.getWidth();
        p1.y = ps.getUpperLeftPoint().y + (row + 1) * ps.getHeight();
        p2.x = ps.getUpperLeftPoint().x + column * ps.getWidth();
        p2.y = ps.getUpperLeftPoint().y + (row + 1) * ps.getHeight();
        p1.z = p2.z = ps.getUpperLeftPoint().z;
        transformations.transform(p1);
        transformations.transform(p2);
        g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p2.x), (int) Math.ceil(p2.y));
        g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y) - 1, (int) Math.ceil(p2.x), (int) Math.ceil(p2.y) - 1);

        p1.x = ps.getUpperLeftPoint().x + column * ps.getWidth();
        p1.y = ps.getUpperLeftPoint().y + (row + 1) * ps.getHeight();
        p2.x = ps.getUpperLeftPoint().x + column * ps.getWidth();
        p2.y = ps.getUpperLeftPoint().y + row * ps.getHeight();
        p1.z = p2.z = ps.getUpperLeftPoint().z;
        transformations.transform(p1);
        transformations.transform(p2);
        g.drawLine((int) Math.ceil(p1.x), (int) Math.ceil(p1.y), (int) Math.ceil(p2.x), (int) Math.ceil(p2.y));
        g.drawLine((int) Math.ceil(p1.x) + 1, (int) Math.ceil(p1.y), (int) Math.ceil(p2.x) + 1, (int) Math.ceil(p2.y));
    }

    public void paintMultipageHeader(Graphics2D g, MDocument doc) {
        final DPoint3 p1 = new DPoint3();
        final DPoint3 p2 = new DPoint3();
        g.setColor(getMultipageColor());
        if (doc != null && (doc.getPageSettings() != null && doc.getPageSettings().isMultiPageEnabled())) {
            final PageSettings ps = doc.getPageSettings();
            final Font originalFont = g.getFont();
            g.setFont(getFontSettings(g).getFont());
            // Total pages for the "Page k of n" text, where k counts row by row from 1.
            final int allPages = ps.getRowCount() * ps.getColumnCount();
            for(int j = 0; j < ps.getColumnCount(); j++) {
                for (int i = 0; i < ps.getRowCount(); i++) {
                    p1.x = ps.getUpperLeftPoint().x + j * ps.getWidth();
                    p1.y = ps.getUpperLeftPoint().y + i * ps.getHeight();
                    p1.z = ps.getUpperLeftPoint().z;
                    p2.x = ps.getUpperLeftPoint().x + (j + 1) * ps.getWidth();
                    p2.y = ps.getUpperLeftPoint().y + i * ps.getHeight();
                    p2.z = ps.getUpperLeftPoint().z;
                    transformations.transform(p1);
                    transformations.transform(p2);
                    String title = "";
                    final MoleculeGraph m = doc.getMainMoleculeGraph();
                    if (m instanceof Molecule) {
                        // The title is the main molecule's name indented by eight spaces;
                        // non-Molecule graphs get an empty title.
                        title = "        " + ((Molecule) m).getName();
                    }
                    Rectangle2D titleBounds = getFontSettings(g).getBounds(title, FontType.Normal);
                    // Title and page number baselines sit two text heights below the cell's top
                    // edge; the page number is right-aligned with trailing spaces as padding.
                    drawString(g, title, (int) Math.ceil(p1.x), (int) Math.ceil(p1.y +  2 * titleBounds.getHeight() ));
                    final String pageNumbering = "Page " + Integer.toString(i * ps.getColumnCount() + j + 1) + " of " + Integer.toString(allPages) + "        ";
                    final Rectangle2D pageNumberingBounds = getFontSettings(g).getBounds(pageNumbering, FontType.Normal);
                    drawString(g, pageNumbering, (int) Math.ceil(p2.x - pageNumberingBounds.getWidth()), (int) Math.ceil(p2.y + 2 * pageNumberingBounds.getHeight()));
                }
            }
            g.setFont(originalFont);
        }

    }

    private static List<MolAtom[]> findIncipientBonds(MDocument doc) {
        List<MolAtom[]> v = null;
        for (int i = 0; i < doc.getObjectCount(); ++i) {
            MObject o = doc.getObject(i);
            if (o instanceof MEFlow) {
                // Only flows whose second object is an atom pair count as incipient bonds; returns
                // null when there are none.
                Object sink = ((MEFlow) o).getMolObject(1);
                if (sink != null && sink instanceof MolAtom[]) {
                    MolAtom[] atoms = (MolAtom[]) sink;
                    if (v == null) {
                        v = new ArrayList<MolAtom[]>();
                    }
                    v.add(atoms);
                }
            }
        }
        return v;
    }

    private static List<MolAtom[]> findIncipientBondsInMol(List<MolAtom[]> u,
            MoleculeGraph m) {
        List<MolAtom[]> v = null;
        if (u != null) {
            for (int i = 0; i < u.size(); ++i) {
                MolAtom[] atoms = u.get(i);
                //if m contains atom, v takes u element
                if (m.contains(atoms[0])) {
                    if (v == null) {
                        v = new ArrayList<MolAtom[]>();
                    }
                    v.add(atoms);
                    u.remove(i);
                    --i;
                }
            }
        }
        return v;
    }

    /**
    * Applies graphics rotation to DPoint3 coordinate transformations.
    *
    * @param g  the graphics context
    * @return   always false
    */
    public boolean transformGraphics(Graphics2D g, MoleculeGraph mol) {
        // After this the graphics transform itself maps molecule coordinates to screen, so
        // screenCoords are filled with raw molecule positions.
        final AffineTransform atg = g.getTransform();
        final AffineTransform at = transformations.getAffineTransform();
        atg.concatenate(at);
        g.setTransform(atg);

        // A thin stroke in molecule units, since the concatenated transform scales it up.
        final Stroke stroke = new BasicStroke(0.064f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        g.setStroke(stroke);

        final MoleculeGraph molgraph = mol.getGraphUnion();
        final int na = molgraph.getAtomCount();
        screenCoords = new DPoint3[na];
        coveringLabels.clear();
        for (int i = 0; i < na; ++i) {
            screenCoords[i] = new DPoint3();
            molgraph.getAtom(i).getLocation(screenCoords[i]);
        }
        return false;
    }

    private boolean recalcScreenCoords(final MoleculeGraph mol) {
        final MoleculeGraph molgraph = mol.getGraphUnion();
        final int na = molgraph.getAtomCount();
        // The array is reallocated only when the atom count changes; new entries start at the
        // transformed origin and are overwritten below.
        if (screenCoords == null || screenCoords.length != na) {
            screenCoords = new DPoint3[na];
            coveringLabels.clear();
            DPoint3 defaultValue = new DPoint3(0, 0, 0);
            transformations.transform(defaultValue);
            for (int i = 0; i < na; ++i) {
                screenCoords[i] = defaultValue.clone();
            }
        }
        double maxz = -Double.MAX_VALUE;
        double minz = Double.MAX_VALUE;

        for (int i = 0; i < na; ++i) {
            final DPoint3 p = screenCoords[i];
            // Depth is measured on molecule coordinates before the point is transformed in place
            // to screen coordinates.
            molgraph.getAtom(i).getLocation(p);
           /*
           * find screen coordinates of all atoms in the molecule
           * */
            if (maxz < p.z) {
                maxz = p.z;
            }
            if (minz > p.z) {
                minz = p.z;
            }
            transformations.transform(p);
        }

        // True only for a real z spread: a flat molecule gives 0 and an empty one gives negative
        // infinity, both false.
        return (maxz - minz) > 0.1d;
    }

    /**
    * Draws a circular ring around an atom.
    *
    * @param p1  the molecule coordinates of the atom
    * @param p2  the molecule coordinates of the paiting point
    * @param r   the scaled radius of the ring
    * @param g   the graphics context
    */
    public void ringAround(DPoint3 p1, DPoint3 p2, double r, Graphics2D g) {
        // Clones keep the atom locations untouched.
        final DPoint3 q1 = p1.clone();
        final DPoint3 q2 = p2.clone();
        transformations.transform(q1);
        transformations.transform(q2);
        ringAround(q1.toPoint2D(), q2.toPoint2D(), r, g);
    }

    /**
    * Draws a circular ring around an atom.
    *
    * @param q1  the screen coordinates of the atom
    * @param q2  the screen coordinates of the paiting point
    * @param r   the scaled radius of the ring
    * @param g   the graphics context
    */
    public void ringAround(Point2D q1, Point2D q2, double r, Graphics2D g) {
        final double radius = r * scale;
        final int w = (int) (2.0 * radius + 0.5);
        final double dx = q2.getX() - q1.getX();
        final double dy = q2.getY() - q1.getY();
        final double epsilon = 1.0e-12;
        int f = 0;
        if (dx * dx + dy * dy > epsilon * epsilon) {
            // f is the screen direction from q1 to q2 in degrees plus 180, rounded: q2 right of q1
            // gives f = 180, so q1 gets the left half circle (90 to 270) and q2 the right half
            // (270 to 450), a rounded outline around the pair; coincident points give f = 0 and a
            // full circle.
            f = ((int) (180.5 + Math.atan2(-dy, dx) * 180.0 / Math.PI)) % 360;
        }
        g.drawArc((int) (q1.getX() - radius),
                (int) (q1.getY() - radius), w, w, f - 90, 180);
        g.drawArc((int) (q2.getX() - radius),
                (int) (q2.getY() - radius), w, w, f + 90, 180);
    }

    /**
    * Draws a circular ring around an atom.
    *
    * @param a  the atom to highlight
    * @param g  the graphics context
    */
    public void hilitAtom(final MolAtom a, double r, Graphics2D g) {
        g.setColor(getColors().getAtomHighlightColor());
        hilitPoint(a.getLocation(), r, g);
    }

    /**
    * Draws a circular ring around a point.
    *
    * @param p  the molecule coordinates of the paiting point
    * @param g  the graphics context
    */
    public void hilitPoint(DPoint3 p, double r, Graphics2D g) {
        // Works on a copy so the caller's point is not transformed.
        hilitPoint0(new DPoint3(p), new double[2], r, g);
    }

    private void hilitPoint0(DPoint3 p, double[] offsetVect, double r,
            Graphics2D g) {
        transformations.transform(p);
        p.x += offsetVect[0];
        p.y += offsetVect[1];
        // Unlike ringAround the radius also includes the bond length scale modifier.
        final double radius = r * scale * common.getBondLengthScaleModifier();
        final int w = (int) (2.0 * radius + 0.5);
        g.drawOval((int) (p.x - radius),
                (int) (p.y - radius), w, w);
    }

    private void hilitMulticenter(final MolAtom a, MoleculeGraph molg,
            Graphics2D g) {
        // Only atno 137 atoms inside a Molecule are looked up; the whole containing multicenter
        // sgroup is highlighted.
        if (a.getAtno() == 137  &&  molg instanceof Molecule) {
            final Molecule molecule = (Molecule)molg;
            final Sgroup sg = molecule.findContainingMulticenterSgroup(a);
            if (sg != null) {
                hilitSgroup(molecule, sg, g);
            }
        }
    }

    /**
    * Draws two circular rings around the two atoms which a bond is between.
    *
    * @param mol  a molecule where the bond is
    * @param g  the graphics context
    */
    public void hilitBond(MoleculeGraph mol, MolBond b, double r, Graphics2D g) {
        if (b.getAtom1().getAtno() == 137) {
            hilitMulticenter(b.getAtom1(), mol, g);
        }
        if (b.getAtom2().getAtno() == 137) {
            hilitMulticenter(b.getAtom2(), mol, g);
        }

        // After the rings the shared labeller is reset and bound to this molecule.
        hilitAtomPair(b.getAtom1(), b.getAtom2(), r, g);
        synchronized (common) {
            atomLabeller.reset();
            atomLabeller.setMol(mol);
        }
    }

    /**
    * Draws two circular rings around atoms.
    *
    * @param a1  the first atom
    * @param a2  the second atom
    * @param g   the graphics context
    */
    public void hilitAtomPair(MolAtom a1, MolAtom a2, double r, Graphics2D g) {
        g.setColor(getColors().getAtomHighlightColor());
        DPoint3 p1 = a1.getLocation();
        DPoint3 p2 = a2.getLocation();
        ringAround(p1, p2, r, g);
    }

    /**
    * Draws something around an object.
    *
    * @param o    the object
    * @param doc  the document where the object is
    * @param g    the graphics context
    */
    public void hilitObject(final MDocument doc, final MObject o, Graphics2D g) {

        final ColorCollection colors = getColors();
        Color c = o.getColor();
        if (c == null) {
            c = colors.getForeground();
        }
        // For an R-group molecule the root is checked for the reaction arrow.
        MoleculeGraph molg = doc.getMainMoleculeGraph();
        if (molg instanceof RgMolecule) {
            molg = ((RgMolecule) molg).getRoot();
        }
        final GraphicsPainter gp = grPres.getGraphicsPainter(o.getClass());
        // Points of the reaction arrow are drawn only when they are not midpoints; other objects
        // always get painted, text boxes with the graphical highlight color.
        if (isReactionArrowPoint(molg, o)) {
            if (!(o instanceof MMidPoint)) {
                gp.paint(o, g, transformations.getTransformMatrix(), getCommon(), (doc!=null)? doc.getFocus() == o : false, c, colors.getSelectionColor(),colors.getSelectionColor());
            }
        } else {
            gp.paint(o, g, transformations.getTransformMatrix(), getCommon(), (doc != null) ? doc.getFocus() == o : false, c, colors.getSelectionColor(),(o instanceof MTextBox) ? colors.getGraphicalHighligthColor() : colors.getSelectionColor());
        }
    }

    private static boolean isReactionArrowPoint(final MoleculeGraph molg, final MObject o) {
        boolean isEndPoint = false;
        if (o instanceof MPoint && molg instanceof RxnMolecule) {
            final MPolyline arrow = ((RxnMolecule) molg).getItsArrow();
            isEndPoint = arrow != null && o.isChildOf(arrow);
        }
        return isEndPoint;
    }

    private void highlightRelatedObject(final Sgroup sg, Graphics2D g, final MoleculeGraph mol) {
        // Brackets are painted first, then each one is repainted in the highlight color.
        paintSgroupBrackets(g, sg, false);
        if (sg.getBracketCount() != 0 && (!sg.getSgroupType().equals(SgroupType.MULTIPLE) || sg.getXState() != 1))
        {
            /*
            * separately highlights each bracket of the sgroup.
            * */
            ArrayList<MBracket> objects = sg.getBrackets();
            Color c = null;
            for (int i = 0; i < objects.size(); i++) {
                final MObject object = objects.get(i);
                // The bracket's own color is swapped for the highlight color only while it is
                // painted, then put back.
                c = object.getColor();
                object.setColor(getColors().getAtomHighlightColor());
                hilitObject(mol.getDocument(), object, g);
                object.setColor(c);
            }
        }
    }

    /**
    * Draws rings around atoms in an sgroup.
    *
    * @param mol  the molecule which the sgroup belongs to
    * @param sg   the sgroup
    * @param g    the graphics context
    */
    public void hilitSgroup(MoleculeGraph mol, Sgroup sg, Graphics2D g) {
        g.setColor(getColors().getAtomHighlightColor());

        highlightRelatedObject(sg, g, mol);

        // Half the font size expressed in molecule units; hilitPoint converts back, so font 12 at
        // scale 20 gives 0.3 and a pixel radius of 6 times the modifier.
        final double sr = (getFontSettings(g).getFont().getSize2D() / scale) * 0.5d ;
        for (int i = 0; i < sg.getAtomCount(); ++i) {
            hilitPoint(sg.getAtom(i).getLocation(), sr, g);
        }

        if (sg instanceof MulticenterSgroup) {
            final MulticenterSgroup msg = (MulticenterSgroup)sg;
            if (msg.getCentralAtom() != null) {
                hilitPoint(msg.getCentralAtom().getLocation(), sr, g);
            }
        }
        if (sg instanceof DataSgroup) {
            // A data sgroup without atoms highlights its parent's brackets.
            if (sg.getAtomCount() == 0  &&  sg.getParentSgroup() != null) {
                highlightRelatedObject(sg.getParentSgroup(), g, mol);
            }
            hilitDataSgroup((DataSgroup)sg, g);
        }
    }

    private void hilitDataSgroup(final DataSgroup dsg, Graphics2D g) {
        Rectangle2D r2 = DataSgroupPaintingUtil.getDoublePreciseDataLabelBounds(dsg, getFontSettings(g));
        // Field type 4 data is repainted in blue before its frame is drawn; the previous color is
        // restored.
        if (dsg.getFieldType() == 4) {
            Color originalColor = g.getColor();
            g.setColor(Color.BLUE);
            paintDataSgroup(g, dsg);
            g.setColor(originalColor);
        }
        // Detached data gets one frame at its absolute position; attached data gets one frame per
        // atom, offset by the label bounds from each atom's screen point.
        if (dsg.isDataDetached()) {
            final DPoint3 p1 = dsg.getAbsoluteXY();
            transformations.transform(p1);
            Rectangle2D r3 = new Rectangle2D.Double(p1.x + r2.getX(), p1.y + r2.getY(), r2.getWidth(), r2.getHeight());
            g.draw(r3);
        } else {
            final DPoint3 p1 = new DPoint3();
            p1.z = 0;
            for (int i = 0; i < dsg.getAtomCount(); ++i) {
                final MolAtom atom = dsg.getAtom(i);
                p1.x = atom.getX();
                p1.y = atom.getY();
                transformations.transform(p1);
                Rectangle2D r3 = new Rectangle2D.Double(p1.x + r2.getX(), p1.y + r2.getY(), r2.getWidth(), r2.getHeight());
                g.draw(r3);
            }
        }
    }

    /**
    * Draws a rectangle around a point.
    *
    * @param point --- the molecule coordinates of the paiting point
    * @param g --- the graphics context
    */
    public void movPic(DPoint3 point, double r, Graphics2D g) {
        final DPoint3 p = point.clone();
        transformations.transform(p);
        final double radius = r * scale;
        // A square of side about 2 r scale pixels centered on the point.
        final int w = (int)(2.0 * radius + 0.5);
        g.setColor(getColors().getAtomHighlightColor());
        g.drawRect((int)(p.x - radius), (int)(p.y - radius), w, w);
    }

    /**
    * Draws a rotational circle centered at the command picture.
    *
    * @param p        the molecule coordinates of the center point
    * @param r        the radius
    * @param phi      the current rotation angle
    * @param g        the graphics context
    * @param dragged  true if a mouse drag arrived
    */
    public void rot2dPic(DPoint3 p, double r, double phi, Graphics2D g, boolean dragged) {
        final DPoint3 q = p.clone();
        transformations.transform(q);
        // zPhi records the angle when a drag starts so the displayed angle counts from there;
        // without a drag it resets to 0.
        if (!dragged) {
            wasDragged = false;
            zPhi = 0;
        }
        if (!wasDragged && dragged) {
            wasDragged = true;
            zPhi = phi;
        }
        if (dragged) {
            rotStr(phi, g);
        }
        rotPic(q, r, phi, null, 6, true, g);
    }

    /**
    * Draws a rotational sphere centered at the command picture.
    *
    * @param p              the molecule coordinates of the center point
    * @param r              the radius
    * @param xphi           the current x rotation angle
    * @param yphi           the current y rotation angle
    * @param phi            the current z rotation angle
    * @param g              the graphics context
    * @param dragged        true if a mouse drag arrived
    * @param rotateDirection  the current rotation axis, 0 if none
    */
    public void rot3dPic(DPoint3 p, double r, double xphi, double yphi, double phi, Graphics2D g, boolean dragged, int rotateDirection) {
        final DPoint3 q = p.clone();
        transformations.transform(q);
        final CTransform3D t = new CTransform3D();
        // When both x and y angles are zero the axis x component falls back to 1.
        double rotdirX = (xphi == 0 && yphi == 0) ? 1 : xphi;
        t.setRotation(-yphi, rotdirX, 0, Math.PI / 2);
        t.setRotationCenter(q);
        final boolean paintString = dragged && rotateDirection != 0;
        // A change of rotation axis restarts the displayed angle from the current phi.
        if (rotateDirection != prevAxis) {
            zPhi = phi;
            prevAxis = rotateDirection;
        }
        if (!dragged) {
            prevAxis = 0;
            wasDragged = false;
            zPhi = 0;
        }
        if (!wasDragged && dragged) {
            wasDragged = true;
            zPhi = phi;
        }
        if (paintString) {
            rotStr(phi, g);
        }
        rotPic(q, r, phi, t, 9, false, g);
    }

    private void rotStr(double phi, Graphics2D g) {
        g.setColor(getColors().getForeground());
        final FontMetrics fm = g.getFontMetrics();
        // The angle turned since drag start is brought into (-180, 180]: 370 gives 10 and -200
        // gives 160.
        double phiC = Math.toDegrees(phi - zPhi);
        while (phiC > 360) {
            phiC -= 360;
        }
        while (phiC < -360) {
            phiC += 360;
        }
        if (phiC < -180) {
            phiC += 360;
        }
        if (phiC > 180) {
            phiC -= 360;
        }
        final String phiS = String.format("%2.2f\u00b0", phiC);
        final int phiW = fm.stringWidth(phiS)+1;
        // Drawn right-aligned in the top-right corner of the clip.
        drawStringToCanvas(phiS, g, g.getClipBounds().x + g.getClipBounds().width - phiW, g.getClipBounds().y + fm.getHeight());
    }

    private void rotPic(DPoint3 q, double r, double phi, CTransform3D t, int n, boolean saw, Graphics2D g) {
        final double rad = r * scale;
        final double d = rad / 3d;
        g.setColor(getColors().getAtomHighlightColor());
        // With saw each step adds an outer point at rad + rad/3, giving 2n points in a toothed
        // ring; otherwise n points.
        final DPoint3[] pts1 = new DPoint3[saw ? 2 * n : n];
        final DPoint3[] pts2 = new DPoint3[saw ? 2 * n : n];
        final double dz = rad / 3d;
        for (int i = 0; i < n; ++i) {
            final double f = phi + 2d * Math.PI * ((double) i) / ((double) n);
            final double c = Math.cos(f);
            final double s = Math.sin(f);
            final int k = saw ? 2 * i : i;
            // Two copies of the ring sit at q.z + rad/3 and q.z - rad/3; the optional 3D transform
            // tilts them.
            pts1[k] = new DPoint3(q.x + rad * c, q.y - rad * s, q.z + dz);
            pts2[k] = new DPoint3(pts1[k].x, pts1[k].y, q.z - dz);
            if (saw) {
                pts1[k + 1] = new DPoint3(q.x + (rad + d) * c, q.y - (rad + d) * s, q.z + dz);
                pts2[k + 1] = new DPoint3(pts1[k + 1].x, pts1[k + 1].y, q.z - dz);
            }
        }
        if (t != null) {
            for (int i = 0; i < pts1.length; ++i) {
                t.transform(pts1[i]);
                t.transform(pts2[i]);
            }
        }
        for (int i = 0; i < pts1.length; ++i) {
            final int k = (i + 1) % pts1.length;
            // Only segments whose ends lie behind the center depth are drawn; in the 2D case that
            // is the lower ring and the connectors from upper to lower points.
            if (pts1[i].z < q.z && pts1[k].z < q.z) {
                g.drawLine((int) pts1[i].x, (int) pts1[i].y, (int) pts1[k].x, (int) pts1[k].y);
            }
            if (pts2[i].z < q.z && pts2[k].z < q.z) {
                g.drawLine((int) pts2[i].x, (int) pts2[i].y, (int) pts2[k].x, (int) pts2[k].y);
            }
            if (pts1[i].z < q.z || pts2[k].z < q.z) {
                g.drawLine((int) pts1[i].x, (int) pts1[i].y, (int) pts2[k].x, (int) pts2[k].y);
            }
        }
    }

    private void drawStringToCanvas(final String str, Graphics2D g, int x, int y) {
        final int w = g.getFontMetrics().stringWidth(str);
        final int h = g.getFontMetrics().getHeight();
        int xcanv = x;
        int ycanv = y;
        // Keeps the text inside the clip: pulled in from the right or left edge, and its baseline
        // kept between one line height below the top and the bottom.
        if (x > g.getClipBounds().x + g.getClipBounds().width - w-1) {
            xcanv = g.getClipBounds().width - w-1;
        } else
            if (x < g.getClipBounds().x + 1) {
                xcanv = g.getClipBounds().x+1;
            }
        if (y < g.getClipBounds().y + h) {
            ycanv = g.getClipBounds().y + h;
        } else
            if (y > g.getClipBounds().y + g.getClipBounds().height) {
                ycanv = g.getClipBounds().y + g.getClipBounds().height;
            }
        drawString(g, str, xcanv, ycanv);

    }

    /**
     * Draws selection corners around an object.
     *
     * @param g --- the graphics context
     * @param selectionHPoints -- points of the corners
     */
    public void drawSelectionCorners(Graphics2D g, DPoint3[] selectionHPoints) {
        final Color c = g.getColor();
        g.setColor(getColors().getAtomHighlightColor());
        for (int i = 0; i < 4; ++i) {
            DPoint3 p = selectionHPoints[i].clone();
            // Tick signs per corner i = 0..3: (up, right), (down, right), (down, left), (up,
            // left), so the points are expected in screen coordinates as bottom-left, top-left,
            // top-right, bottom-right; ticks are scale/2 long.
            int j = ((i+1) & 2) > 0 ? 1 : -1;
            int k = ((i) & 2) > 0 ? -1 : 1;
            g.drawLine((int) Math.round(p.x), (int) Math.round(p.y), (int) Math.round(p.x),
                    (int) Math.round(p.y + j * scale / 2));
            g.drawLine((int) Math.round(p.x), (int) Math.round(p.y), (int) Math.round(p.x + k * scale / 2),
                    (int) Math.round(p.y));
        }
        g.setColor(c);
    }

    /**
    * Sets the screen dimension for fit-in-window rescalings.
    *
    * @param d --- new dimension
    */
    public void setScreen(Dimension d) {
        boundProvider.setScreen(d);
    }

    /**
    * Tells whether the coordinate bounds are already set.
    *
    * @return true if bounds are set.
    */
    public boolean areBoundsSet() {
        synchronized (common) {
            // Bounds count as set once the provider's rectangle is not empty.
            return !boundProvider.getBounds().isEmpty();
        }
    }

    /**
    * Calculates the scale that will fit a molecule in a window
    * of the given dimension.
    *
    * @return  the scale
    */
    public double maxScale(Dimension d) {
        return boundProvider.getMaxScaleFor(d);
    }

    /**
    * Causes the coordinates of the molecule recalculated to make it
    * centralized in the canvas. Useful for printing etc.
    *
    * @param v true if all the coordinates should be relaculated to get a centralized molecule.
    */
    public void setCentralized(boolean v) {
        boundProvider.setCentralized(v);
    }

    /**
    * Calculates the new min and max coordinate bounds of the molecule.
    * Call setScreen() before this.
    *
    * @param m     the molecule
    * @return      the result of the bound calculation
    */
    public double[] preCalcBounds(final MoleculeGraph m) {
        return preCalcBounds(m, false, false);
    }

    private double[] preCalcBounds(final MoleculeGraph m, final boolean templ, final boolean issg) {
        return boundProvider.preCalcBounds(m, templ, issg);
    }

    /**
    * Returns the current screen bounds after centralization coordinates recalculation.
    * @return the current screen bounds
    */
    public Rectangle getBounds() {
        return boundProvider.getBounds().getBounds();
    }

    /**
     * Returns the actual bounds of a molecule so that scale is not considered.
     *
     * @param mol the molecule
     * @return the bounds of a molecule.
     */
    public Rectangle2D getBoundsFor(MoleculeGraph mol) {
        return boundProvider.getBoundsFor(mol);
    }

    /**
     * Returns the bounds of the given molecule without considering
     * stereolabels;
     *
     * @param mol the molecule to be drawn
     * @param settings settings for the calculation
     * @return the bounds of the containing the molecule without considering the
     * stereolabels;
     */
    public Rectangle2D getSimpleBoundsFor(MoleculeGraph mol, BoundCalculationSettings settings) {
        return boundProvider.getSimpleBoundsFor(mol, settings);
    }

    /**
     * Gets the bounds of a molecule before applying scale and but without RLogics
     * conditions
     *
     * @param mol a molecule graph
     * @return the size of a given molecule before applying scale and RLogics
     */
    public Rectangle2D getBoundsWithoutRLogicFor(final MoleculeGraph mol) {
        return boundProvider.getBoundsWithoutRLogicFor(mol);
    }

    public Rectangle getBoundsFor(final MDocument doc) {
        return getBoundsFor(doc.getPrimaryMolecule()).getBounds();
    }

    public FontSettings getFontSettings(Graphics2D g) {
        // Created lazily from atom size, scale and the graphics, which may be null; resetFonts
        // clears it so the next call rebuilds.
        if (fontSettings == null) {
            setFontSettings(common.getFontSettingsFor(getAtomSize(), scale, g));
        }
        return fontSettings;
    }

    /**
     * Returns the font settings of the painter.
     */
    public FontSettings getFontSettings() {
        return getFontSettings(null);
    }

    /**
    * Calculates the actual min and max coordinate bounds of the molecule.
    * Will influence base coordinate transformation.
    * Call setScreen() before this.
    *
    * @param m         the molecule
    * @param istmpl    set to true if drawing a template molecule
    * @param calcHighlight  set to true if need to consider highlight
    */
    public void setBoundsFor(Molecule m, boolean istmpl, boolean calcHighlight) {
        setBoundsFor(m, istmpl, false, calcHighlight);
    }

    public void setBoundsFor(MoleculeGraph m, boolean istmpl, boolean inToolbar, boolean calcHighlight) {
        // A null graph leaves the bounds unchanged.
        if (m != null) {
            boundProvider.setBoundsFor(m, istmpl, inToolbar, calcHighlight);
        }
    }

    public void setBoundsFor(MoleculeGraph mol) {
        setBoundsFor(mol, false, false, false);
    }

    public void setBoundsFor(MDocument doc) {
        if (doc != null) {
            setBoundsFor(doc.getPrimaryMolecule());
        }
    }


    public MolPainterCommon getCommon() {
        return common;
    }

    public ColorCollection getColors() {
        return theColors;
    }

    private void paintReaction(Graphics2D g, RxnMolecule rxmol) {
        final Map<MRArrow, RxnMolecule> msLogic = rxmol.getMSLogic();
        // Multistep reactions get plus signs per step; single-step ones for the whole reaction.
        if (msLogic != null) {
            ArrayList<RxnMolecule> steps = rxmol.getReactionSteps();
            final Iterator<RxnMolecule> iter = steps.iterator();
            while (iter.hasNext()) {
                paintReactionPlusSign(g, iter.next());
            }
        } else {
            paintReactionPlusSign(g, rxmol);
        }
    }

    private void paintReactionPlusSign(Graphics2D g, RxnMolecule rxmol) {
        Color oldColor = g.getColor();
        g.setColor(getColors().getForeground());
        // compute the centroids of each component
        final DPoint3[][] centers = new DPoint3[2][];
        // Centers are collected for component groups 0 and 1 only.
        for (int i = 0; i < centers.length; ++i) {
            final int n = rxmol.getComponentCount(i);
            centers[i] = new DPoint3[n];
            for (int j = 0; j < n; ++j) {
                centers[i][j] = rxmol.getCenter(i, j);
            }
        }
        // now paint the plus signs horizontally
        for (int i = 0; i < centers.length; ++i) {
            for (int j = 0; j < centers[i].length; ++j) {
                final DPoint3 oj = centers[i][j];
                int kmin = -1;
                double rmin = 0;
                for (int k = 0; k < centers[i].length; ++k) {
                    if (j != k) {
                        final DPoint3 ok = centers[i][k];
                        double dx = ok.x - oj.x;
                        final double dy = ok.y - oj.y;
                        final double dz = ok.z - oj.z;
                        // Only components whose center x is at most this one's are candidates, so
                        // each component gets one plus sign toward its nearest such neighbour; the
                        // first one from the left gets none.
                        if (dx <= 0) {
                            double r = dx * dx + dy * dy + dz * dz;
                            if (kmin < 0 || r < rmin) {
                                kmin = k;
                                rmin = r;
                            }
                        }
                    }
                }
                if (kmin >= 0) {
                    final Molecule mj = rxmol.getComponent(i, j);
                    final Molecule mk = rxmol.getComponent(i, kmin);
                    final DPoint3 ok = centers[i][kmin];
                    double uj = GeomUtil.getMaxUFor(oj, ok, Arrays.asList(mj));
                    double uk = GeomUtil.getMinUFor(oj, ok, Arrays.asList(mk));
                    // The plus sits at the average of the two parameters returned for the segment
                    // from this center to the neighbour's center, then mapped to screen.
                    double u = (uj + uk) / 2;
                    final DPoint3 okc = ok.clone();
                    final DPoint3 ojc = oj.clone();
                    transformations.transform(okc);
                    transformations.transform(ojc);
                    final int x = (int) (ojc.x + u * (okc.x - ojc.x));
                    final int y = (int) (ojc.y + u * (okc.y - ojc.y));
                    final Rectangle2D bounds = getFontSettings(g).getBounds(REACTION_PLUS_SIGN, FontType.BigBold);
                    final int w = (int) (bounds.getWidth() / 2);
                    // Centered horizontally by half the glyph width and vertically by half the
                    // height minus the descent.
                    final int h = (int) (bounds.getHeight() / 2 - getFontSettings(g).getDescent(REACTION_PLUS_SIGN, FontType.BigBold));
                    g.setFont(getFontSettings(g).getBigBoldFont());
                    drawString(g, REACTION_PLUS_SIGN, x - w, y + h);

                }
            }
        }
        g.setColor(oldColor);
    }

    /**
     * Paints the checker messages.
     */
    private void paintCheckerReport(Graphics2D g, MDocument doc) {
        MDocument.CheckerMark[] marks = doc.getCheckerMarks();
        if (marks != null) {
            for (int i = 0; i < marks.length; i++) {
                final MolAtom[] atoms = marks[i].getAtoms();
                if (atoms != null) {
                    // Null atoms in a mark are skipped; each atom gets a filled disc and each bond
                    // a band in the mark's color.
                    for (final MolAtom mp : atoms) {
                        if (mp!=null){
                            paintAtomShadow(g, mp, marks[i].getColor());
                        }
                    }
                }
                final MolBond[] bonds = marks[i].getBonds();
                if (bonds != null) {
                    for (final MolBond bond : bonds) {
                        paintBondShadow(g,bond, marks[i].getColor());
                    }
                }

            }
        }
    }

    public DPoint3 paintAtomShadow(final Graphics2D g, MolAtom atom, Color color) {
        final DPoint3 location = atom.getLocation();
        // The location returned by getLocation is transformed to screen coordinates and returned.
        transformations.transform(location);
        paintAtomShadow(g, location, color, color, 1.0);
        return location;
    }

    private void paintAtomShadow(Graphics2D g, DPoint3 point, Color fillColor, Color borderColor, double shadowScale) {
        final Graphics2D g2 = (Graphics2D) g.create();
        // Radius is font size / shadowScale / 2, rounded: font 12 with shadowScale 1.4 gives 4, a
        // disc 8 pixels wide.
        final int sr = (int) Math.round(getFontSettings(g).getFont().getSize2D() / shadowScale / 2);
        if (fillColor != null) {
            g2.setColor(fillColor);
            g2.fillOval((int) (point.x - sr), (int) (point.y - sr), 2 * sr, 2 * sr);
        }
        if (borderColor != null) {
            g2.setColor(borderColor);
            g2.drawOval((int) (point.x - sr), (int) (point.y - sr), 2 * sr, 2 * sr);
        }
        g2.dispose();
    }

    public void paintBondShadow(Graphics2D g, MolBond bond, Color color) {
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(color);
        // Discs at both ends have radius equal to the font size, and the band between them has
        // that half-width.
        final double sr = getFontSettings(g).getFont().getSize2D();
        final int w = (int) (2.0 * sr + 0.5);
        final DPoint3 p1 = bond.getAtom1().getLocation();
        transformations.transform(p1);
        final DPoint3 p2 = bond.getAtom2().getLocation();
        transformations.transform(p2);
        g2.drawOval((int) (p1.x - sr), (int) (p1.y - sr), w, w);
        g2.fillOval((int) (p1.x - sr), (int) (p1.y - sr), w, w);
        g2.drawOval((int) (p2.x - sr), (int) (p2.y - sr), w, w);
        g2.fillOval((int) (p2.x - sr), (int) (p2.y - sr), w, w);

        double xd, yd;
        // (xd, -yd) is perpendicular to the bond; a horizontal bond gives xd = 0, yd = sr, and a
        // vertical one falls back to a horizontal offset to avoid dividing by zero.
        if (p2.x != p1.x) {
            final double m = (p2.y - p1.y) / (p2.x - p1.x);
            final double phi = Math.atan(m);
            xd = sr * Math.sin(phi);
            yd = sr * Math.cos(phi);
        } else {
            xd = sr;
            yd = 0;
        }
        // The quarter-pixel widening offsets truncation of the corners to int.
        xd += 0.25;
        yd += 0.25;
        final int[] x = new int[4];
        final int[] y = new int[4];
        x[0] = (int) (p1.x + xd);
        y[0] = (int) (p1.y - yd);
        x[1] = (int) (p1.x - xd);
        y[1] = (int) (p1.y + yd);
        x[2] = (int) (p2.x - xd);
        y[2] = (int) (p2.y + yd);
        x[3] = (int) (p2.x + xd);
        y[3] = (int) (p2.y - yd);
        g2.drawPolygon(x, y, x.length);
        g2.fillPolygon(x, y, x.length);
        g2.dispose();
    }


    /**
     * Paints shadows on all polyatomic multicenter sgroups.
     */
    private void paintSgroupShadow(Graphics2D g, Molecule mm) {
        int nsg = mm.getSgroupCount();
        if (nsg > 0) {
            for (int i = 0; i < nsg; i++) {
                Sgroup sg = mm.getSgroup(i);
                if (sg instanceof MulticenterSgroup) {
                    MulticenterSgroup msg = (MulticenterSgroup) sg;
                    // Only visible multicenter groups with a non-coordinate bond get shadows.
                    if (msg.hasNonCoordinateBond() && msg.isVisible()) {
                        paintShadow(g, msg);
                    }
                }
            }
        }
    }

    /**
     * Paints brackets of visible sgroups.
     */
    private void paintSgroupBrackets(Graphics2D g, Molecule mm) {
        int nsg = mm.getSgroupCount();
        if (nsg > 0) {
            g.setColor(getColors().getForeground());
            for (int i = 0; i < nsg; i++) {
                Sgroup sg = mm.getSgroup(i);
                if (sg.isBracketVisible()) {
                    paintSgroupBrackets(g, sg, false);
                }
                // Data sgroups are painted even when their brackets are hidden.
                if (sg instanceof DataSgroup) {
                    paintDataSgroup(g, (DataSgroup) sg);
                }
            }
        }
    }

    /**
     * Shows atoms of polyatomic multicenter sgroups by special circles.
     */
    private void paintShadow(Graphics2D g, MulticenterSgroup sg) {
        final Color oldColor = g.getColor();
        g.setColor(getShadowColor());
        final double sr = getFontSettings(g).getFont().getSize2D();
        final int w = (int) (2.0 * sr + 0.5);
        for (int i = 0; i < sg.getAtomCount(); ++i) {
            final MolAtom atom = sg.getAtom(i);
            final DPoint3 p1 = atom.getLocation();
            transformations.transform(p1);
            g.drawOval((int) (p1.x - sr), (int) (p1.y - sr), w, w);
            g.fillOval((int) (p1.x - sr), (int) (p1.y - sr), w, w);
            // Bonds whose both ends belong to the group get a band; each such bond is visited from
            // both ends.
            for (int j = 0; j < atom.getBondCount(); ++j) {
                final MolAtom otherAtom = atom.getBond(j).getOtherAtom(atom);
                if (sg.indexOf(otherAtom) >= 0) {
                    final DPoint3 p2 = otherAtom.getLocation();
                    transformations.transform(p2);
                    double xd, yd;
                    if (p2.x != p1.x) {
                        final double m = (p2.y - p1.y) / (p2.x - p1.x);
                        final double phi = Math.atan(m);
                        xd = sr * Math.sin(phi);
                        yd = sr * Math.cos(phi);
                    } else {
                        xd = sr;
                        yd = 0;
                    }
                    xd += 0.25;
                    yd += 0.25;
                    final int[] x = new int[4];
                    final int[] y = new int[4];
                    x[0] = (int) (p1.x + xd);
                    y[0] = (int) (p1.y - yd);
                    x[1] = (int) (p1.x - xd);
                    y[1] = (int) (p1.y + yd);
                    x[2] = (int) (p2.x - xd);
                    y[2] = (int) (p2.y + yd);
                    x[3] = (int) (p2.x + xd);
                    y[3] = (int) (p2.y - yd);
                    g.drawPolygon(x, y, x.length);
                    g.fillPolygon(x, y, x.length);
                }
            }
        }
        g.setColor(oldColor);
    }

    private void paintDataSgroup(Graphics2D g, final DataSgroup dsg) {
        DPoint3 loc = new DPoint3();
        // A data sgroup without atoms is placed by its parent sgroup when it has one.
        final Sgroup sgroup = (dsg.getAtomCount() == 0 && dsg.getParentSgroup() != null) ? dsg.getParentSgroup() : dsg;
        // Location precedence: detached absolute position, then the first bracket's second point,
        // then each atom if visible, then the parent data location.
        if (dsg.isDataDetached()) {
            // is there an absolute location (even if the parent sgroups move they have no effect on it) ?
            loc = DataSgroupPaintingUtil.calcDataLocation(dsg);
            drawDataSgroupData(g, loc, dsg);
        } else if (sgroup.getBracketCount() != 0) {
            // else the position is calculated based on the parent bracket if it has any
            loc = sgroup.getBrackets().get(0).getPoint(1).getLocation();
            drawDataSgroupData(g, loc, dsg);
        } else if (dsg.isVisible()) {
            // Otherwise it is calculated based on the related atoms
            for (int i = 0; i < sgroup.getAtomCount(); ++i) {
                final MolAtom atom = sgroup.getAtom(i);
                loc.x = atom.getX();
                loc.y = atom.getY();
                drawDataSgroupData(g, loc, dsg);
            }
        } else {
            // Else if it has a parent data sgroup its position calculated based on it
            loc = DataSgroupPaintingUtil.getParentDataLocation(dsg);
            if (loc != null) {
                drawDataSgroupData(g, loc, dsg);
            }
        }
    }

    private void drawDataSgroupData(Graphics2D g, DPoint3 loc, final DataSgroup dsg) {
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setFont(getFontSettings(g).getFont());
        g2.setColor(Color.BLACK);
        // loc is transformed in place to screen coordinates and then moved down line by line.
        transformations.transform(loc);
        int lineCount = dsg.getDataLineCount();
        int displayedLines = dsg.getDisplayedLines();
        // A nonzero displayed-line limit truncates: 5 data lines with a limit of 3 show 3; a limit
        // of 0 shows all.
        if (displayedLines != 0 && lineCount > displayedLines) {
            lineCount = displayedLines;
        }
        for (int i = 0; i < lineCount; ++i) {
            String line = dsg.getLineOnScreen(i);
            if (line.length() > 0) {
                line = ShortTeXDocument.replaceTokens(new SimpleTeXTokenExchanger(), line);
                TeXGraphicsConfiguration tgc = new TeXGraphicsConfiguration(null, line, getFontSettings(g), LabelPosition.CENTER);
                TeXGraphics tg = TeXGraphicsFactory.getTeXGraphics(tgc);

                double textHeight = tg.getBounds2D(new Point2D.Double()).getHeight();

                drawTextWithoutFormatting(g2, loc.x, loc.y+textHeight / 2 , HALIGN_LEFT, null, line, !isTransparent());
            }
            // The baseline moves down one line height even for empty lines, keeping later lines in
            // their rows.
            loc.y += getFontSettings(g).getHeight(line, FontType.Normal);
        }
        g2.dispose();
    }

    private Rectangle2D preCalcBoundsOfSgroupFromChildren(Graphics2D g, Sgroup sg, boolean templ) {

        // A contracted superatom group returns null and its caller draws no brackets.
        if (sg instanceof SuperatomSgroup) {
            final SuperatomSgroup ssg = (SuperatomSgroup) sg;
            if (!ssg.isExpanded()) {
                return null;
            }
        }

        if (sg instanceof DataSgroup) {
            final DataSgroup dsg = (DataSgroup) sg;
            final Sgroup parent = dsg.getParentSgroup();
            // A data sgroup without atoms uses the parent's bounds widened to the right by the
            // parent's subscript width.
            if (dsg.getAtomCount() == 0 && parent != null) {
                Rectangle2D bnds = preCalcBoundsOfSgroup(parent, templ);
                String simpleSub = ShortTeXDocument.replaceTokens(new SimpleTeXTokenExchanger(), parent.getSubscript());
                Rectangle2D subScriptBounds = getTextBounds(g, simpleSub);
                bnds.add((bnds.getMaxX() + subScriptBounds.getWidth()), bnds.getMaxY());
                return bnds;
            }
        }

        Rectangle2D bnds = preCalcBoundsOfSgroup(sg, templ);

        if (sg.getChildSgroupCount() != 0) {
            for (int i = 0; i < sg.getChildSgroupCount(); i++) {
                Sgroup csg = sg.getChildSgroup(i);
                Rectangle2D childBnds = preCalcBoundsOfSgroupFromChildren(g, csg, templ);

                String simpleSub = ShortTeXDocument.replaceTokens(new SimpleTeXTokenExchanger(), csg.getSubscript());
                Rectangle2D subScriptBounds = getTextBounds(g, simpleSub);
                Rectangle2D superScriptBounds = getSuperScript(csg, common.isChargeWithCircle(),g).getBounds2D();
                // Each child's bounds are widened by the wider of its subscript and superscript
                // before being merged in.
                double extraTextWidth = Math.max(subScriptBounds.getWidth(), superScriptBounds.getWidth());

                childBnds.add((childBnds.getMaxX() + extraTextWidth), childBnds.getMaxY());

                bnds.add(childBnds);
            }
        }
        return bnds;

    }

    /**
     * Paints bracket of a given sgroup
     */
    private void paintSgroupBrackets(Graphics2D g, Sgroup sg, boolean templ) {
        // Groups without brackets or atoms are skipped.
        if (!sg.hasBrackets() || sg.getAtomCount() == 0) {
            return;
        }

        int x1 = 0, x2 = 0;
        int y1 = 0, y2 = 0;
        // Visible repeating units draw only their scripts next to their existing brackets.
        if (sg instanceof RepeatingUnitSgroup && sg.isVisible()) {
            paintSruScript(g, (RepeatingUnitSgroup) sg);
            return;
        } else {
            // Groups without stored brackets, or multiple groups in x-state 1, get rectangular
            // brackets around computed bounds with arms one tenth of the shorter side: 100 by 40
            // pixels gives arms of 4.
            if (sg.getBracketCount() == 0 || sg.getSgroupType().equals(SgroupType.MULTIPLE) && sg.getXState() == 1) {
                Rectangle2D bounds = preCalcBoundsOfSgroupFromChildren(g, sg, templ);
                if (bounds == null) {
                    return;
                }
                x1 = (int) (bounds.getMinX());
                y1 = (int) (bounds.getMinY());
                x2 = (int) (bounds.getMaxX());
                y2 = (int) (bounds.getMaxY());
                final int dx = (int) (Math.min(bounds.getWidth() / 10, bounds.getHeight() / 10));
                x1 -= 2;
                y1 -= 1;
                x2 += 1;
                y2 += 1;
                g.drawLine(x1 + dx, y1, x1, y1);
                g.drawLine(x1, y1, x1, y2);
                g.drawLine(x1, y2, x1 + dx, y2);
                g.drawLine(x2 - dx, y1, x2, y1);
                g.drawLine(x2, y1, x2, y2);
                g.drawLine(x2, y2, x2 - dx, y2);
            } else {
                // With stored brackets the subscript position gives x2 and y2 and the superscript
                // position gives y1.
                final DPoint3 subp = DrawingUtil.getSubScriptPosition(sg);
                final DPoint3 superp = DrawingUtil.getSuperscriptPosition(sg);
                if (subp != null) {
                    transformations.transform(subp);
                    x2 = (int) subp.x + 2;
                    y2 = (int) subp.y;
                }
                if (superp != null) {
                    transformations.transform(superp);
                    y1 = (int) superp.y-1;
                }
            }
        }

        g.setFont(getFontSettings(g).getSmallFont());

        final boolean circledCharge = common.isChargeWithCircle();
        Area superScript = getSuperScript(sg, circledCharge, g);
        // Superatom groups show no superscript; others fill it as an outline area just right of
        // x2.
        if (!(sg instanceof SuperatomSgroup) && !superScript.isEmpty() && sg.isVisible()) {
            g.fill(getSuperScript(sg, circledCharge, g).createTransformedArea(AffineTransform.getTranslateInstance(x2 + 1, y1+1)));
        }

        String sgSubscript = ShortTeXDocument.replaceTokens(new SimpleTeXTokenExchanger(), getSgSubscriptForBracket(sg));

        if (sg instanceof AminoAcidSgroup){
            final MolAtom ma = ((AminoAcidSgroup)sg).getSuperAtom();
            sgSubscript = AtomLabeller.fixPeptideSymbol(sgSubscript, ma, common);
        }

        // The subscript is drawn only if something remains after removing carets; superatoms keep
        // TeX formatting, others are drawn plain.
        if (GeomUtil.removeCaret(sg.getSubscript()).length() != 0  &&  sg.isVisible()) {
            if (sg instanceof SuperatomSgroup) {
                drawText(g, x2 + 1, y2-1, HALIGN_LEFT + VALIGN_CENTER, null, new SimpleTeXDocument(sgSubscript), sgSubscript, !isTransparent());
            } else {
                drawTextWithoutFormatting(g, x2 + 1, y2-1, HALIGN_LEFT + VALIGN_CENTER, null, sgSubscript, !isTransparent());
            }
        }
    }

    protected String getSgSubscriptForBracket(Sgroup sg) {
        String subScripts = "";
        if (sg instanceof SuperatomSgroup) {
            final MolAtom a = ((SuperatomSgroup)sg).getSuperAtom();
            // Rebinds the shared labeller to the group's parent molecule to get the label actually
            // painted for the superatom.
            atomLabeller.setMol(sg.getParentMolecule());
            subScripts = atomLabeller.createTheActuallyPaintedLabel(a, transformations.getViewTransform());
            subScripts = GeomUtil.removeCaret(subScripts);
        } else {
            subScripts = GeomUtil.removeCaret(sg.getSubscript());
        }
        return subScripts;
    }

    private void paintSruScript(Graphics2D g, RepeatingUnitSgroup sg) {
        DPoint3[] maxsc = null;
        ArrayList<MBracket> brackets = sg.getBrackets();
        for (int j = brackets.size() - 1; j >= 0; --j) {
            DPoint3[] sc = null;
            sc = calcScriptPositions(g, brackets.get(j), sg);
            if (maxsc == null) {
                maxsc = sc;
            } else if (sc != null && sc[0].x + sc[0].y > maxsc[0].x + maxsc[0].y) {
                maxsc = sc;
            }
        }
        if (maxsc != null) {
            final Graphics2D g2 = (Graphics2D) g.create();
            g2.setFont(getFontSettings(g).getSmallFont());
            drawString(g2, GeomUtil.removeCaret(sg.getSubscript()), (int) (maxsc[0].x + 2), (int) maxsc[0].y);
            g2.fill(getSuperScript(sg, common.isChargeWithCircle(),g).createTransformedArea(AffineTransform.getTranslateInstance(maxsc[1].x + 2, maxsc[1].y)));
            g2.dispose();
        }
    }

    private DPoint3[] calcScriptPositions(Graphics2D g, MBracket b, RepeatingUnitSgroup sg) {
        final DPoint3[] u = new DPoint3[4];
        MPoint[] points = b.getPoints();
        // Orientation 5 takes the four bracket points in a different order; four points are
        // expected.
        if (b.getBracketOrientation() == 5) {
            u[0] = points[1].getLocation();
            u[1] = points[2].getLocation();
            u[2] = points[0].getLocation();
            u[3] = points[3].getLocation();
        } else {
            u[0] = points[0].getLocation();
            u[1] = points[3].getLocation();
            u[2] = points[1].getLocation();
            u[3] = points[2].getLocation();
        }

        for (int i = 0; i < points.length; i++) {
            transformations.transform(u[i]);
        }
        return calcScriptPositions(sg, g, u);
    }

    private Rectangle2D preCalcBoundsOfSgroup(Sgroup sg, boolean templ) {
        final BoundCalculationSettings settings = new BoundCalculationSettings();
        settings.setTemplate(templ);
        settings.setEnlargeFor3dRot(false);
        settings.setCalcDoc(true);
        // The document flag ends as false; template, 3D enlargement and RLogic are set as shown.
        settings.setCalcDoc(false);
        settings.setCalcRlogic(false);
        return boundProvider.getSimpleBoundsFor(sg.getSgroupGraph(), settings);
    }

    private void paintObjects(Graphics2D g, int nobjs, Object[] objs, MoleculeGraph umol, MoleculeGraph molg, MDocument doc) {
        // A missing clip is replaced by the device bounds so the clip arithmetic for crossings and
        // labels has a shape to work on.
        if (g.getClipBounds() == null) {
            g.setClip(g.getDeviceConfiguration().getBounds());
        }
        final ColorCollection colors = getColors();
        atomMinx = Integer.MAX_VALUE;
        atomMiny = Integer.MAX_VALUE;
        final Font font0 = g.getFont();
        final double[] bwght = common.tmpBondWeights;
        atomLabeller.reset();
        atomLabeller.setMol(umol);
        int paintedAtoms = 0;
        int totalAtomCount = umol.getAtomCount();
        ringBondIndexes.clear();

        // Non-Molecule graphs take the document's main graph for the amino acid helper.
        if (umol instanceof Molecule) {
            aminoAcidBonds = new AminoAcidBondHelper((Molecule) umol, common, transformations.getTransformMatrix());
        } else if (doc != null){
            aminoAcidBonds = new AminoAcidBondHelper((Molecule) doc.getMainMoleculeGraph(), common, transformations.getTransformMatrix());
        }

        for (int i = 0; i < nobjs; ++i) {
            final Object obj = objs[i];
            if (obj instanceof MolBond) {
                paintBond(g, objs, i, umol);
            } else if (obj instanceof MolAtom) {
                paintAtom(g, (MolAtom) obj, umol, molg, atomLabeller, bwght, doc);
                ++paintedAtoms;
                // In transparent mode atoms come before bonds, so once all atoms are painted their
                // label patches are cut out of the clip for the bonds that follow.
                if (isTransparent() && paintedAtoms == totalAtomCount) {
                    setExtraClips(g);
                }
            } else if (obj instanceof MoleculeGraph) {
                // A graph entry paints its brackets, R-group labels, reaction signs and bond
                // labels after its atoms and bonds in opaque mode.
                Molecule m = (Molecule) obj;
                paintRgSgRxn(g, m);
                paintBondLabels(g, m);
            }
        }

        // Amino acid bonds registered during the loop are painted after everything else in it.
        aminoAcidBonds.paint(g, transformations.getTransformMatrix());

        if (common.getLigandOrderVisibility() != "off") {
            paintAttachmentPointInformation(g, molg);
        }
        // An RgMolecule counts as a real R-group molecule only with at least one R-group;
        // attachment shadows are shown unless definitions are hidden for such a molecule.
        final boolean isRealRgMol = molg instanceof RgMolecule ? ((RgMolecule) molg).getRgroupCount() > 0 : false;
        if (common.isRgDefinitionVisible() || !isRealRgMol) {
            paintAttachmentShadow(g, molg, doc);
        }

        // Restores a plain rectangular clip once the label holes are no longer needed.
        if (isTransparent()) {
            removeExtraClips(g);
        }


        if (common.areAttachmentPointsVisible()) {
            final Color labelColor = colors.getForeground();
            final SgroupAttachmentPainter sap = new SgroupAttachmentPainter(g, labelColor, getFontSettings(g), transformations.getViewTransform(), scale, screenCoords, molg);
            sap.paintSgroupAttachmentPoints();
        }
        g.setFont(font0);
    }

    private void paintMObjects(Graphics2D g, MDocument doc, Object[] objs, GraphicsPresentationChooser presentationChooser) {
        if (doc != null) {
            final MObject focusedMObject = doc.getFocus();
            final MObject draggedMObject = doc.getDraggedObject();
            // Iterates the whole array, so nulls and non-MObject entries are skipped by the
            // instanceof test.
            for (final Object obj : objs) {
                if (obj instanceof MObject) {
                    final MObject o = (MObject) obj;
                    Color c = o.getColor();
                    if (c == null) {
                        // Electron containers without a color take their atom's color.
                        if (o instanceof MElectronContainer) {
                            c = getColor(((MElectronContainer) o).getAtom(), doc);
                        } else {
                            c = getColors().getForeground();
                        }
                    }
                    // Highlighted when marked in the document, focused, dragged, or a parent of
                    // the dragged object.
                    final boolean highlighted = (doc.isHighlighted(o) || o == focusedMObject) || o == draggedMObject || (draggedMObject != null && draggedMObject.isChildOf(o));
                    final Color highlightColor = getColors().getGraphicalHighligthColor();
                    final Font oldFont = g.getFont();
                    if (o instanceof MAssigner) {
                        g.setFont(getFontSettings(g).getFont());
                    }
                    final GraphicsPainter gp = presentationChooser.getGraphicsPainter(o.getClass());
                    gp.paint(o, g, transformations.getTransformMatrix(), getCommon(), (doc != null) ? doc.getFocus() == o : false, c, getColors().getSelectionColor(), (highlighted) ? highlightColor : null);
                    g.setFont(oldFont);
                }
            }
        }
    }

    private void paintAttachmentPointInformation(Graphics2D g, MoleculeGraph mol) {
        final MoleculeGraph molg;
        if (mol instanceof RgMolecule) {
            // For R-group molecules the union is scanned when definitions are visible, else the
            // root only.
            molg = (common.isRgDefinitionVisible()) ? mol.getGraphUnion() : ((RgMolecule) mol).getRoot();
        } else {
            molg = mol;
        }
        for (int j = 0; j < molg.getAtomCount(); j++) {
            final MolAtom atom = molg.getAtom(j);
            // Only R-group atoms with more than one bond get ligand order numbers.
            if (atom.getAtno() == MolAtom.RGROUP && atom.getBondCount() > 1) {
                paintLigandOrder(g, mol, atom);
            }
        }

    }

    private void paintLigandOrder(Graphics2D g, MoleculeGraph mol, MolAtom atom) {

        int rgroups = 0;
        int order = 0;
        if (mol instanceof RgMolecule) {
            final RgMolecule rgmol = (RgMolecule) mol;
            int rgindex = rgmol.findRgroupIndex(atom.getRgroup());
            rgroups = (rgindex == -1) ? 0 : rgmol.getRgroupMemberCount(rgindex);
            order = rgmol.getMaxAttachmentPointOrder(atom.getRgroup());
        }
        // With showOnlyWithDefinition, atoms whose R-group has no members get no numbers.
        final boolean skipOrderDrawing = common.getLigandOrderVisibility() == "showOnlyWithDefinition" && rgroups == 0;
        if (!skipOrderDrawing) {
            // The first min(order, bond count) bonds are numbered normally; with order 2 and 3
            // bonds, bond 3 is drawn in pink and red when ligand errors are shown.
            final int count = Math.min(order, atom.getBondCount());
            for (int i = 0; i < count; i++) {
                paintBondOrder(g, atom.getBond(i), i + 1, atom, Color.white, Color.GRAY, Color.BLACK);
            }
            for (int i = count; i < atom.getBondCount(); i++) {
                if (common.isLigandErrorVisible()) {
                    paintBondOrder(g, atom.getBond(i), i + 1, atom, Color.white, Color.PINK, Color.RED);
                } else {
                    paintBondOrder(g, atom.getBond(i), i + 1, atom, Color.white, Color.GRAY, Color.BLACK);
                }
            }
        }
    }

    private void removeExtraClips(Graphics2D g) {
        final Area clip = new Area(g.getClip());
        final Rectangle2D bounds = clip.getBounds2D();
        // Replaces the clip with its bounding rectangle, dropping the label holes, and forgets the
        // patches.
        g.setClip(bounds);
        coveringLabels.clear();

    }

    private void setExtraClips(Graphics2D g) {
        // Below 50 patches, those touching the clip bounds are merged and subtracted directly;
        // with more, a quad tree builds the clip.
        if (coveringLabels.size() < 50) {
            final Area clip = new Area();
            for (final Area current : coveringLabels) {
                if (current.getBounds().intersects(g.getClipBounds())) {
                    clip.add(current);
                }
            }
            Area result = new Area();
            if (g.getClip()!=null){
                result = new Area(g.getClip());
            }
            result.subtract(clip);
            g.setClip(result);
        } else {
            final QuadTree tree = new QuadTree(g.getClip().getBounds2D());
            for (final Area current : coveringLabels) {
                tree.add(current);
            }
            g.setClip(tree.calculate(g.getClip()));
        }
    }

    /**
     * Paints the incipient bond of an electron flow arrow.
     */
    public void paintIncipientBond(Graphics2D g, MolAtom[] atoms){
        final MolAtom a1 = atoms[0];
        final MolAtom a2 = atoms[1];

        final DPoint3 p1 = a1.getLocation();
        final DPoint3 p2 = a2.getLocation();
        gpCalc.calcGP(p1);
        gpCalc.calcGP(p2);

        // A dashed stroke of 10 on and 15 off, filled as a shape in blue on a copy of the
        // graphics.
        final Stroke s = (new BasicStroke((float) getLineThickness(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 1f, new float[]{10f, 15f}, 0f));
        final Shape shape = s.createStrokedShape(new Line2D.Double(p1.toPoint2D(), p2.toPoint2D()));
        final Graphics2D g2d = (Graphics2D) g.create();
        g2d.setPaint(Color.BLUE);
        g2d.fill(shape);
        g2d.dispose();
    }

    private double getBallRadiusOfAtom(final MolAtom a) {
        // Ball radius factor times covalent radius times scale gives the pixel radius.
        return common.getBallRadius()  * MolAtom.covalentRadiusOf(a.getAtno(), 1) * scale;
    }

    private Shape coverCrossingBonds(Graphics2D g, MoleculeGraph umol,
            Object[] objs, MolBond b, int i, MolAtom a1, MolAtom a2, 
            int index1, int index2) {
        Area clip = null;
        Shape savedClip = null;
        final double thickness = getLineThickness();
        double w = 4 * thickness;

        // Only bonds later in the array, painted after this one, and of the same parent are
        // checked, so this bond gets a gap where a later bond crosses over it.
        for (int j = i + 1;  j < objs.length; ++j) {
            if (objs[j] instanceof MolBond) {
                final MolBond bb = (MolBond) objs[j];
                if (bb.getParent() == b.getParent()) {
                    DPoint3 p = crossing(umol, bb, a1, a2, index1, index2, screenCoords);
                    if (p != null) {
                        // Gap width by the crossing bond's type: triple 7, double 4, single 2 line
                        // thicknesses; other types keep the last width, 4 at first.
                        if (bb.getType() == MolBond.TRIPLE) {
                            w = 7 * thickness;          // width of triple bond
                        } else {
                            if (bb.getType() == MolBond.DOUBLE) {
                                w = 4 * thickness;      // width of double bond
                            } else {
                                if (bb.getType() == MolBond.SINGLE) {
                                    w = 2 * thickness;  // width of single bond
                                }
                            }
                        }
                        final DPoint3[] xp = DrawingUtil.getBondBounds(w, screenCoords[umol.indexOf(bb.getAtom1())], screenCoords[umol.indexOf(bb.getAtom2())]);
                        GeneralPath polyline = new GeneralPath(GeneralPath.WIND_EVEN_ODD, xp.length);
                        polyline.moveTo(Math.round(xp[0].x), Math.round(xp[0].y));
                        polyline.quadTo(Math.round(xp[1].x), Math.round(xp[1].y), Math.round(xp[2].x), Math.round(xp[2].y));
                        polyline.lineTo(Math.round(xp[3].x), Math.round(xp[3].y));
                        polyline.quadTo(Math.round(xp[4].x), Math.round(xp[4].y), Math.round(xp[5].x), Math.round(xp[5].y));
                        polyline.closePath();
                        final Area area = new Area(polyline);
                        // The original clip is saved only once so the caller can restore it after
                        // painting; null means nothing crossed.
                        if (clip == null) {
                            savedClip = g.getClip();
                            if (g.getClip()!=null){
                                clip = new Area(g.getClip());
                            } else {
                                clip = new Area();
                            }
                        }
                        clip.subtract(area);
                    }
                }
            }
        }
        if (clip != null) {
            if (VectorGraphicsUtil.isPDFGraphics(g)) {
                // PDF graphics: reset the transformation to identity before setting the clip
                g.setTransform(new AffineTransform());
            }
            g.setClip(clip);
        }
        return savedClip;
    }

    Area getSuperScript(Sgroup sg,boolean circledCharge, Graphics2D graphics) {
        //no superscript for RU sgroups in head-to-tail case
        if (sg instanceof RepeatingUnitSgroup) {
            final RepeatingUnitSgroup rsg = (RepeatingUnitSgroup) sg;
            // Head-to-tail repeating units (connectivity 2, not flipped) and those with a single
            // crossing bond get no superscript.
            if ((sg.getConnectivity() == 2 && !rsg.isFlipped()) || sg.findCrossingBonds().length == 1) {
                return new Area();
            }
        }
        final Area superScript = getTextAsArea(sg.getSuperscript(), graphics , getFontSettings(graphics).getSmallFont());

        /*
        * charge signs prepared here because the signs should change in the same time
        * as the font size when zooming.
        * */
        Area charge = new Area();
        // Charge location 2 adds the group's total charge sign after the superscript text.
        if (sg.getChargeLocation() == 2) {
            charge = ChargeSignFactory.createChargeSign(sg.getTotalCharge(),
                    getFontSettings(graphics).getFont(),
                    graphics.getFontRenderContext(), circledCharge);
        }
        if (!charge.isEmpty()) {
            // The sign is moved right by its width and up by its height, then right by the
            // superscript width: width 10 and a 6 by 6 sign give a shift of (16, -6).
            charge.transform(AffineTransform.getTranslateInstance(charge.getBounds2D().getWidth(), -charge.getBounds2D().getHeight()));
            charge.transform(AffineTransform.getTranslateInstance(superScript.getBounds2D().getWidth(), 0));
            superScript.add(charge);
        }
        return superScript;
    }

    private Area getTextAsArea(String text, Graphics2D graphics, Font font ) {
        // The outline has its baseline at y = 0 and starts at x = 0.
        final GlyphVector v = font.createGlyphVector(graphics.getFontRenderContext(), text);
        return new Area(v.getOutline());
    }

    private DPoint3[] calcScriptPositions(Sgroup sg, Graphics2D g, DPoint3[] q){
        DPoint3[] sc = null;
        // A null sgroup gives null positions.
        if (sg != null) {
            Rectangle2D subScriptBounds = getTextBounds(g, GeomUtil.removeCaret(sg.getSubscript()));
            Rectangle2D superScriptBounds = getSuperScript(sg, common.isChargeWithCircle(),g).getBounds2D();
            sc = DrawingUtil.calcScriptPosition(subScriptBounds, superScriptBounds, q);
        }
        return sc;
    }


    private void paintAtom(Graphics2D g, MolAtom a, MoleculeGraph umol,
            MoleculeGraph molg, AtomLabeller alabeller, double[] bwght, MDocument doc) {

        final int dispopts = common.getDispopts();
        final int atomIndex = umol.indexOf(a);
        final DPoint3 p = screenCoords[atomIndex];
        // Atom centers are rounded before updating the running minimum.
        final int intpx = (int) Math.round(p.x);
        final int intpy = (int) Math.round(p.y);
        if (intpx < atomMinx) {
            atomMinx = intpx;
        }
        if (intpy < atomMiny) {
            atomMiny = intpy;
        }
        final RenderingStyle style = RenderingStyle.get(common.getDispopts());
        final int labelit = alabeller.getLabelVisibility(a);

        if (style.equals(RenderingStyle.BALLSTICK) || style.equals(RenderingStyle.SPACEFILL)) {
            Image img = getBallImage(a, molg, scale);
            if (img != null) {
                // Ball-and-stick divides nothing out; spacefill removes the ball factor: factor
                // 0.3, covalent radius 0.77, scale 20 give 4.62 and 15.4 pixels.
                double r = getBallRadiusOfAtom(a);
                if (!style.equals(RenderingStyle.BALLSTICK)) {
                    r /= common.getBallRadius();
                }
                final int w = (int) (2 * r + 0.5);
                final int x = (int) Math.round(p.x - r);
                final int y = (int) Math.round(p.y - r);
                g.drawImage(img, x, y, w, w, null);
                if (x < atomMinx) {
                    atomMinx = x;
                }
                if (y < atomMiny) {
                    atomMiny = y;
                }
            }
        }
        // Electron property values from -2 upward except 0 mean lone pairs are shown.
        final boolean showLonePairs = a.getElectronProp() != 0 && a.getElectronProp() > -3;
        final boolean showRadical = a.getRadicalValue().getIntValue() > 0;
        Area atomLabelArea = new Area(new Rectangle2D.Double(p.x, p.y, 1, 1));
        // Atoms with nothing to show get at most a small square in wire-knobs style, zero label
        // corners and cleared electron-flow state.
        if (labelit == 0 && !showLonePairs && !showRadical
                && alabeller.createTheActuallyPaintedLabel(a, transformations.getViewTransform()).length() == 0) {
            if (style.equals(RenderingStyle.WIREKNOBS)) {
                final Color color = getColor(a, doc);
                GraphicsUtil.setColor(g, color, getBackground(),screenCoords[atomIndex].z, minScreenZ, maxScreenZ, getFogFactor());
                int w = getLineThicknessAsInt();
                // The square is 2w + 1 pixels wide, centered on the atom.
                g.fillRect((int) Math.round(p.x - w), (int) Math.round(p.y - w), 2 * w + 1, 2 * w + 1);
            }
            a.setCorners(0, 0, 0, 0);
            resetAtomsTemporaryEflowProperties(a, doc);
        } else {
            // Same lone pair count rules as calculateLonePairs: autocalc, electron property, and
            // -1 mapped to 1.
            int lonePairCount = 0;
            final boolean lonePairVisible = (dispopts & 0x1000000) != 0;
            final boolean lonePairAutocalc = (dispopts & 0x8000000) != 0;
            
            boolean isLonePairPainterNeeded = false;
            //enables autocalc
            if (lonePairVisible && lonePairAutocalc) {
                lonePairCount = molg.getLonePairCount(atomIndex);
            }
            if (!lonePairAutocalc && lonePairVisible) {
                lonePairCount = a.getElectronProp();
            }
            if (lonePairCount < 0) {
                if (lonePairCount == -1)
                    lonePairCount = 1;
                else
                    lonePairCount = 0;
            }
            if (lonePairCount > 0 || a.getRadicalValue().getIntValue() != 0 || MElectronContainer.collectLonePairContainersOfAtom(a).size() > 0) {
                isLonePairPainterNeeded = true;
            }
            
            String atomSymbol = alabeller.createTheActuallyPaintedLabel(a, transformations.getViewTransform());
            if (atomSymbol.length() != 0) {
                // The returned patch replaces the one-pixel area so charges and lone pairs avoid
                // the label.
                atomLabelArea = paintAtomLabel(g, a, atomIndex, atomSymbol, p, bwght, style,doc);
            }
            
            if ((labelit & AtomLabeller.LABEL_VISIBLE) != 0) {
                paintExtraLabels(g, a, atomLabelArea, alabeller.getExtraLabels(a, atomIndex));
            }
            
            // Electron-flow temporary state is cleared only when no lone pairs or radicals will be
            // painted.
            if (!isLonePairPainterNeeded) {
                resetAtomsTemporaryEflowProperties(a, doc);
            }
        }
        // The charge sign is built first so lone pairs are placed clear of it, then the charge is
        // painted.
        final Area chargeSign = ChargeSignFactory.createChargeSign(a.getCharge(), getFontSettings(g).getSmallFont(), g.getFontRenderContext(), common.isChargeWithCircle());
        calculateLonePairs(g, doc, molg, a, atomLabelArea, chargeSign);
        paintChargeToAtom(g, a, getColor(a, doc), atomLabelArea, doc);
    }
    
    private void resetAtomsTemporaryEflowProperties(MolAtom a, MDocument doc) {
        // Clears the temporary coordinates and states stored on the atom, and makes every electron
        // flow ending at it reset its base container.
        a.storeTemporaryObject("lonePairCoords", null);
        a.storeTemporaryObject("radicalCoords", null);
        a.storeTemporaryObject("lonePairRealCoords", null);
        a.storeTemporaryObject("radicalState", null);
        a.storeTemporaryObject("lonePairState", null);
        
        for (MEFlow eFlow : MEFlow.getEFlowsToAtom(a)) {
            eFlow.resetBaseElectronContainer(a, doc);
            eFlow.setSkipsToEndPoints();
        }
    }
    
    private void paintChargeToAtom(Graphics2D g, MolAtom a, Color newColor, Area atomLabelArea, MDocument doc) {
        final Color oldColor = g.getColor();
        g.setColor(newColor);
        // Only nonzero charges that ChargePainter considers visible are drawn, with the atom's own
        // font settings.
        if (a.getCharge() != 0 && ChargePainter.isChargeVisible(a)) {
            final FontSettings fontSettingsForAtom = getFontSettingsForAtom(g, a, doc);
            final ChargePainter chp = new ChargePainter(g, transformations.getTransformMatrix(), fontSettingsForAtom, common.isChargeWithCircle(), atomLabelArea);
            chp.paintChargeToAtom(a);
        }
        g.setColor(oldColor);
       
    }

    private void paintExtraLabels(Graphics2D g, MolAtom a, Area patch, String extraLabel) {
        // Extra labels are placed around the label patch bounds by the calculator.
        List<ExtraLabelCalculator.ExtraLabelData> extraLabels = extraLabelPositionCalculator.calculateExtraLabelsToPaint(a, extraLabel, getColors(), patch.getBounds2D(), getFontSettings(g), getScale());
        for (final ExtraLabelCalculator.ExtraLabelData e : extraLabels) {
            final TeXGraphics labelGraphics = TeXGraphicsFactory.getTeXGraphics(e.config);
            labelGraphics.paintComponent(e.location, g, e.color, null);
        }
    }

    private Area paintAtomLabel(Graphics2D g, MolAtom a, int atom_index, String atomSymbol, DPoint3 p, double[] bwght,
            RenderingStyle style, MDocument doc)
    {
        final ColorCollection colors = getColors();

        final FontSettings currentFontSettings = getFontSettingsForAtom(g, a, doc);
        final LabelPosition pos = atomLabeller.getLabelPosition(a, transformations.getViewTransform());
        final TeXGraphicsConfiguration symbolConf = new TeXGraphicsConfiguration(a,
                atomSymbol, currentFontSettings,  pos);
        TeXGraphics symbolGraphics = TeXGraphicsFactory.getTeXGraphics(symbolConf);

        final int dispopts = common.getDispopts();
        final int wsym = symbolGraphics.getBounds(new Point2D.Double()).width;

        final int ascent = (int) currentFontSettings.getAscent(null, FontType.Normal);
        final int descent = (int) currentFontSettings.getDescent(null, FontType.Normal);
        final int h = (int) currentFontSettings.getHeight(null, FontType.Normal);

        // In stick styles and below, bond weights shift the label toward the side with fewer
        // bonds.
        if (style.lessOrEquals(RenderingStyle.STICKS)) {
            MoleculePaintingUtil.bondweights(a, bwght, atomSymbol, transformations.getViewTransform());
        }
        int xl = (int) Math.round(p.x);
        int yl = (int) Math.round(p.y);

        if (atomSymbol.length() > 0) {
            // The label's left edge: width 20 with weight 0 gives p.x - 10, centered; weight 1
            // gives p.x - 20.
            xl = (int) Math.round(p.x - 0.5 * wsym * (bwght[0] + 1));
        }
        yl = (int) Math.round(p.y + 0.3 * h);

        final boolean selected = a.isSelected();
        final boolean valenceerr = showValenceErrorMark(a);
        // Selected atoms are cleared in red on valence error or in the selection color; others in
        // the background color.
        Color color = selected ? (valenceerr ? Color.red : colors.getSelectionColor()) : colors.getBackground();
        GraphicsUtil.setColor(g, color, getBackground(), screenCoords[atom_index].z, minScreenZ, maxScreenZ, getFogFactor());
        // The label box is converted back to molecule coordinates and then through the view
        // transform before being stored as the atom's corners.
        final DPoint3 nw = calcMolP(xl, yl - ascent);
        final DPoint3 se = calcMolP(xl + wsym, yl + descent);
        transformations.getViewTransform().transform(nw);
        transformations.getViewTransform().transform(se);
        a.setCorners(nw.x, nw.y, se.x, se.y);
        
        //if (show atom labels when the atom bbox is not white) or (user selection)
        Color textDrawClipColor = null;
        // The background behind the label is cleared only for bonded stick-style atoms with a
        // symbol, or selected atoms.
        if (style.lessOrEquals(RenderingStyle.STICKS) && a.getBondCount() != 0 && !atomSymbol.equals("") || selected) {
            final MoleculeGraph molg = (doc == null) ? null : doc.getMainMoleculeGraph();
            boolean toClear = true;
            // Attachment atoms with an order, atoms of multicenter groups and atoms touched by a
            // checker mark keep the shading under them visible.
            if (!selected && (a.getAtno() == MolAtom.ATTACHMENT) && a.getRgroupAttachmentPointOrder() > 0)
            {
                toClear = false;
            }
            if (!selected && molg != null && molg instanceof Molecule) {
                final Molecule mol = (Molecule)molg;
                final Sgroup sg = mol.findSmallestSgroupContaining(a);
                if (sg != null && sg.getSgroupType().equals(SgroupType.MULTICENTER)) {
                    toClear = false;
                }
            }
            if (doc != null) {
                MDocument.CheckerMark[] marks = doc.getCheckerMarks();
                if (marks != null) {
                    for (int i = 0; i < marks.length && toClear; ++i) {
                        MolAtom[] atoms = marks[i].getAtoms();
                        if (atoms != null) {
                            for (int j = 0; j < atoms.length && toClear; ++j) {
                                if (molg != null && a == molg.findAtomClone(atoms[j])) {
                                    toClear = false;
                                }
                            }
                        }
                        if (toClear) {
                            MolBond[] bonds = marks[i].getBonds();
                            if (bonds != null) {
                                for (int j = 0; j < bonds.length && toClear; ++j) {
                                    MolBond bond = bonds[j];
                                    if (molg != null && (a == molg.findAtomClone(bond.getAtom1())
                                            || a == molg.findAtomClone(bond.getAtom2())))
                                    {
                                        toClear = false;
                                    }
                                }
                            }
                        }					
                    }
                }
            }
            // The clearing color is the highlight for amino acid sgroup atoms with free attachment
            // points, else the background in opaque mode; selected or erroneous atoms use the
            // current graphics color.
            if (toClear) {
                if (!selected && !valenceerr) {
                    if (common.isAminoAcidModeOn() && (a instanceof SgroupAtom) && ((SgroupAtom) a).getSgroup().getFreeAttachmentPointCount() > 0) {
                        textDrawClipColor = COLOR_HIGHLIGH;
                    } else {
                        if (!isTransparent) {
                            textDrawClipColor = getBackground();
                        }
                    }
                } else {
                    textDrawClipColor = g.getColor();
                }
            }
        }

        color = colors.getForeground();
        
        if (!selected && (style.lessOrEquals(RenderingStyle.STICKS))) {
            color = getColor(a, doc);
        }
        
        // This display bit fades the label color halfway toward the background.
        if ((dispopts & 0x40000000) != 0) {
            color = GraphicsUtil.applyFog(color, getBackground(), 0.5);
        }
        
        Composite comp = g.getComposite();
        // With PNG transparency labels are drawn with SrcOut; the previous composite is restored
        // below.
        if (common.getPngTransparency()) {
            g.setComposite(AlphaComposite.SrcOut);
        }
        
        GraphicsUtil.setColor(g, color,getBackground(),screenCoords[atom_index].z, minScreenZ, maxScreenZ, getFogFactor());
        symbolGraphics.paintComponent(p.toPoint2D(), g, g.getColor(), isTransparent() ? null : textDrawClipColor);
        final Area patch = symbolGraphics.getPatch(p.toPoint2D());
        // Recorded so setExtraClips can keep bonds out of this label in transparent mode.
        coveringLabels.add(patch);
        if (xl < atomMinx) {
            atomMinx = xl;
        }
        if (yl - ascent < atomMiny) {
            atomMiny = yl - ascent;
        }
        // The valence error underline is drawn only on unselected atoms.
        if (valenceerr && !selected) {
            drawValenceErrorFeedback(g, atom_index, symbolGraphics.getBounds2D(p.toPoint2D()));
        }
        g.setComposite(comp);
        return patch;
    }

    private FontSettings getFontSettingsForAtom(Graphics2D g, final MolAtom a,
            final MDocument doc) {
        return common.getAtomSetFontSettings(a, doc, scale, g, getFontSettings(g));
    }

    private void drawValenceErrorFeedback(Graphics2D graphics, int atom_index, Rectangle2D labelBounds) {
        final Graphics2D g = (Graphics2D) graphics.create();
        GraphicsUtil.setColor(g, Color.red, getBackground(), screenCoords[atom_index].z, minScreenZ, maxScreenZ, getFogFactor());

        // A red line along the bottom of the label bounds, drawn on a copy of the graphics.
        final int labelY = (int) labelBounds.getMaxY();
        g.setStroke(new BasicStroke((float) common.getLineThicknessForScale(scale), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawLine((int) labelBounds.getMinX(), labelY, (int) labelBounds.getMaxX(), labelY);
        g.dispose();
    }

    private boolean showValenceErrorMark(final MolAtom a) {
        // Shown if valence and general errors are both visible, or if valence errors are visible
        // in the view.
        final boolean valenceErrorShowEnabled = common.isValenceErrorVisible() && common.isErrorVisible() || common.isValenceErrorVisibleInView();
        // Sgroup atoms report errors of their whole sgroup graph.
        final boolean atomHasValenceError = ((a instanceof SgroupAtom) ? ((SgroupAtom) a).getSgroup().getSgroupGraph().hasValenceError() : a.hasValenceError());
        return valenceErrorShowEnabled && atomHasValenceError;
    }

    private void calcLonePairsAndRadicals(Graphics2D g, MolAtom a, int lp, boolean implh, Area atomLabelArea, Area chargeSign) {
        LonePairCalculator.calculateLonePairsAndRadicals(g, a, this, lp, implh, atomLabelArea, chargeSign);
    }

    /**
     * Paints the property labels of the bonds.
     *
     * @param g the graphics context
     * @param mol the molecule
     */
    private void paintBondLabels(Graphics2D g, MoleculeGraph mol) {
        final ColorCollection colors = getColors();
        MoleculeGraph molg = mol.getGraphUnion();
        // Hidden R-group definitions limit labels to the root graph.
        if (mol instanceof RgMolecule && !common.isRgDefinitionVisible()) {
            molg = ((RgMolecule) mol).getRootG();
        }
        for (int i = 0; i < molg.getBondCount(); ++i) {
            MolBond b = molg.getBond(i);
            StringBuilder sbuilder = new StringBuilder();
            String s = createBondLabel(b, mol, sbuilder);
            if (s != null) {
                final MolAtom a1 = b.getAtom1();
                final MolAtom a2 = b.getAtom2();
                final DPoint3 p1 = screenCoords[molg.indexOf(a1)];
                final DPoint3 p2 = screenCoords[molg.indexOf(a2)];
                double dx = p2.x - p1.x;
                double dy = p2.y - p1.y;
                final double dr = Math.sqrt(dx * dx + dy * dy);
                double nx = -dy / dr;
                double ny = dx / dr;
                // The label sits on the side whose normal has positive x: a bond from (0,0) to
                // (0,10) has normal (-1,0), flipped to (1,0), so the label goes right of the bond.
                if (nx < 0) {
                    nx = -nx;
                    ny = -ny;
                }

                // Offset from the midpoint is 2.4 bond spacings times scale.
                final double r = 2.4 * common.getBondSpacing() * getScale();

                final double x0 = 0.5 * (p1.x + p2.x);
                final double y0 = 0.5 * (p1.y + p2.y);

                final double x = x0 + nx * r;
                final double y = y0 + ny * r;
                Color c = a1.isSelected() && a2.isSelected() ? colors.getSelectionColor() : colors.getForeground();
                // Fog uses the first atom's depth.
                c = GraphicsUtil.applyFog(c, getBackground(), GraphicsUtil.calcFogFactor(screenCoords[molg.indexOf(a1)].z, minScreenZ, maxScreenZ, getFogFactor()));
                TeXGraphicsConfiguration tgc = new TeXGraphicsConfiguration(null, s, getFontSettings(g), LabelPosition.CENTER);
                TeXGraphics tg = TeXGraphicsFactory.getTeXGraphics(tgc);

                double textHeight = tg.getBounds2D(new Point2D.Double()).getHeight();
                drawTextWithoutFormatting(g, x, y + textHeight, HALIGN_CENTER, c, s, false);


            }
        }
    }

    /**
     * Paint a given bond specified in the obj array at the i position.
     */
    private void paintBond(Graphics2D g, Object[] objs, int i, MoleculeGraph mol) {
        MolBond bond = (MolBond) objs[i];

        final MolAtom atom1 = bond.getAtom1();
        
        final MolAtom atom2 = bond.getAtom2();
        /*
            /--\      bond between sgroups
            |  |      is handled by the sgroup bond helper.
        -- R1    R2 --
        */
        if (atom1 instanceof SgroupAtom
                && atom2 instanceof SgroupAtom
                && !bond.isBold()
                && (bond.getFlags() & 0x3f0) <= 0
                && aminoAcidBonds.registerAminoAcidBond((SgroupAtom) atom1, (SgroupAtom) atom2, bond)) {
            return;
        }

        final DPoint3 location1 = new DPoint3(atom1.getLocation());
        final DPoint3 location2 = new DPoint3(atom2.getLocation());
        calcGP(location1);
        calcGP(location2);

        Shape savedClip = null;
        // Crossing gaps are computed only for styles below sticks and graphs under 300 bonds,
        // which keeps the pairwise scan bounded.
        if (RenderingStyle.get(common.getDispopts()).lt(RenderingStyle.STICKS) &&
                mol.getBondCount() < 300
                && !(atom1 instanceof SgroupAtom && atom2 instanceof SgroupAtom)) {
            savedClip = coverCrossingBonds(g, mol, objs, bond, i, atom1, atom2, mol.indexOf(atom1), mol.indexOf(atom2));
        }

        final BondConfigurer configuration = new BondConfigurer(scale, common, gpCalc, getFontSettings(g), getColors(),
                minScreenZ, maxScreenZ);

        final BondRepresentation bondRepresentation = createBondRepresentation(bond, configuration);

        if (bondRepresentation != null) {

            bondRepresentation.paint(g);
            paintBondDecorators(g, bond, configuration);

            // The clip saved before the gaps is restored; for PDF output the transform is reset
            // first.
            if (savedClip != null) {
                if (VectorGraphicsUtil.isPDFGraphics(g)) {
                    // PDF graphics: reset the transformation to identity before restoring the clip
                    g.setTransform(new AffineTransform());
                }
                g.setClip(savedClip);
            }
            return;
        }
        // A bond with no representation is reported and stops painting with a RuntimeException.
        System.err.println("Still using old bond painting between atoms " + atom1+" (" +(1+mol.indexOf(atom1))+") and " + atom2 +" (" +(1+mol.indexOf(atom2))+") " + bond.toString());
        throw new RuntimeException("Bond missing graphical representation between " + atom1+" (" +(1+mol.indexOf(atom1))+") and " + atom2 +" (" +(1+mol.indexOf(atom2))+") " + bond.toString());
    }

    private BondRepresentation createBondRepresentation(MolBond bond, final BondConfigurer config) {
        // Aromatic ring bonds use the ring variant of the shape factory.
        if (aromaticRingPainter.isRingBond(bond)) {
            return BondRepresentationFactorySelector.createBondShapeForAromaticRingBond(bond, config);
        }
        return BondRepresentationFactorySelector.createBondShape(bond, config);
    }

    private void paintBondDecorators(Graphics2D g, MolBond bond, final BondConfigurer config) {
        for (final BondDecorator decorator : BondDecoratorFactory.getDecoratorsFor(bond)) {
            decorator.decorateBond(bond, config, g);
        }
    }

    private double getFogFactor() {
        if (!isFogApplicable) {
            return 0.0;
        } else {
            // Basic factor by atom count times common's percentage: 60 atoms give 0.75, and 40
            // percent turns that into 0.3.
            return getBasicFogFactor() * common.getFogFactor() / 100d;
        }
    }

    private double getBasicFogFactor() {
        final int atomCount = screenCoords.length;

        // Fewer than 10 atoms give 0.25, 10 to 49 give 0.5, 50 to 199 give 0.75, 200 or more give
        // 1.0.
        if (atomCount < 10) {
            return 0.25;
        } else if (atomCount >= 10 && atomCount < 50) {
            return 0.5;
        } else if (atomCount >= 50 && atomCount < 200) {
            return 0.75;
        } else if (atomCount >= 200) {
            return 1.0;
        }
        return 0;
    }

    /*
    * Paint the order number of an attachment point with a non overlapping
    * specified colored background.
    */
    private void paintBondOrder(Graphics2D g, MolBond b, int order, MolAtom atom, Color fillColor, Color borderColor, Color atomColor) {

        final DPoint3 point1 = atom.getLocation();
        transformations.transform(point1);
        final DPoint3 point2 = b.getOtherAtom(atom).getLocation();
        transformations.transform(point2);
        // The box around the atom is one character wider than the R-group number: R12 gives 3
        // characters and a half-width of 1.5 font sizes.
        final int charCount = String.valueOf(atom.getRgroup()).length() + 1;
        final double radius = getFontSettings(g).getFont().getSize2D();
        final double w = radius * ((double) charCount / 2d);
        final double x = point1.x - w;
        final double y = point1.y - radius;
        final DPoint3[] V = new DPoint3[5];
        V[0] = new DPoint3(x, y, 0);
        V[1] = new DPoint3(x + 2 * w, y, 0);
        V[2] = new DPoint3(x + 2 * w, y + 2 * radius, 0);
        V[3] = new DPoint3(x, y + 2 * radius, 0);
        V[4] = new DPoint3(x, y, 0);
        final Line2D intersectionSegment = DrawingUtil.intersect2DSegPoly(point1.x, point1.y, point2.x, point2.y, V);
        // The badge sits along the bond at the length cut by the box plus two radii from the atom.
        final double distance1 = intersectionSegment.getP1().distance(intersectionSegment.getP2()) + 2 * radius;
        final double distance2 = point1.distance(point2);
        final DPoint3 point = GeomUtil.calcDividingPoint(point1, point2, distance1 / distance2);
        paintOrderSymbol(g, order, fillColor, borderColor, atomColor, point);
    }

    private void paintOrderSymbol(Graphics2D g, int order, Color fillColor, Color borderColor, Color atomColor, final DPoint3 point) {
        // A disc of font size / 1.4 / 2 radius, filled and outlined in the given colors.
        paintAtomShadow(g, point, fillColor, borderColor, 1.4);
        g.setFont(getFontSettings(g).getSmallFont());
        Color oldColor = g.getColor();
        g.setColor(atomColor);
        final Rectangle2D orderBounds = getFontSettings(g).getBounds(String.valueOf(order), FontType.Small);
        float orderAscent = getFontSettings(g).getAscent(String.valueOf(order), FontType.Small);
        float orderDescent = getFontSettings(g).getDescent(String.valueOf(order), FontType.Small);
        // The number is centered: half its width left of the point, baseline moved by half of
        // ascent minus descent.
        drawString(g, "" + order, (int) Math.ceil(point.x - orderBounds.getWidth() / 2), (int) Math.floor(point.y + orderAscent/2f - orderDescent/2f));
        g.setColor(oldColor);
    }


    private Rectangle2D getTextBounds(Graphics2D g, String s) {
        TeXGraphicsConfiguration conf = new TeXGraphicsConfiguration(null, s, getFontSettings(g), LabelPosition.CENTER);
        TeXGraphics texG = TeXGraphicsFactory.getTeXGraphics(conf);
        // Bounds of the centered TeX rendering placed at the origin.
        return texG.getBounds2D(new Point2D.Double());
    }


    /**
     * Draws a text simple text as Drawstring operation without view transformations.
     *
     * @param g the graphics context
     * @param p the start point of the Drawstring
     * @param s the string to paint
     */
    public void drawTextNoSubscript(Graphics2D g, DPoint3 p, String s) {
        // p is transformed in place, and the text is moved up by its ascent.
        transformations.transform(p);
        drawTextWithoutFormatting(g, p.x, p.y - getFontSettings(g).getAscent(s, FontType.Normal), HALIGN_LEFT, null, s, !isTransparent());
    }

    private void drawTextWithoutFormatting(Graphics2D g, double x, double y, int align, Color color, String s, boolean clearBackground) {
        SimpleTeXDocument std = new SimpleTeXDocument(s);
        // Auto formatting is off so the text is rendered as given.
        std.disableAutoFormatting();
        drawText(g, x, y, align, color, std, s, clearBackground);
    }

    private void drawText(Graphics2D g, double x, double y, int align, Color color, SimpleTeXDocument doc, String source, boolean clearBackground) {
        final Color prevcolor = g.getColor();
        // This call guarantees the fontSettings field used below is built.
        final int ascent = (int) getFontSettings(g).getAscent(doc.getDeFormattedContent(), FontType.Normal);

        SimpleTeXGraphics texG = new SimpleTeXGraphics(doc, fontSettings, source);
        int w = texG.getBounds(new Point2D.Double()).width;
        int h = texG.getBounds(new Point2D.Double()).height;


        // Without HALIGN_CENTER x is shifted right by half the width: x 100 and width 30 give 115;
        // VALIGN_CENTER moves y to y - h/2 + ascent.
        int textCoordX = ((align & HALIGN_CENTER) != 0) ?(int)Math.round(x) : (int)Math.round(x + 0.5 * w);
        int textCoordY = ((align & VALIGN_CENTER) != 0) ?(int)Math.round(y -0.5*h + ascent): (int)Math.round( y);
        final Point2D.Double location = new Point2D.Double(textCoordX, textCoordY - h);
        texG.setLocation(location);
        g.setColor(color != null ? color : prevcolor);
        Composite comp = g.getComposite();
        if (common.getPngTransparency()) {
            g.setComposite(AlphaComposite.SrcOut);
        }
        // Clearing uses the graphics background, which paintDocument set to the painter's
        // background in opaque mode.
        if (clearBackground) {
            texG.paintComponent(location, g, g.getColor(), g.getBackground());
        } else {
            texG.paintComponent(location, g, g.getColor(), null);
        }
        g.setComposite(comp);
        g.setColor(prevcolor);
    }

    /**
    * Calculates the position of the intersection between two bonds.
    *
    * @param b   the bond the painting of which is being affected
    * @param bb  the other bond
    * @return	  intersection of the two bonds, or null if they don't cross
    */
    public static DPoint3 crossing(final MoleculeGraph umol, final MolBond b, final MolBond bb) {
        final MolAtom a1 = b.getAtom1();
        final MolAtom a2 = b.getAtom2();
        final int i1 = umol.indexOf(a1);
        final int i2 = umol.indexOf(a2);
        // Works on molecule coordinates since no screen coordinates are passed.
        return crossing(umol, bb, a1, a2, i1, i2, null);
    }

    /**
    * Calculates the position of the intersection between two bonds.
    *
    * @param a1  the first atom of the first bond
    * @param a2  the second atom of the first bond
    * @param i1  the index of the first atom
    * @param i2  the index of the second atom
    * @param bb  the second bond
    * @return	  intersection of the two bonds, or null if they don't cross
    */
    private static DPoint3 crossing(final MoleculeGraph umol, final MolBond bb,
            final MolAtom a1, final MolAtom a2,
            int i1, int i2, DPoint3[] scrcoords) {

        final MolAtom aa1 = bb.getAtom1();
        final MolAtom aa2 = bb.getAtom2();
        // Bonds sharing an atom never count as crossing.
        if (a1 == aa1  ||  a1 == aa2  ||
                a2 == aa1  ||  a2 == aa2)
        {
            return null;
        }
        int ii1 = umol.indexOf(aa1);
        int ii2 = umol.indexOf(aa2);
        // Atoms outside the graph give no crossing.
        if (i1 < 0  ||  i2 < 0  ||  ii1 < 0  ||  ii2 < 0) {
            return null;
        }

        DPoint3 p1, p2, q1, q2;
        if (scrcoords != null) {
            p1 = scrcoords[i1];
            p2 = scrcoords[i2];
            q1 = scrcoords[ii1];
            q2 = scrcoords[ii2];
        } else {
            p1 = a1.getLocation();
            p2 = a2.getLocation();
            q1 = aa1.getLocation();
            q2 = aa2.getLocation();
        }

        /*
        * if the q1-q2 line is vertical, interchange the two segments
        * */
        if ((q2.x - q1.x) == 0) {
            DPoint3 t1 = p1, t2 = p2;
            p1 = q1;
            p2 = q2;
            q1 = t1;
            q2 = t2;
        }

        /*
        * Computes the intersection point of two segments:
        * p1p2 and q1q2
        * */
        final double f = (p1.y - q1.y)*(q2.x - q1.x) - (p1.x-q1.x)*(q2.y - q1.y);
        // t is where the crossing lies along p1 to p2; g = 0 means parallel segments and no
        // crossing.
        final double g = (p2.x - p1.x)*(q2.y - q1.y) - (p2.y - p1.y)*(q2.x - q1.x);

        if (g == 0) {
            return null;
        }
        final double t = f/g;
        double d = q2.x - q1.x;
        if (t > 0 && t < 1 && d != 0) {
            // ||A1 + t (A2 - A1) - B1|| <= d = ||B2 - B1||
            double tt = p1.x - q1.x + t * (p2.x - p1.x);
            if (d < 0) {
                tt = -tt;
                d = -d;
            }
            // The crossing must be strictly inside both segments: p (0,0)-(2,2) and q (0,2)-(2,0)
            // give t = 0.5, tt = 1 inside d = 2, so (1,1).
            if (tt > 0  &&  tt < d) {
                return new DPoint3(p1.x + t*(p2.x - p1.x), p1.y + t*(p2.y - p1.y), p1.z + t*(p2.z - p1.z));
            }
        }
        return null;
    }

    /**
    * Calculates the properties of a bond to be displayed as a
    * string attached to the bond.
    *
    * @param b    the bond
    * @param mol  the molecule the bond belongs to
    * @param sbuilder a string builder
    * @return  the property string of the bond
    */
    private String createBondLabel(MolBond b, MoleculeGraph mol, 
            StringBuilder sbuilder) {
        // The builder is reused, so it is emptied first; pieces are added in a fixed order.
        sbuilder.setLength(0);
        final int dispopts = common.getDispopts();
        final int flags = b.getFlags();
        final int stereo2 = flags & 0x1c0;
        if ((stereo2 & 0x100) != 0) {
            sbuilder.append("C/T?");
        }
        final int topology = flags & 0xc00;
        if (topology != 0) {
            if (sbuilder.length() != 0) {
                sbuilder.append(' ');
            }
            // Topology 1024 gives "rng", any other nonzero value "chn".
            sbuilder.append((topology == 1024) ? "rng" : "chn");
        }
        if ((dispopts & 0x10000) != 0) {
            final int ez = mol.getEZStereo(b).getIntValue();
            if (ez != 0) {
                if (sbuilder.length() != 0) {
                    sbuilder.append('\n');
                }
                // EZ value 128 gives (Z), 64 gives (E), any other nonzero value (?).
                sbuilder.append((ez == 128)? "\\small{(Z)}" : ((ez == 64) ? "\\small{(E)}" : "\\small{(?)}"));
            }
        }
        if (atrops.get(b) != null) {
            sbuilder.append(atrops.get(b));
        }
        if ((dispopts & 0x2000) != 0) {
            if (sbuilder.length() != 0) {
                sbuilder.append(' ');
            }
            // Rounded to two decimals: 1.5437 gives 1.54 and 1.5 gives 1.5.
            final double length = Math.round(b.getLength() * 100);
            sbuilder.append(String.valueOf(length/100));
        }
        final MolAtom a1 = b.getAtom1();
        final MolAtom a2 = b.getAtom2();

        final String querystr = b.getQuerystr();
        if (querystr != null) {
            sbuilder.append(querystr);
        }
        
        final int stereo1 = flags & MolBond.STEREO1_MASK;
        if (stereo1 == MolBond.STEREO1_DOWN  ||  stereo1 == MolBond.STEREO1_UP) {
            // The "?" follows from the flags of the atom the wedge starts at.
            final MolAtom parityatom = (b.getStereo1(a1) == stereo1) ? a1 : a2;
            final int unspecparity = parityatom.getFlags() & 4;
            if (unspecparity == 4) {
                sbuilder.append("?");
            }
        }

        // Properties marked as non-visible are left out; the rest follow after a semicolon.
        if (b.propertyCount() > 0) {
            final Set<Map.Entry<String, Object>> props = new HashSet<Map.Entry<String, Object>>();
            for (Map.Entry<String, Object> entry : b.propertySet()) {
                if (!NonVisiblePropertyKey.isNonVisiblePropertyKey(entry.getKey())) {
                    props.add(entry);
                }
            }
            if (sbuilder.length() != 0 && props.size() > 0) {
                sbuilder.append(';');
            }
            sbuilder.append(StringUtil.toSeparatedValues(props));
        }

        // Bonds with nothing to show return null and get no label.
        return sbuilder.length() != 0 ? sbuilder.toString() : null;
    }

    private void calculateAtropInformation(MoleculeGraph molgraph) {
        // Cleared on every paint so labels never outlive their graph.
        atrops.clear();
        if (common.isMPVisible()) {
            final ArrayList<CIPStereoDescriptorIface> stereos = new ArrayList<CIPStereoDescriptorIface>();
            stereos.addAll(CIPStereoCalculator.calculateCIPStereoDescriptors(molgraph));

            for (final CIPStereoDescriptorIface cipsd : stereos) {
                if (cipsd.getType() == CIPStereoDescriptorIface.CIPType.ATROP) {
                    final MolAtom a1 = molgraph.getAtom(cipsd.getStereoActiveParts()[0].getStereoActiveAtom());
                    final MolAtom a2 = molgraph.getAtom(cipsd.getStereoActiveParts()[1].getStereoActiveAtom());
                    final MolBond bond = a1.getBondTo(a2);
                    CIPStereoDescriptorIface.CIPValue atrop = cipsd.getStereoValue();
                    // Unknown values are labelled "?"; others use the value's own string.
                    String atropValue = atrop == CIPStereoDescriptorIface.CIPValue.AtropStereoValue.UNKNOWN ? "?" : atrop.toString();
                    atrops.put(bond, "\\small{(" + atropValue + ")}");
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (common != null) {
            try {
                // Releases this painter's color collection from common; failures are logged, not
                // thrown.
                common.removeColorCollectionFromMap(theColors);
            } catch (Exception e) {
                MarvinLogger.getMarvinLogger().throwing("MolPainter", "finalize", e);
            }
        }
        super.finalize();
    }

    public void resetFonts() {
        // Also clears the provider's copy through setFontSettings.
        setFontSettings(null);
    }
    
    public static Font makeFont(int style, int size, MolPainterCommon common) {
        return common.getBaseFontSettings().getFont().deriveFont(style, size);
    }

    /**
    * Determines if a molecule graph is 3D.
    *
    * @param mol  molecule graph to examine, this
    *              can be any union of the molecule supergraph
    * @return     2 for a 2D molecule, 3 for a 3D one
    */
    private int getDim(MoleculeGraph mol, int opts) {
        return getDim(mol, opts, transformations.getViewTransform());
    }

    private static int getDim(MoleculeGraph mol, int opts, CTransform3D t) {
        // 2 only when the graph is not 3D, the options do not select the 3D mode bits, and the
        // view is not rotated; otherwise 3.
        return ((mol.getDim() != 3) &&
                ((opts & 0x38) != 24)
                && !t.is3d() ) ? 2 : 3;
    }

    public boolean isTransparent() {
        return isTransparent;
    }

    public void setTransparent(boolean transparency) {
        this.isTransparent = transparency;
    }

    private LinePainter createDefaultLinePainter() {
        return new LinePainter(getLineThickness());
    }

    @Override
    public void drawString(Graphics2D g, String str, int x, int y) {
        Composite comp = g.getComposite();
        // Same SrcOut handling as labels so PNG transparency covers plain strings too.
        if (common.getPngTransparency()) {
            g.setComposite(AlphaComposite.SrcOut);
        }
        g.drawString(str, x, y);
        g.setComposite(comp);
    }

    public void initZoom() {
        // Both the view and inverse transforms drop back to unit scale before bounds are
        // recomputed.
        transformations.getViewTransform().setScale(1.0);
        transformations.getInvViewTransform().setScale(1.0);
        boundProvider.updateBounds();
    }

    /**
     * Returns the dimension of the multipage canvas ,
     *
     * @param document
     */
    public Dimension calcMolMultipageRectangle(final MDocument document) {
        // A null document gives 0 by 0; page settings must be present otherwise.
        if (document == null) {
            return new Dimension(0, 0);
        }
        final DPoint3 upperLeft = document.getPageSettings().getUpperLeftPoint();
        final double w = document.getPageSettings().getWidth() * document.getPageSettings().getColumnCount();
        final double h = document.getPageSettings().getHeight() * document.getPageSettings().getRowCount();

        final Point p1 = getGraphicalIntCoordinates(upperLeft.x, upperLeft.y, 0.0);
        final Point p2 = getGraphicalIntCoordinates(upperLeft.x + w, upperLeft.y + h, 0.0);

        // The page grid corners go to screen, get the canvas corner removed, and return to
        // molecule units; the size is the rounded-up absolute difference.
        final DPoint3 mp1 = calcMolP(p1.x - getCorner().x, p1.y - getCorner().y);
        final DPoint3 mp2 = calcMolP(p2.x - getCorner().x, p2.y - getCorner().y);
        return new Dimension((int) Math.ceil(Math.abs(mp1.x - mp2.x)), (int) Math.ceil(Math.abs(mp1.y - mp2.y)));
    }

    /**
     * Returns the dimension of the multipage rectangle which fits to molecule
     * bounding box,
     *
     * @param document
     */
    public Dimension calcMolMultipageBoundingRectangle(final MDocument document) {
        if (document == null) {
            return new Dimension(0, 0);
        }
        final DPoint3 upperLeft = document.getPageSettings().getUpperLeftPoint();
        final double w = document.getPageSettings().getWidth() * document.getPageSettings().getColumnCount();
        final double h = document.getPageSettings().getHeight() * document.getPageSettings().getRowCount();

        final Rectangle r1 = getBounds();
        final Point p1 = getGraphicalIntCoordinates(upperLeft.x, upperLeft.y, 0.0);
        final Point p2 = getGraphicalIntCoordinates(upperLeft.x + w, upperLeft.y + h, 0.0);
        // The painter bounds are clipped to the page grid before converting back to molecule
        // units.
        final int xmin = Math.max(r1.x, p1.x - getCorner().x);
        final int ymin = Math.max(r1.y, p1.y - getCorner().y);
        final int xmax = Math.min(r1.x + r1.width, p2.x);
        final int ymax = Math.min(r1.y + r1.height, p2.y);
        final DPoint3 mp1 = calcMolP(xmax, ymax);
        final DPoint3 mp2 = calcMolP(xmin, ymin);
        return new Dimension((int) Math.ceil(Math.abs(mp1.x - mp2.x)), (int) Math.ceil(Math.abs(mp1.y - mp2.y)));
    }


    /**
     * Returns the upper left point of the selected cell in screen coordinates.
     */
    public DPoint3 getSelectedMultipageCell(PageSettings ps) {
        /*get left upper point of the page*/
        final DPoint3 upperLeft = ps.getUpperLeftPoint().clone();
        // Page index to cell: page 4 with 3 columns is column 1, row 1.
        int column = ps.getSelectedPage() % ps.getColumnCount();
        int row = ps.getSelectedPage() / ps.getColumnCount();
        upperLeft.x += column * ps.getWidth();
        upperLeft.y += row * ps.getHeight();
        /*convert to screen coordinates*/
        transformations.transform(upperLeft);
        return upperLeft;
    }

    public Dimension getMultipageCellBounds(final PageSettings ps) {
        final Dimension bounds = new Dimension(0, 0);
        final DPoint3 upperLeft = ps.getUpperLeftPoint().clone();
        final DPoint3 bottomRight = new DPoint3(upperLeft.x + ps.getWidth(), upperLeft.y + ps.getHeight(), upperLeft.z);
        transformations.transform(upperLeft);
        transformations.transform(bottomRight);
        // One cell's screen size, truncated to whole pixels.
        bounds.height = (int) Math.abs(upperLeft.y - bottomRight.y);
        bounds.width = (int) Math.abs(upperLeft.x - bottomRight.x);
        return bounds;
    }

    public double getWidthFitScale(Dimension size, final MDocument doc) {
        final PageSettings ps = doc.getPageSettings();
        final DPoint3 upperLeft = ps.getUpperLeftPoint().clone();
        final DPoint3 bottomRight = new DPoint3(upperLeft.x + ps.getWidth(), upperLeft.y + ps.getHeight(), upperLeft.z);
        transformations.transform(upperLeft);
        transformations.transform(bottomRight);
        final double w = Math.abs(upperLeft.x - bottomRight.x);
        // Five pixels are kept free: width 505 and a cell 250 wide give 2.0.
        return (double) (size.width - 5) / w;
    }

    public double getHeightFitScale(Dimension size, final MDocument doc) {
        final PageSettings ps = doc.getPageSettings();
        final DPoint3 upperLeft = ps.getUpperLeftPoint().clone();
        final DPoint3 bottomRight = new DPoint3(upperLeft.x + ps.getWidth(), upperLeft.y + ps.getHeight(), upperLeft.z);
        transformations.transform(upperLeft);
        transformations.transform(bottomRight);
        final double h = Math.abs(upperLeft.y - bottomRight.y);
        return (double) (size.height - 5) / h;
    }


    public void updateMultipage(final PageSettings ps, final Dimension size) {
        final double cx = size.width / 2d;
        final double cy = size.height / 2d;
        final DPoint3 upperLeft = ps.getUpperLeftPoint().clone();
        final DPoint3 bottomRight = new DPoint3(upperLeft.x + ps.getWidth(), upperLeft.y + ps.getHeight(), upperLeft.z);
        transformations.transform(upperLeft);
        transformations.transform(bottomRight);
        final double w = Math.abs(upperLeft.x - bottomRight.x);
        final double h = Math.abs(upperLeft.y - bottomRight.y);
        // The cell under the canvas center is selected: center (400,300), grid at (100,50), cell
        // 200 by 150 give column 1, row 1.
        int column = (int) ((cx - upperLeft.x) / w);
        int row = (int) ((cy - upperLeft.y) / h);
        // Indices are clamped to the grid so a center outside it still selects an edge cell.
        if (row < 0) {
            row = 0;
        }
        if (row >= ps.getRowCount()) {
            row = ps.getRowCount() - 1;
        }
        if (column < 0) {
            column = 0;
        }
        if (column >= ps.getColumnCount()) {
            column = ps.getColumnCount() - 1;
        }
        ps.setSelectedPage(row * ps.getColumnCount() + column);
    }

    public void paintMultipageInfo(Graphics2D g, Dimension size, String string) {
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        g.setFont(getCommon().getBaseFontSettings().getFont());
        g.setColor(getBackground());
        // A strip 1.5 base font sizes high at the bottom is cleared before the text is drawn half
        // a font size in from the corner.
        g.fillRect(0, size.height - (int) (getCommon().getBaseFontSettings().getFont().getSize() * 1.5), size.width, size.height);
        g.setColor(oldColor);
        int m = (int) (getCommon().getBaseFontSettings().getFont().getSize() * 0.5);
        drawString(g,string, m, size.height - m);
        g.setFont(oldFont);
    }

    private double getRgroupLabelWidth(final int rgid) {
        // Identifier 0 gives the generic "R = " label.
        final String s = (rgid != 0) ? ("  R" + rgid + " = ") : "  R = ";
        return getFontSettings(null).getBounds(s, FontType.Bold).getWidth();
    }

    public Rectangle fitFragment(MoleculeGraph[] molgs, int id, Dimension canvasSize) {
        setCentralized(false);
        final boolean isScaffold = (id == 0);
        Rectangle bounds = calcBoundsForMultipleFragments(molgs, isScaffold);
        bounds = moveBoundsOfRgroups(bounds, isScaffold, id);
        // The scale grows by the smaller ratio: canvas 400 by 300 and bounds 200 by 100 give 2.
        final double mw = canvasSize.getWidth() / bounds.getWidth();
        final double mh = canvasSize.getHeight() / bounds.getHeight();
        final double m = Math.min(mw, mh);
        setScale(getScale() * m);
        // Bounds are recomputed at the new scale, then shifted so the fragment is centered in the
        // canvas.
        bounds = calcBoundsForMultipleFragments(molgs, isScaffold);
        bounds = moveBoundsOfRgroups(bounds, isScaffold, id);
        int boundsx = (int) (bounds.getX() - (canvasSize.getWidth() - bounds.getWidth()) / 2);
        int boundsy = (int) (bounds.getY() - (canvasSize.getHeight() - bounds.getHeight()) / 2);
        return new Rectangle(boundsx, boundsy, (int) Math.ceil(bounds.getWidth()), (int) Math.ceil(bounds.getHeight()));
    }

    private Rectangle moveBoundsOfRgroups(Rectangle bounds, boolean isScaffold, int id) {
        int labelWidth = 0;
        int boundsx = (int) bounds.getX();
        int boundswidth = (int) Math.ceil(bounds.getWidth());
        int boundsheight = (int) Math.ceil(bounds.height);
        // Members get room on the left for their R-group label; the scaffold does not.
        if (!isScaffold) {
            labelWidth = (int) Math.ceil(getRgroupLabelWidth(id));
            boundsx -= labelWidth;
            boundswidth += labelWidth;
        }
        return new Rectangle(boundsx, bounds.y, boundswidth, boundsheight);
    }

    private Rectangle calcBoundsForMultipleFragments(MoleculeGraph[] molgs, boolean isScaffold) {
        BoundCalculationSettings settings = new BoundCalculationSettings();
        // RLogic is included only for the scaffold; no fragments give an empty rectangle.
        settings.setEnlargeFor3dRot(true);
        settings.setCalcRlogic(isScaffold);
        Rectangle2D bound = null;
        for (final MoleculeGraph molg : molgs) {
            BoundCalculator boundCalculator = new BoundCalculator(getCommon(), settings, getAtomLabeller(), getExtraLabelPositionCalculator());
            final Rectangle2D b = boundCalculator.calcBounds(molg, transformations, getFontSettings(null));
            if (bound == null) {
                bound = b;
            } else {
                bound.add(b);
            }
        }
        if (bound != null) {
            return bound.getBounds();
        }
        return new Rectangle(0, 0, 0, 0);
    }

    public void setToAlignNameTextBox() {
        nameTextBoxAligned = false;
    }

    public void alignNameTextBox(Graphics2D g, MDocument doc) {
        if (doc == null) {
            return;
        }
        MoleculeGraph molg = doc.getMainMoleculeGraph();
        if (molg != null && molg instanceof Molecule) {
            Molecule mol = (Molecule) molg;
            // Scans from the last object, and the flag stops after the first name box, so only the
            // last one is aligned per request.
            for (int i = doc.getObjectCount() - 1; i >= 0; i--) {
                if (doc.getObject(i) instanceof MNameTextBox && !nameTextBoxAligned) {
                    MNameTextBox textBox = (MNameTextBox) doc.getObject(i);
                    alignNameBox(g, mol, textBox);
                    nameTextBoxAligned = true;
                }
            }
        }
    }

    public void alignNameBox(Graphics2D g, Molecule mol, MNameTextBox textBox) {
        // A box with neither auto alignment nor auto resizing is left alone.
        if (!textBox.isAutoAlign() && !textBox.isAutoResize()) {
            return;
        }
        double textBoxWidth = 0.0;
        double textBoxHeight = 0.0;
        double x = 0.0;
        double y = 0.0;
        BoundCalculationSettings settings = new BoundCalculationSettings();
        settings.setEnlargeFor3dRot(true);
        settings.setCalcHighlight(true);
        BoundCalculator boundCalculator = new BoundCalculator(getCommon(), settings, getAtomLabeller(),
                getExtraLabelPositionCalculator());
        Rectangle2D calcedBounds = boundCalculator.calcBounds(mol, transformations, getFontSettings(g));
        // The screen bounds' lower-left and upper-right corners are converted back to molecule
        // coordinates.
        DPoint3 leftLowerCorner = new DPoint3(calcedBounds.getMinX(), calcedBounds.getMaxY(), 0.0);
        transformations.invTransform(leftLowerCorner);
        DPoint3 upperRightCorner = new DPoint3(calcedBounds.getMaxX(), calcedBounds.getMinY(), 0.0);
        transformations.invTransform(upperRightCorner);
        x = leftLowerCorner.x;
        y = leftLowerCorner.y;
        double boundingBoxWidth = upperRightCorner.x - leftLowerCorner.x;
        textBoxWidth = textBox.calcWidth(g);
        textBoxHeight = Math.abs(textBox.getPoint(0).getLocation().y - textBox.getPoint(2).getLocation().y);
        // A box with zero height gets two font heights in molecule units.
        textBoxHeight = textBoxHeight == 0.0 ? 2.0F * getFontSettings(g).getHeight(null, FontType.Normal) / getScale()
                : textBoxHeight;
        double dx = Math.abs(textBoxWidth - boundingBoxWidth) / 2.0;
        // The box is centered under the molecule: widths 6 and 4 give dx = 1 and x moves 1 left.
        x += textBoxWidth > boundingBoxWidth ? -dx : dx;
        // Without auto alignment the box keeps its first point; without auto resizing it keeps its
        // size.
        if (!textBox.isAutoAlign()) {
            x = textBox.getPoint(0).getLocation().x;
            y = textBox.getPoint(0).getLocation().y;
        }
        if (!textBox.isAutoResize()) {
            textBoxWidth = Math.abs(textBox.getPoint(0).getLocation().x - textBox.getPoint(2).getLocation().x);
            textBoxHeight = Math.abs(textBox.getPoint(0).getLocation().y - textBox.getPoint(2).getLocation().y);
        }
        MPoint p1 = new MPoint(x, y);
        MPoint p2 = new MPoint(x + textBoxWidth, y - textBoxHeight);
        // The auto-resize flag is saved and restored around setCorners.
        boolean oldResizingBehavior = textBox.isAutoResize();
        textBox.setCorners(p1, p2);
        textBox.setAutoResize(oldResizingBehavior);
        if (textBox.isAutoResize()) {
            textBox.setAutoHeight(true);
        }
        textBox.setAutoResize(oldResizingBehavior);
    }

    public AtomLabeller getAtomLabeller() {
        return atomLabeller;
    }

    public ExtraLabelCalculator getExtraLabelPositionCalculator() {
        return extraLabelPositionCalculator;
    }

    public GraphicalPointCalculator getGraphicalPointCalculator() {
        return gpCalc;
    }

    public void setPaintWaring(boolean paintWarning) {
        paintWarnings = paintWarning;
        // Warning mode switches the collection to its delete-mode colors and back.
        if(paintWarning){
            theColors.toDeleteModeColorCollection();
        } else {
            theColors.toBasicColorCollection();
        }
    }

    public boolean isPaintWarning(){
        return paintWarnings;
    }

    public void setBondLength(double bondLength) {
        common.setBondLength(bondLength);
        // Bond length lives in common; bounds are recomputed for it.
        boundProvider.updateBounds();
    }

    private void setFontSettings(FontSettings fontSettings) {
        this.fontSettings = fontSettings;
        // The provider's font settings are kept the same as this painter's.
        boundProvider.setFontSettings(fontSettings);
    }

    public void paintShadowOnDocument(Graphics2D g, MDocument doc, Color c) {
        final MoleculeGraph molg = doc.getMainMoleculeGraph();
        MolAtom[] atoms = molg.getAtomArray();
        MolBond[] bonds = molg.getBondArray();
        // Every atom and bond of the main graph gets a shadow in the given color.
        if (atoms!=null){
            for (MolAtom atom : atoms) {
                paintAtomShadow(g, atom, c);
            }
        }
        if (bonds !=null){
            for (MolBond bond : bonds) {
                paintBondShadow(g,bond, c);
            }
        }
    }
}
