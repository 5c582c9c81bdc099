package beldetia.enumeration.bracket;

import beldetia.common.util.IntVector;
import beldetia.struc.Sgroup;

/**
 * Mixture brackets: components, mixtures and formulations.
 */
public class MixtureUtil {

    private MixtureUtil() {
    }

    /** Adds the S-group types of mixture brackets to types. */
    public static void getRelevantTypes(IntVector types) {
        types.add(Sgroup.ST_COMPONENT);
        types.add(Sgroup.ST_MIXTURE);
        types.add(Sgroup.ST_FORMULATION);
    }
}
