/*
 * Draws a circle inside each aromatic ring, with gaps cut where bond lines cross it. paintRings
 * gets ring data from AromaticRingCalculations and intersects every bond's graphical line with
 * each ring ellipse. It then subtracts a small disk around each crossing from the clip before
 * stroking the ellipses. Per-ring thickness is applied by temporarily overwriting the wire
 * thickness on MolPainterCommon and restoring it afterwards, so helpers that read the line
 * thickness see the ring's value only between those two calls.
 */
package beldetia.marvin.paint.internal;

import beldetia.marvin.paint.internal.fontsettings.VectorGraphicsUtil;
import beldetia.marvin.paint.internal.graphicselement.bond.calculation.BondGeometry;
import beldetia.marvin.paint.internal.graphicselement.bond.calculation.aromatics.AromaticRingCalculations;
import beldetia.marvin.paint.internal.graphicselement.bond.calculation.aromatics.RingData;
import beldetia.struc.DPoint3;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Paints circles inside aromatic rings.
 * The circles are clipped around the points where bonds cross them.
 */
class AromaticRingPainter {

  /**
   * Bonds of closed aromatic rings, filled once in the constructor and used only for isRingBond
   * lookups.
   */
  private final Set<MolBond> aromaticRingBonds = new HashSet<MolBond>();
  private final MoleculeGraph umol;
  private final MolPainterCommon common;
  private final double scale;
  private final GraphicalPointCalculator gpCalc;
  private AromaticRingCalculations ringCalculations = null;
  private final ColorCollection colors;

  public AromaticRingPainter(
            MoleculeGraph molg,
            MolPainterCommon common,
            double scale,
            GraphicalPointCalculator gpCalc,
            ColorCollection colors) {
    this.umol = molg;
    this.common = common;
    this.scale = scale;
    this.gpCalc = gpCalc;
    this.colors = colors;
    this.ringCalculations = new AromaticRingCalculations(molg);
    this.aromaticRingBonds.addAll(ringCalculations.getAromaticRingBonds());
  }

  public void paintRings(Graphics2D graphics, double collisonDetectionFlatness) {
    // Works on a copy, so the transform and clip changes below do not reach the caller's
    // Graphics2D.
    Graphics2D g = (Graphics2D) graphics.create();
    List<RingData> rings = ringCalculations.calculateAromaticRingCircles(gpCalc);
    List<Point2D> crossingPoints = calculateCrossingPoints(rings, collisonDetectionFlatness);
    
    Shape oldClip = g.getClip();
    // With no existing clip, the union of the rings' stroke bounds is used instead, so the
    // subtracted disks still leave a region covering every ring.
    Area newClip = createNewClips(crossingPoints, oldClip != null ? oldClip : getRingsBounds(rings));
    
    // Only the transform reset depends on this check; the clip on the next line is set for every
    // graphics type.
    if (VectorGraphicsUtil.isPDFGraphics(g))
      g.setTransform(new AffineTransform());
      g.setClip(newClip);
    
    paintRingEllipses(g, rings);
    
    g.setClip(oldClip);
    
    g.dispose();
  }

  private void paintRingEllipses(Graphics2D g, List<RingData> rings) {
    for (RingData ring : rings) {
        Graphics2D g2 = (Graphics2D) g.create();
        // setLineThickness changes the wire thickness on common, so the getLineThickness call on
        // the next line returns this ring's thickness; the old value is put back after drawing.
        double oldThickness = setLineThickness(ring);
        g2.setStroke(new BasicStroke((float) getLineThickness()));
        setRingColor(ring, g2);
        g2.draw(getEllipseOfRing(ring));
        common.setWireThickness(oldThickness);
        g2.dispose();
    }
  }

