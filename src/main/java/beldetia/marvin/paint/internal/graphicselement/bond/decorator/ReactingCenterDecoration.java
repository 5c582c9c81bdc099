package beldetia.marvin.paint.internal.graphicselement.bond.decorator;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.Graphics2D;

/**
 * Marks reacting center bonds: one stroke for a changed order, two for a bond made or broken,
 * a cross for a bond that is not a center.
 */
public class ReactingCenterDecoration extends CrossMarkDecorator {

    public boolean isApplicableTo(MolBond bond) {
        int rc = bond.getReactingCenter();
        return rc == MolBond.REACTING_CENTER_NOT || rc == MolBond.REACTING_CENTER_MAKE_OR_BREAK
                || rc == MolBond.REACTING_CENTER_ORDER_CHANGE;
    }

    public void decorateBond(MolBond bond, BondConfigurer config, Graphics2D g) {
        int rc = bond.getReactingCenter();
        if (rc == MolBond.REACTING_CENTER_NOT) {
            paintMarks(bond, config, g, 1, 2, 1);
            paintMarks(bond, config, g, 1, 2, -1);
        } else {
            paintMarks(bond, config, g, rc == MolBond.REACTING_CENTER_ORDER_CHANGE ? 1 : 2, 2, 0);
        }
    }
}
