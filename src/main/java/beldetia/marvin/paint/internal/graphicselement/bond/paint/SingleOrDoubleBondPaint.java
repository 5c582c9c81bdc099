package beldetia.marvin.paint.internal.graphicselement.bond.paint;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.Paint;
import java.awt.Shape;

/**
 * Query bonds are painted in one color, the first atom's, not split by element.
 */
public class SingleOrDoubleBondPaint extends AbstractBondPaint {

    @Override
    public Paint getPaint(MolBond bond, Shape bondShape, BondConfigurer configuration) {
        return configuration.getShades(bond).getFirst();
    }
}
