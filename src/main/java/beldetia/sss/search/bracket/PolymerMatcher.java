package beldetia.sss.search.bracket;

import beldetia.struc.Molecule;

/**
 * Polymer matching helpers.
 */
public final class PolymerMatcher {

    private PolymerMatcher() {
    }

    /**
     * The form of a structure that the screens describe. Repeating units are kept as drawn (one
     * unit stands for any count), so it is the structure itself.
     */
    public static Molecule getGeneralRepresentation(Molecule mol) {
        return mol;
    }
}
