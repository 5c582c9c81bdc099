package beldetia.marvin.paint.internal.graphicselement.bond.decorator;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.Graphics2D;

/**
 * Paints a mark over a bond that has some property.
 */
public interface BondDecorator {

    boolean isApplicableTo(MolBond bond);

    void decorateBond(MolBond bond, BondConfigurer config, Graphics2D g);
}
