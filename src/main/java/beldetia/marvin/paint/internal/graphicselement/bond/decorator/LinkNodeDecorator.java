package beldetia.marvin.paint.internal.graphicselement.bond.decorator;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.awt.Graphics2D;

/**
 * Marks the outer bonds of a link node (an atom repeated several times) with a crossing stroke.
 */
public class LinkNodeDecorator extends CrossMarkDecorator {

    public boolean isApplicableTo(MolBond bond) {
        return isLinkNode(bond.getAtom1()) != isLinkNode(bond.getAtom2());
    }

    private static boolean isLinkNode(MolAtom a) {
        return a.getMaxRepetitions() > 1;
    }

    public void decorateBond(MolBond bond, BondConfigurer config, Graphics2D g) {
        paintMarks(bond, config, g, 1, 3, 0);
    }
}
