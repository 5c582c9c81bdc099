/*
 * Draws a wave along the x axis from 0 to the bond length, strokes it, and hands the outline to
 * positionShape.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * A stereo bond of either direction: a wavy line.
 */
public class WavyBond extends AbstractBondRepresentation {

    public WavyBond(MolBond bond, BondConfigurer configuration) {
        super(bond, configuration, null);
    }

    @Override
    protected Shape createBondShape() {
        double len = getLength();
        double amp = getConfiguration().getSpacing() * 0.5;
        // For example, len 40 and spacing 8 give amp 4 and n = round(40 / 8) = 5 arcs. There are
        // at least 2 arcs.
        int n = Math.max(2, (int) Math.round(len / (amp * 2)));
        GeneralPath path = new GeneralPath();
        path.moveTo(0, 0);
        for (int i = 0; i < n; ++i) {
            // The control point alternates between +2·amp and −2·amp. A quadratic curve reaches
            // half its control offset, so each crest peaks at amp.
            path.quadTo(len * (i + 0.5) / n, (i % 2 == 0 ? 2 : -2) * amp, len * (i + 1) / n, 0);
        }
        return positionShape(LineBond.stroke(getConfiguration().getLineThickness(), false).createStrokedShape(path));
    }
}
