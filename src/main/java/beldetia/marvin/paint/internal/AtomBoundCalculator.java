/*
 * Computes the screen-space extent of one atom as the union of rectangles for its ball, its label
 * or a one-unit placeholder, extra labels, charge sign and free S-group attachment points. The
 * constructor picks atom-specific font settings and transforms the atom position once. getBounds
 * then resets the labeller, resolves label visibility and text, and passes each part through
 * addToRect, which grows the union and records the part for getRects. Calling getBounds again
 * leaves the union unchanged but adds the same parts to the list a second time.
 */
package beldetia.marvin.paint.internal;

import beldetia.marvin.modules.ChargeContext;
import beldetia.marvin.modules.ChargePositionCalculator;
import beldetia.marvin.modules.ChargeSignFactory;
import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.texgraphics.LabelPosition;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphics;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsConfiguration;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsFactory;
import beldetia.marvin.paint.internal.util.FontUtil;
import beldetia.marvin.sketch.modules.SgroupUtil;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for calculating the bounds of an atom.
 * The bounds may consist of the ball, the label bounding rectangle,
 * the extra labels, the charge and the attachment point labels.
 */
class AtomBoundCalculator {

  /**
   * Default size of invisible atom labels.
   */
  private static final double NO_ATOM_LABEL_SIZE = 1d;

  private final MolAtom atom;
  private final MoleculeGraph graph;
  private final int atomIndex;
  private final MolPainterTransformations transformatoins;
  private final FontSettings fontSettings;
  private final MolPainterCommon common;
  private final DPoint3 atomPos;
  private final AtomLabeller atomLabeller;
  private final ExtraLabelCalculator extraLabelPositionCalculator;
  private final boolean templateDrawing;

  /**
   * Running union of all parts, null only until the first addToRect; appendBallRadious always adds
   * a rectangle, so getBounds never returns null.
   */
  private Rectangle2D labelRect;
  /**
   * Every part rectangle in the order it was added, exposed through getRects.
   */
  private List<Rectangle2D> rects;

  AtomBoundCalculator(
          MolAtom atom,
          MoleculeGraph graph,
          MolPainterTransformations transformations,
          FontSettings fontSettings,
          MolPainterCommon common,
          AtomLabeller atomLabeller,
          ExtraLabelCalculator extraLabelPositionCalculator,
          boolean templateDrawing) {
    this.atom = atom;
    this.graph = graph;
    this.atomIndex = graph.indexOf(atom);
    this.transformatoins = transformations;
    this.common = common;
    // Font settings are resolved for this atom and its document at the current transform scale, so
    // they can differ from the settings passed in.
    this.fontSettings = common.getAtomSetFontSettings(atom, graph.getDocument(), transformations.getTransformScale(), null, fontSettings);
    this.atomLabeller = atomLabeller;
    this.extraLabelPositionCalculator = extraLabelPositionCalculator;
    this.templateDrawing = templateDrawing;
    this.atomPos = atom.getLocation();
    // atomPos is transformed in place, and all later geometry uses this transformed position.
    transformations.transform(atomPos);
    this.rects = new ArrayList<Rectangle2D>();
  }

  /**
   * Returns with the rectangle of bounds.
   */
  Rectangle2D getBounds() {

    double[] lcenter= {0.,0.,0.,0.,0.,0.,0.};
    // The labeller is reset and given this graph before visibility and label text are queried.
    atomLabeller.reset();
    atomLabeller.setMol(graph);
    int labelit = atomLabeller.getLabelVisibility(atom);
    String atomSymbol = atomLabeller.createTheActuallyPaintedLabel(this.atom, this.transformatoins.getViewTransform());
    
    appendBallRadious();
    appendAtomLabelBounds(atomSymbol, labelit);
    
    List<Integer> sgAttachmentPoints = SgroupUtil.getFreeAttachmentPoints(atom);
    // Attachment bounds are added only when they are enabled and the atom has free attachment
    // points; the callee receives a clone of the position.
    if (common.areAttachmentPointsVisible() && !sgAttachmentPoints.isEmpty()) {
      Rectangle2D rect = SgroupAttachmentPainter.calcSgroupAttachmentBounds(atom, sgAttachmentPoints, atomPos.clone(), transformatoins.getTransformMatrix(), transformatoins.getTransformScale(), fontSettings);
      this.addToRect(rect);
    }

    return labelRect;
  }

  private void addToRect(Rectangle2D rect) {
    if (labelRect == null) {
      // The first rectangle is cloned so that later add calls grow the union without changing the
      // rectangle also stored in rects.
      labelRect = (Rectangle2D) rect.clone();
    } else {
      labelRect.add(rect);
    }

    rects.add(rect);
  }

