/*
 * Chooses one representation per bond. Single bonds (type 1) are first checked for the stereo bits
 * in their flags. Every other bond, and each single bond without a stereo bit, is chosen by its
 * type alone. Bonds of aromatic rings drawn with a circle have their own method, which always
 * returns a solid line.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.factory;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.BondRepresentation;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.DoubleBond;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.LineBond;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.SingleOrDoubleBond;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.TripleBond;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.WavyBond;
import beldetia.marvin.paint.internal.graphicselement.bond.representation.WedgeBond;
import beldetia.struc.MolBond;

/**
 * Chooses the drawing of a bond from its type and stereo flags.
 */
public class BondRepresentationFactorySelector {

    /**
     * The first stereo setting occupies two flag bits. The mask 48 is 16 | 32, and both bits set
     * together mean a stereo bond of either direction.
     */
    private static final int STEREO1_UP = 16;
    private static final int STEREO1_DOWN = 32;
    private static final int STEREO1_MASK = 48;

    public static BondRepresentation createBondShape(MolBond bond, BondConfigurer config) {
        int type = bond.getType();
        int stereo = bond.getFlags() & STEREO1_MASK;
        // The masked value is tested for equality. So 48 gives a wavy line, 16 a filled wedge, 32
        // a hashed wedge, and 0 falls through to the switch.
        if (type == 1 && stereo == STEREO1_MASK) {
            return new WavyBond(bond, config);
        } else if (type == 1 && stereo == STEREO1_UP) {
            return new WedgeBond(bond, config, false);
        } else if (type == 1 && stereo == STEREO1_DOWN) {
            return new WedgeBond(bond, config, true);
        }
        // Type 4 is a double bond with a dashed second line, and type 5 is the single-or-double
        // drawing. Types 1 to 5 are the only ones named here; any other type becomes a dashed
        // single line.
        switch (type) {
            case 1:
                return new LineBond(bond, config, false);
            case 2:
                return new DoubleBond(bond, config, false);
            case 3:
                return new TripleBond(bond, config);
            case 4:
                return new DoubleBond(bond, config, true);
            case 5:
                return new SingleOrDoubleBond(bond, config);
            default:
                // single-or-aromatic, double-or-aromatic and any bonds
                return new LineBond(bond, config, true);
        }
    }

    /**
     * A bond of an aromatic ring drawn with a circle is a plain line.
     */
    public static BondRepresentation createBondShapeForAromaticRingBond(MolBond bond, BondConfigurer config) {
        // The line is solid and undashed because the ring's circle already shows the aromaticity.
        return new LineBond(bond, config, false);
    }
}