  private Shape getRingsBounds(List<RingData> rings) {
    Area area = new Area();
    for (RingData ring : rings) {
      double oldThickness = setLineThickness(ring);
      Shape stroked = new BasicStroke((float) getLineThickness()).createStrokedShape(getEllipseOfRing(ring));
      // Only the bounding box of each stroked ellipse is added, so the area is a union of
      // rectangles.
      area.add(new Area(stroked.getBounds2D()));
      common.setWireThickness(oldThickness);
    }
    return area;
  }

  private Shape getEllipseOfRing(RingData ring) {
    return ring.getEllipse(getSpacingForRingCalculations(), getLineThickness());
  }

  private void setRingColor(RingData ring, Graphics2D g2){
    if (ring.isSelected())
      g2.setColor(colors.getSelectionColor());
    else if (ring.getColor() != null)
      g2.setColor(ring.getColor());
    else
      g2.setColor(this.colors.getForeground());
  }

  private double setLineThickness(RingData ring){
    double prevThickness = common.getWireThickness();
    Double ringThickness = ring.getThickness();
    if (ringThickness != null)
      common.setWireThickness(ringThickness);
      
    return prevThickness;
  }

  private List<Point2D> calculateCrossingPoints(List<RingData> rings, double collisionDetectionFlatness) {
    List<Point2D> crossingPoints = new ArrayList<Point2D>();
    
    // Every bond of the molecule is tested against every ring, so one bond may contribute several
    // crossing points.
    for (MolBond b : umol.getBondArray()){
      crossingPoints.addAll(crossingRing(rings, b, collisionDetectionFlatness));
    }

    return crossingPoints;
  }

  private Area createNewClips(List<Point2D> crossingPoints, Shape oldClip) {
    Area newClip = null;
    if (oldClip == null)
      newClip = new Area();
    else
      newClip = new Area(oldClip);

    double thickness = getLineThickness();
    for (Point2D dp3 : crossingPoints) {
      // Each crossing removes a disk four line thicknesses wide, centred on the point; with
      // thickness 1.5 the gap is 6 units across.
      Area point = new Area(new Ellipse2D.Double(dp3.getX()-2d*thickness, dp3.getY()-2d*thickness, 4d*thickness, 4d*thickness));
      newClip.subtract(point);
    }

    return newClip;
  }

  private List<Point2D> crossingRing(List<RingData> rings, MolBond crossingBond, double collisionDetectionFlatness) {
    List<Point2D> result = new ArrayList<Point2D>();
    DPoint3 p1 = crossingBond.getAtom1().getLocation();
    DPoint3 p2 = crossingBond.getAtom2().getLocation();
    // Both end points go through gpCalc before the line is built, the same calculator the ring
    // circles were computed with.
    gpCalc.calcGP(p1);
    gpCalc.calcGP(p2);
    Line2D line = new Line2D.Double(p1.x, p1.y, p2.x, p2.y);
    for (RingData ring : rings) {
        // The ring's own thickness is applied while its ellipse is built, so the intersections
        // match the ellipse that is later drawn.
        double prevThickness = setLineThickness(ring);
        Shape ellipse = getEllipseOfRing(ring);
        result.addAll(BondGeometry.getIntersectionPoints(ellipse, line, collisionDetectionFlatness));
        common.setWireThickness(prevThickness);
    }

    return result;
  }

  /**
   * Spacing between the ring bonds and the ring ellipse, proportional to the scale.
   */
  private double getSpacingForRingCalculations(){
    // For scale 20 this gives a spacing of 5.4.
    return 0.27 * this.scale;
  }

  private double getLineThickness(){
    // Reads the thickness for this scale while holding the lock of the common object.
    synchronized (this.common){
        return this.common.getLineThicknessForScale(this.scale);
    }
  }

  /**
   * This method shows that a certain molecule bond is contained in a closed aromatic ring.
   * @return true if the specified bond is contained in a closed aromatic ring.
   */
  public boolean isRingBond(MolBond bond){
    return aromaticRingBonds.contains(bond);
  }

}
