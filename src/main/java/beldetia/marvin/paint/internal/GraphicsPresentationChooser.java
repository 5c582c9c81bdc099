/*
 * Picks one of three shared painters by the object's class: text boxes, then polylines, and the
 * point painter for any other class. Each painter maps molecule points to the screen through the
 * given transform, working on copies of the points. The text and polyline painters draw on a
 * created copy of the graphics and dispose it, so the caller's color, font and stroke stay as they
 * were. A highlight color, when given, replaces the polyline color, frames a text box and marks a
 * point.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.graphics.MTextBox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Chooses the painter of a graphical object by its class: text boxes, polylines (lines, arrows,
 * brackets) and points.
 */
public class GraphicsPresentationChooser implements Serializable {

    private static final long serialVersionUID = 1L;

    public GraphicsPainter getGraphicsPainter(Class<?> c) {
        // The text box test comes first, so a class that is also a polyline gets the text painter.
        if (MTextBox.class.isAssignableFrom(c)) {
            return TEXT_BOX;
        } else if (MPolyline.class.isAssignableFrom(c)) {
            return POLYLINE;
        }
        return POINT;
    }

    private static Point2D screen(DPoint3 p, CTransform3D t) {
        DPoint3 q = new DPoint3(p);
        t.transform(q);
        return new Point2D.Double(q.x, q.y);
    }

    private static Color stateColor(Color c, Color highlightColor) {
        return highlightColor != null ? highlightColor : c;
    }

    /** Lines through the points, with a filled head at the last point of an arrow. */
    private static final GraphicsPainter POLYLINE = new GraphicsPainter() {
        public void paint(MObject o, Graphics2D g, CTransform3D t, MolPainterCommon common, boolean focused,
                Color c, Color selectionColor, Color highlightColor) {
            MPolyline pl = (MPolyline) o;
            int n = pl.getPointCount();
            // A segment needs two points, and the arrow code needs prev to be set.
            if (n < 2) {
                return;
            }
            double scale = t.getScale();
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(stateColor(c, highlightColor));
            float w = (float) Math.max(1, common.getLineThicknessForScale(scale));
            g2.setStroke(new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            GeneralPath path = new GeneralPath();
            Point2D prev = null, last = null;
            for (int i = 0; i < n; ++i) {
                Point2D p = screen(pl.getPoint(i).getLocation(), t);
                if (i == 0) {
                    path.moveTo(p.getX(), p.getY());
                } else {
                    path.lineTo(p.getX(), p.getY());
                }
                // prev and last end as the last two screen points, which give the direction of the
                // final segment.
                prev = last;
                last = p;
            }
            if (pl instanceof MRectangle) {
                path.closePath();
            }
            if (pl.isArrow()) {
                double dx = last.getX() - prev.getX(), dy = last.getY() - prev.getY();
                double len = Math.sqrt(dx * dx + dy * dy);
                // A zero-length final segment has no direction, so no head is drawn and the full
                // path is kept.
                if (len > 0) {
                    // The head is 0.4 molecule units long at this scale, but no longer than half
                    // the last segment: at scale 30, a 100 pixel segment gives a 12 pixel head
                    // reaching 4.8 pixels to each side.
                    double hl = Math.min(len / 2, 0.4 * scale), hw = hl * 0.4;
                    double ux = dx / len, uy = dy / len;
                    // The base centre lies hl back from the tip, and the base corners are offset
                    // from it along the perpendicular (-uy, ux).
                    double bx = last.getX() - ux * hl, by = last.getY() - uy * hl;
                    GeneralPath head = new GeneralPath();
                    head.moveTo(last.getX(), last.getY());
                    head.lineTo(bx - uy * hw, by + ux * hw);
                    head.lineTo(bx + uy * hw, by - ux * hw);
                    head.closePath();
                    g2.fill(head);
                    // The path is rebuilt to end at the base of the head instead of the tip, so
                    // the round-capped stroke does not show beyond the point of the head.
                    path.reset();
                    Point2D first = screen(pl.getPoint(0).getLocation(), t);
                    path.moveTo(first.getX(), first.getY());
                    for (int i = 1; i < n - 1; ++i) {
                        Point2D p = screen(pl.getPoint(i).getLocation(), t);
                        path.lineTo(p.getX(), p.getY());
                    }
                    path.lineTo(bx, by);
                }
            }
            g2.draw(path);
            g2.dispose();
        }
    };

    /** The lines of the text from the upper left corner, and a frame when highlighted. */
    private static final GraphicsPainter TEXT_BOX = new GraphicsPainter() {
        public void paint(MObject o, Graphics2D g, CTransform3D t, MolPainterCommon common, boolean focused,
                Color c, Color selectionColor, Color highlightColor) {
            MTextBox box = (MTextBox) o;
            Point2D p1 = screen(box.getPoint(0).getLocation(), t);
            // Points 0 and 2 are taken as opposite corners, and the rectangle is normalized
            // whatever their order.
            Point2D p2 = screen(box.getPoint(2).getLocation(), t);
            Rectangle2D r = new Rectangle2D.Double(Math.min(p1.getX(), p2.getX()), Math.min(p1.getY(), p2.getY()),
                    Math.abs(p2.getX() - p1.getX()), Math.abs(p2.getY() - p1.getY()));
            Graphics2D g2 = (Graphics2D) g.create();
            // The font size follows the transform scale relative to the default paint scale, with
            // a floor of one point.
            float size = (float) (box.getFontSize() * t.getScale() / MolPainterCommon.DEFAULT_PAINT_SCALE);
            g2.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12).deriveFont(Math.max(1f, size)));
            g2.setColor(c);
            float y = (float) r.getY();
            // Each baseline lies one ascent below the previous line's descent and leading,
            // starting from the top edge.
            for (String line : box.getText().split("\n")) {
                y += g2.getFontMetrics().getAscent();
                g2.drawString(line, (float) r.getX(), y);
                y += g2.getFontMetrics().getDescent() + g2.getFontMetrics().getLeading();
            }
            if (highlightColor != null) {
                g2.setColor(highlightColor);
                g2.draw(r);
            }
            g2.dispose();
        }
    };

    /** A small square around a point when it is highlighted. */
    private static final GraphicsPainter POINT = new GraphicsPainter() {
        public void paint(MObject o, Graphics2D g, CTransform3D t, MolPainterCommon common, boolean focused,
                Color c, Color selectionColor, Color highlightColor) {
            // Points are painted only when highlighted, as a 6 pixel square centred on the point.
            if (o instanceof MPoint && highlightColor != null) {
                Point2D p = screen(((MPoint) o).getLocation(), t);
                g.setColor(highlightColor);
                g.draw(new Rectangle2D.Double(p.getX() - 3, p.getY() - 3, 6, 6));
            }
        }
    };
}
