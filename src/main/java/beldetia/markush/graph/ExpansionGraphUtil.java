package beldetia.markush.graph;

import beldetia.enumeration.homology.HomologyConstants;
import beldetia.struc.Molecule;

/**
 * Checks whether a Markush structure can be expanded as a graph.
 */
public final class ExpansionGraphUtil {

    private ExpansionGraphUtil() {
    }

    /** @throws UnsupportedMarkushException for a structure with homology groups */
    public static void checkMarkush(Molecule m) throws UnsupportedMarkushException {
        if (HomologyConstants.containsHomology(m)) {
            throw new UnsupportedMarkushException("Homology groups cannot be expanded.");
        }
    }
}
