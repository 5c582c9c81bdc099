/*
 * Draws the comma-joined order numbers of free superatom attachment points in the small font, just
 * above and to the right of each atom's screen point. Only atoms of the molecule's graph union
 * that have such points get a label. The painting method and the static bounds helper share one
 * placement routine, so the measured rectangle matches where the text is drawn.
 */
package beldetia.marvin.paint.internal;

import beldetia.common.util.tex.FontType;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.sketch.modules.SgroupUtil;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Shows the free attachment points of superatom sgroups: their order numbers in small type above
 * and to the right of the atom.
 */
public class SgroupAttachmentPainter {

    private final Graphics2D g;
    private final Color color;
    private final FontSettings fontSettings;
    private final DPoint3[] screenCoords;
    private final MoleculeGraph molg;

    public SgroupAttachmentPainter(Graphics2D g, Color color, FontSettings fontSettings, CTransform3D viewTransform,
            double scale, DPoint3[] screenCoords, MoleculeGraph molg) {
        this.g = g;
        this.color = color;
        this.fontSettings = fontSettings;
        this.screenCoords = screenCoords;
        this.molg = molg;
    }

    /**
     * Joins the orders with commas and no spaces, so [1, 3] gives "1,3".
     */
    private static String text(List<Integer> orders) {
        StringBuilder sb = new StringBuilder();
        for (Integer o : orders) {
            sb.append(sb.length() > 0 ? "," : "").append(o);
        }
        return sb.toString();
    }

    public void paintSgroupAttachmentPoints() {
        MoleculeGraph u = molg.getGraphUnion();
        g.setColor(color);
        g.setFont(fontSettings.getSmallFont());
        // Screen coordinates are indexed like union atoms, and the loop stops at whichever count
        // is smaller so the coordinate array is never read past its end.
        for (int i = 0; i < u.getAtomCount() && i < screenCoords.length; ++i) {
            List<Integer> orders = SgroupUtil.getFreeAttachmentPoints(u.getAtom(i));
            if (!orders.isEmpty()) {
                Rectangle2D r = bounds(orders, screenCoords[i], fontSettings);
                // The rectangle's bottom is passed as the baseline, because drawString takes the
                // baseline y.
                g.drawString(text(orders), (float) r.getX(), (float) r.getMaxY());
            }
        }
    }

    /**
     * Places the text half a normal-font height to the right of the atom, with the rectangle's
     * bottom half a height above it. With p = (50, 80), h = 14 and small text 12 wide by 10 high,
     * the result is (57, 63, 12, 10).
     */
    private static Rectangle2D bounds(List<Integer> orders, DPoint3 p, FontSettings fs) {
        Rectangle2D b = fs.getBounds(text(orders), FontType.Small);
        double h = fs.getHeight(null, FontType.Normal);
        return new Rectangle2D.Double(p.x + h / 2, p.y - h / 2 - b.getHeight(), b.getWidth(), b.getHeight());
    }

    /**
     * The bounds of the order numbers of an atom; p is the atom's screen point.
     */
    static Rectangle2D calcSgroupAttachmentBounds(MolAtom atom, List<Integer> orders, DPoint3 p, CTransform3D t,
            double scale, FontSettings fs) {
        // Returns the same rectangle that paintSgroupAttachmentPoints draws into for these orders
        // at p.
        return bounds(orders, p, fs);
    }
}
