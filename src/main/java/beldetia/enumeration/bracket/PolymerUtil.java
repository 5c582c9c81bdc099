package beldetia.enumeration.bracket;

import beldetia.common.util.IntVector;
import beldetia.struc.Sgroup;

/**
 * Polymer brackets: repeating units, copolymers and monomers.
 */
public class PolymerUtil {

    private PolymerUtil() {
    }

    /**
     * Whether the group is a polymer: a repeating unit whose subscript is no frequency range
     * ("n" rather than "1-5"), or a copolymer or monomer bracket.
     */
    public static boolean isPolymerSgroup(Sgroup sg) {
        int t = sg.getType();
        if (t == Sgroup.ST_COPOLYMER || t == Sgroup.ST_MONOMER) {
            return true;
        }
        return t == Sgroup.ST_SRU && !sg.getSubscript().trim().matches("[0-9]+(-[0-9]+)?");
    }

    /** Adds the S-group types of polymer brackets to types. */
    public static void getRelevantTypes(IntVector types) {
        types.add(Sgroup.ST_SRU);
        types.add(Sgroup.ST_COPOLYMER);
        types.add(Sgroup.ST_MONOMER);
    }
}
