/*
 * A hit target for a "No Structure" label. On each test it takes the label's screen location, lays
 * out the label text centered there with the given font settings, and widens that box by the hit
 * radius. The point hits if it falls inside the widened box.
 */
package beldetia.marvin.sketch.hit.target.chemical;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.texgraphics.LabelPosition;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsConfiguration;
import beldetia.marvin.paint.internal.texgraphics.TeXGraphicsFactory;
import beldetia.marvin.sketch.hit.NoStructurePO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.NoStructure;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** A "No Structure" label: hit inside its text box (widened by the radius). */
class NoStructureTarget extends AbstractChemicalTarget {

    /**
     * Both fields are fixed at construction.
     */
    private final NoStructure noStructure;
    private final FontSettings fontSettings;

    NoStructureTarget(NoStructure n, MolPainterTransformations transforms, FontSettings fontSettings) {
        super(transforms);
        this.noStructure = n;
        this.fontSettings = fontSettings;
    }

    public boolean contains(Point2D point, double hitRadius) {
        // The transformed location is the center that the label is laid out around.
        Point2D c = screen(noStructure.getLocation());
        // The text box is measured anew on every test, so a changed label or font is reflected at
        // once.
        Rectangle2D r = TeXGraphicsFactory.getTeXGraphics(new TeXGraphicsConfiguration(null, noStructure.getLabel(),
            fontSettings, LabelPosition.CENTER)).getBounds2D(c);
        // The box grows by the radius on every side. For example, a 40x12 box with a radius of 5
        // becomes 50x22, keeping the same center.
        r.setFrame(r.getX() - hitRadius, r.getY() - hitRadius, r.getWidth() + 2 * hitRadius, r.getHeight() + 2 * hitRadius);
        // A point on the widened edge follows Rectangle2D.contains rules.
        return r.contains(point);
    }

    public PointedObject getAsPointedObject() {
        return new NoStructurePO(noStructure);
    }
}
