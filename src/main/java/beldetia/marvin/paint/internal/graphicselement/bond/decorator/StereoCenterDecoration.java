package beldetia.marvin.paint.internal.graphicselement.bond.decorator;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.Graphics2D;

/**
 * Marks double bonds with the stereo care flag by a slanted stroke at their middle.
 */
public class StereoCenterDecoration extends CrossMarkDecorator {

    public boolean isApplicableTo(MolBond bond) {
        return (bond.getFlags() & MolBond.STEREO_CARE) != 0;
    }

    public void decorateBond(MolBond bond, BondConfigurer config, Graphics2D g) {
        paintMarks(bond, config, g, 1, 3, 0.6);
    }
}
