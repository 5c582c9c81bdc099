package beldetia.marvin.modules;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Places lone pairs (pairs of dots) and radicals (single dots) around an atom label, in the
 * directions farthest from the atom's bonds and its charge.
 */
public class LonePairCalculator {

    private static final int DIRECTIONS = 8;

    public static void calculateLonePairsAndRadicals(Graphics2D g, MolAtom a, MolPainter painter, int lonePairs,
            boolean implicitH, Area atomLabelArea, Area chargeSign) {
        int radicals = Math.max(0, a.getRadicalValue().getIntValue());
        if (lonePairs + radicals == 0) {
            return;
        }
        Rectangle2D label = atomLabelArea.getBounds2D();
        // the dots stand around the element symbol, at the atom's place on the screen
        DPoint3 c = a.getLocation();
        painter.calcGP(c);
        double dot = Math.max(1.5, painter.getLineThickness() * 1.5);
        double r = (label.isEmpty() ? 0 : label.getHeight() / 2) + 2 * dot;
        boolean[] used = new boolean[DIRECTIONS];
        DPoint3 p = a.getLocation();
        for (int i = 0; i < a.getBondCount(); ++i) {
            DPoint3 q = a.getBond(i).getOtherAtom(a).getLocation();
            used[direction(q.x - p.x, q.y - p.y)] = true;
        }
        // the hydrogens of the label stand left or right of the symbol
        if (!label.isEmpty() && Math.abs(label.getCenterX() - c.x) > dot) {
            used[label.getCenterX() < c.x ? 4 : 0] = true;
        }
        if (!chargeSign.isEmpty()) {
            used[1] = true;
        }
        for (int k = 0; k < lonePairs + radicals; ++k) {
            int d = freeDirection(used);
            used[d] = true;
            double ang = d * 2 * Math.PI / DIRECTIONS;
            double ux = Math.cos(ang), uy = -Math.sin(ang);
            double x = c.x + ux * r, y = c.y + uy * r;
            if (k < lonePairs) {
                double off = dot * 1.6;
                fillDot(g, x - uy * off, y + ux * off, dot);
                fillDot(g, x + uy * off, y - ux * off, dot);
            } else {
                fillDot(g, x, y, dot);
            }
        }
    }

    private static int direction(double dx, double dy) {
        double ang = Math.atan2(dy, dx);
        return ((int) Math.round(ang / (2 * Math.PI / DIRECTIONS)) + DIRECTIONS) % DIRECTIONS;
    }

    /** The direction farthest from the used ones, the upper one first where several are. */
    private static int freeDirection(boolean[] used) {
        int best = 2, bestDistance = -1;
        for (int i = 0; i < DIRECTIONS; ++i) {
            int d = (2 + i) % DIRECTIONS;
            int distance = DIRECTIONS;
            for (int j = 0; j < DIRECTIONS; ++j) {
                if (used[j]) {
                    int diff = Math.abs(d - j);
                    distance = Math.min(distance, Math.min(diff, DIRECTIONS - diff));
                }
            }
            if (distance > bestDistance) {
                best = d;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static void fillDot(Graphics2D g, double x, double y, double r) {
        g.fill(new Ellipse2D.Double(x - r / 2, y - r / 2, r, r));
    }
}