  private void appendBallRadious() {
    // ball radius for ball&stick and spacefill rendering styles
    double ballRadius = getBallRadius(atom, transformatoins.getTransformMatrix());
    // With a zero radius this adds a zero-size rectangle at the atom position, which still seeds
    // the union with that point.
    addToRect(new Rectangle2D.Double(atomPos.x - ballRadius,
            atomPos.y - ballRadius, ballRadius * 2, ballRadius * 2));
  }

  private double getBallRadius(MolAtom atom, CTransform3D pretransform){
    double ballRadius = 0;
    // Ball-and-stick multiplies the ball radius setting by the covalent radius, spacefill uses the
    // covalent radius alone, and other styles keep zero.
    if (isBallStick())
        ballRadius = common.getBallRadius() * MolAtom.covalentRadiusOf(atom.getAtno(),1);

    if (isSpacefill())
        ballRadius = MolAtom.covalentRadiusOf(atom.getAtno(),1);

    // Taking the absolute value keeps the radius positive under a mirrored transform; for example
    // a radius of 0.7 at scale -20 gives 14.
    ballRadius = ballRadius*Math.abs(pretransform.getScale());
    return ballRadius;
  }

  private Rectangle2D appendAtomLabelBounds(String atomSymbol, int labelVisibilityOpts){
    
    // label not visible
    if ((labelVisibilityOpts & AtomLabeller.SYMBOL_VISIBLE) == 0) {

      // A hidden label is replaced by a 1x1 square at the atom position, so extra labels and the
      // charge are still placed relative to an area.
      Rectangle2D r = new Rectangle2D.Double(atomPos.x, atomPos.y, NO_ATOM_LABEL_SIZE, NO_ATOM_LABEL_SIZE);
      this.addToRect(r);
      appendExtraLabelBounds(r);
      appendChargeBounds(new Area(r));
      return r;
    }

    Point2D.Double location = new Point2D.Double(atomPos.x, atomPos.y);
    LabelPosition pos = atomLabeller.getLabelPosition(atom, transformatoins.getViewTransform());
    TeXGraphicsConfiguration conf = new TeXGraphicsConfiguration(atom, atomSymbol, fontSettings, pos);
    TeXGraphics texG = TeXGraphicsFactory.getTeXGraphics(conf); 
    // The bounds depend on the label position (such as centred or left) returned by the labeller
    // for the current view transform.
    Rectangle2D bounds = texG.getBounds2D(location);
    this.addToRect(bounds);
    appendExtraLabelBounds(bounds);
    // The charge is placed against the label's patch area rather than its bounding box.
    appendChargeBounds(texG.getPatch(location));
    return bounds;
  }

  private void appendExtraLabelBounds(Rectangle2D bounds) {
    String atomExtraLabelsString = atomLabeller.getExtraLabels(atom, atomIndex);
    // An empty extra-label string skips the label calculation entirely.
    if (!atomExtraLabelsString.equals("")) {
      List<ExtraLabelCalculator.ExtraLabelData> labels = extraLabelPositionCalculator.calculateExtraLabelsToPaint(atom, atomExtraLabelsString, new ColorCollection(Color.white), bounds, fontSettings, transformatoins.getTransformScale());
      // Each returned extra label is measured at its computed location and added as a separate
      // part.
      for (ExtraLabelCalculator.ExtraLabelData eData : labels) {
        TeXGraphics extraLab = TeXGraphicsFactory.getTeXGraphics(eData.config);
        this.addToRect(extraLab.getBounds2D(eData.location));      }
    }
  }

  private void appendChargeBounds(Area atomLabelArea) {
    // Neutral atoms add no charge part.
    if (atom.getCharge() == 0) return;
    
    // The sign is built with the small font, and with a circle when that option is set, then
    // positioned around the label area by ChargePositionCalculator.
    Area chargeSign = ChargeSignFactory.createChargeSign(atom.getCharge(), fontSettings.getSmallFont(), FontUtil.getFontMetrics(fontSettings.getSmallFont(), null).getFontRenderContext(), common.isChargeWithCircle());
    ChargePositionCalculator cc = new ChargePositionCalculator(new ChargeContext(atom, transformatoins.getTransformMatrix(), chargeSign, atomLabelArea));
    Area positionedChargeSign = cc.getPositionedChargeArea();
    this.addToRect(positionedChargeSign.getBounds2D());
  }

  private boolean isBallStick(){
    // A null rendering style counts as neither ball-and-stick nor spacefill, which leaves the ball
    // radius at zero.
    if(common.getRenderingStyle() != null){
        return common.getRenderingStyle().equals(RenderingStyle.BALLSTICK);
    }

    return false;
  }

  private boolean isSpacefill(){
    if(common.getRenderingStyle() != null){
        return common.getRenderingStyle().equals(RenderingStyle.SPACEFILL);
    }

    return false;
  }
  
  public List<Rectangle2D> getRects() {
    // Returns the stored list itself, which is empty until getBounds runs.
    return rects;
  }
}
