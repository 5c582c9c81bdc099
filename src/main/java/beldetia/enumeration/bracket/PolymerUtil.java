package beldetia.enumeration.bracket;

import beldetia.common.util.IntVector;
import beldetia.struc.Sgroup;

/**
 * Polymer brackets: repeating units, copolymers and monomers.
 */
public class PolymerUtil {

    private PolymerUtil() {
    }

    /** Adds the S-group types of polymer brackets to types. */
    public static void getRelevantTypes(IntVector types) {
        types.add(Sgroup.ST_SRU);
        types.add(Sgroup.ST_COPOLYMER);
        types.add(Sgroup.ST_MONOMER);
    }
}
