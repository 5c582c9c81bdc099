/*
 * Writes one text line for each R-group of an RgMolecule under a given rectangle, in the given
 * font, giving that group's R-logic occurrence range, or "> 0" when the range is null or empty.
 */
package beldetia.marvin.paint.internal;

import beldetia.common.util.tex.FontType;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Lists the R-logic of an R-group definition below its bounds: the occurrence range of each
 * R-group ("R1 > 0" when unset).
 */
public class RLogicPainter {

    private final Rectangle2D bounds;
    private final FontSettings fontSettings;

    public RLogicPainter(Rectangle2D bounds, FontSettings fontSettings) {
        this.bounds = bounds;
        this.fontSettings = fontSettings;
    }

    public void showRLogic(Graphics2D g, MoleculeGraph molg) {
        // Any graph that is not an RgMolecule draws nothing.
        if (!(molg instanceof RgMolecule)) {
            return;
        }
        RgMolecule rg = (RgMolecule) molg;
        g.setFont(fontSettings.getFont());
        float h = fontSettings.getHeight(null, FontType.Normal);
        float y = (float) bounds.getMaxY();
        for (int i = 0; i < rg.getRgroupCount(); ++i) {
            String range = rg.getRlogicRange(i);
            String s = "R" + rg.getRgroupId(i) + (range == null || range.isEmpty() ? " > 0" : " = " + range);
            // Baselines step down by one normal-font height, measured on a sample string, starting
            // one step below the rectangle's bottom. With maxY 100 and height 14 the lines land at
            // 114 and 128, left-aligned at the rectangle's x.
            y += h;
            g.drawString(s, (float) bounds.getX(), y);
        }
    }
}
