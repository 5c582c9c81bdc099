/*
 * Draws the bold "Absolute" stereo label above the top-right corner of each absolute-stereo
 * molecule in a drawing. showAbsStereoLabel dispatches on the kind of structure. Reactions are
 * walked component by component; R-group structures recurse into their root and, when enabled,
 * their R-group members; plain molecules are labelled when non-empty and flagged absolute. Each
 * label's position comes from getStereoLabelRectangle, which combines the molecule's margin-free
 * bounds with the measured size of the label.
 */
package beldetia.marvin.paint.internal;

import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.texgraphics.LabelPosition;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphics;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsConfiguration;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsFactory;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.RxnMolecule;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class AbsStereoPainter {

  private final MolPainterCommon common;
  private final StringPainter stringPainter;
  public static final String ABS_STEREO_LABEL = "Absolute";

  public AbsStereoPainter(MolPainterCommon mpc, StringPainter sp) {
    this.common = mpc;
    this.stringPainter = sp;
  }

  public void showAbsStereoLabel(FontSettings fontSettings, Graphics2D g, MoleculeGraph mol, MoleculeBoundProvider boundProvider) {
    
    // The reaction check runs first, so a reaction never reaches the R-group or plain-molecule
    // branches.
    RxnMolecule rxmol = RxnMolecule.getReaction(mol);
    if (rxmol != null) {
      showAbsStereoLabelForReaction(fontSettings, g, rxmol, boundProvider);
    } else if (mol instanceof RgMoleculeGraphIface) {
      RgMoleculeGraphIface rgmol = (RgMoleculeGraphIface) mol;
      showAbsStereoLabelForRgMolecule(fontSettings, g, rgmol, boundProvider);
    } else if(!mol.isEmpty() && mol.isAbsStereo()) {
      paintAbsStereoLabel(fontSettings, g, mol, boundProvider);
    }
  }

  private void showAbsStereoLabelForReaction(FontSettings fontSettings, Graphics2D g, RxnMolecule rxmol, MoleculeBoundProvider boundProvider) {
    // Index i runs over three component groups of the reaction, and each non-empty absolute
    // component gets its own label.
    for (int i=0; i<3; i++) {
      for(int j=0;j<rxmol.getComponentCount(i);j++) {
        Molecule m = rxmol.getComponent(i,j);
        if(!m.isEmpty() && m.isAbsStereo()) {
          paintAbsStereoLabel(fontSettings, g, m, boundProvider);
        }
      }
    }
  }

  private void showAbsStereoLabelForRgMolecule(FontSettings fontSettings, Graphics2D g, RgMoleculeGraphIface rgmol, MoleculeBoundProvider boundProvider) {
    // Only the R-group path checks the abs-label visibility setting; the reaction and plain
    // branches do not.
    if (common.isAbsLabelVisible()) {
      // Recursing through showAbsStereoLabel sends the root graph through the same dispatch, so a
      // root that is itself a reaction or an R-group structure is handled accordingly.
      showAbsStereoLabel(fontSettings, g, rgmol.getRootG(), boundProvider);
      if (common.isRgDefinitionVisible()) showAbsStereoLabelForRGroups(fontSettings, g, rgmol, boundProvider);
    }
  }

  private void showAbsStereoLabelForRGroups(FontSettings fontSettings, Graphics2D g, RgMoleculeGraphIface rgmol, MoleculeBoundProvider boundProvider) {
    for (int i=0;i<rgmol.getRgroupCount();i++) {
      for(int j=0;j<rgmol.getRgroupMemberCount(i);j++) {
        MoleculeGraph m = rgmol.getRgroupMemberG(i, j);
        // Members are filtered on absolute stereo here, and the recursive call applies its own
        // checks again, including emptiness for plain graphs.
        if (m.isAbsStereo()) {
          showAbsStereoLabel(fontSettings, g, m, boundProvider);
        }
      }
    }
  }

  private void paintAbsStereoLabel(FontSettings fontSettings, Graphics2D g, MoleculeGraph mol, MoleculeBoundProvider boundProvider) {
    Rectangle2D rect = getStereoLabelRectangle(fontSettings, mol, boundProvider);
    // Only the corner of the returned rectangle is used; its width and height play no part in
    // drawing.
    this.stringPainter.drawString(g, ABS_STEREO_LABEL, (int) rect.getX(), (int) rect.getY());
  }

  public Rectangle2D getStereoLabelRectangle(FontSettings fontSettings, MoleculeGraph mol, MoleculeBoundProvider boundProvider) {
    // This local comes from the bound provider and hides the common field, so the margin is
    // changed on the provider's object.
    MolPainterCommon common = boundProvider.getMolPainterCommon();
    // The margin is zeroed so the bounds follow the molecule itself, and it is restored right
    // after measuring.
    double oldMargin = common.getMarginSize();
    common.setMarginSize(0.);
    BoundCalculationSettings settings = new BoundCalculationSettings();
    settings.setCalcDoc(false);
    settings.setCalcAbs(false);
    Rectangle2D r = boundProvider.getSimpleBoundsFor(mol, settings);
    common.setMarginSize(oldMargin);
    // The label is measured as bold TeX text at the origin, so only its width and height matter.
    TeXGraphicsConfiguration tgc = new TeXGraphicsConfiguration(null, "\\bold{" + ABS_STEREO_LABEL + "}", fontSettings, LabelPosition.CENTER);
    TeXGraphics txg = TeXGraphicsFactory.getTeXGraphics(tgc);
    Rectangle2D bounds = txg.getBounds2D(new Point2D.Double());
    // Example: molecule bounds x 10..50, y 20..60 and a label 30 wide, 8 high give corner (20,
    // 12), so the label ends at the molecule's right edge and sits above its top; the rectangle
    // keeps the molecule's 40x40 size.
    double xPos = r.getMaxX() - bounds.getWidth();
    double yPos = r.getMinY() - bounds.getHeight();
    return new Rectangle2D.Double(xPos, yPos, r.getWidth(), r.getHeight());
  }
}
