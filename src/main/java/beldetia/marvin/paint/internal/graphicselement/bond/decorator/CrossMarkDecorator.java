package beldetia.marvin.paint.internal.graphicselement.bond.decorator;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Decorators that mark a bond with short strokes across its middle.
 */
abstract class CrossMarkDecorator implements BondDecorator {

    /**
     * Paints n strokes across the bond at its middle, each 'length' bond spacings long; a non
     * zero tilt slants them.
     */
    protected void paintMarks(MolBond bond, BondConfigurer config, Graphics2D g, int n, double length, double tilt) {
        Point2D[] p = config.getEndingPoints(bond);
        double dx = p[1].getX() - p[0].getX(), dy = p[1].getY() - p[0].getY();
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len == 0) {
            return;
        }
        double ux = dx / len, uy = dy / len;
        double half = config.getSpacing() * length / 2;
        double gap = config.getSpacing() * 0.6;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(config.getForeground());
        g2.setStroke(new BasicStroke((float) config.getLineThickness()));
        for (int i = 0; i < n; ++i) {
            double c = (i - (n - 1) / 2.0) * gap;
            double mx = (p[0].getX() + p[1].getX()) / 2 + ux * c;
            double my = (p[0].getY() + p[1].getY()) / 2 + uy * c;
            double ax = -uy + ux * tilt, ay = ux + uy * tilt;
            g2.draw(new Line2D.Double(mx - ax * half, my - ay * half, mx + ax * half, my + ay * half));
        }
        g2.dispose();
    }
}
