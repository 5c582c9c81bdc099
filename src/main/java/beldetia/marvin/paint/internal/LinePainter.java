package beldetia.marvin.paint.internal;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;

/**
 * Paints special lines of the given thickness.
 */
public class LinePainter {

    private static final int WAVES = 4;
    private final double thickness;
    private MolPainterCommon common;

    public LinePainter(double thickness) {
        this.thickness = thickness;
    }

    /**
     * A painter of bent lines as thick as the bonds at the scale of the transform they are drawn
     * with; a color, thickness or style given here is not used.
     */
    public LinePainter(MolPainterCommon common, java.awt.Color color, double thickness, int style) {
        this(thickness);
        this.common = common;
    }

    /** Draws the line through the points (molecule coordinates) in the color. */
    public void drawBentLine(Graphics2D g, beldetia.struc.CTransform3D t, beldetia.struc.DPoint3[] points,
            java.awt.Color color) {
        drawBentLine(g, t, points, color, 1);
    }

    /** Draws the line three times as thick, half transparent, over the line through the points. */
    public void highlightBentLine(Graphics2D g, beldetia.struc.CTransform3D t, beldetia.struc.DPoint3[] points,
            java.awt.Color color) {
        drawBentLine(g, t, points, new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue(), 128), 3);
    }

    private void drawBentLine(Graphics2D g, beldetia.struc.CTransform3D t, beldetia.struc.DPoint3[] points,
            java.awt.Color color, double widen) {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < points.length; ++i) {
            beldetia.struc.DPoint3 p = new beldetia.struc.DPoint3(points[i]);
            t.transform(p);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        double w = common != null ? common.getLineThicknessForScale(Math.abs(t.getScale())) : thickness;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(color);
        g2.setStroke(new BasicStroke((float) Math.max(1, w * widen), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.draw(path);
        g2.dispose();
    }

    /**
     * Paints a wavy line of four half waves between the points, as drawn across an attachment
     * bond.
     */
    public void paintWavyLine(Graphics2D g, Point p1, Point p2) {
        double dx = p2.x - p1.x, dy = p2.y - p1.y;
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len == 0) {
            return;
        }
        double nx = -dy / len, ny = dx / len;
        double amp = len / (2 * WAVES);
        GeneralPath path = new GeneralPath();
        path.moveTo(p1.x, p1.y);
        for (int i = 0; i < WAVES; ++i) {
            double s = (i % 2 == 0) ? amp : -amp;
            double cx = p1.x + dx * (i + 0.5) / WAVES + nx * s * 2;
            double cy = p1.y + dy * (i + 0.5) / WAVES + ny * s * 2;
            path.quadTo(cx, cy, p1.x + dx * (i + 1) / WAVES, p1.y + dy * (i + 1) / WAVES);
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setStroke(new BasicStroke((float) thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.draw(path);
        g2.dispose();
    }
}
