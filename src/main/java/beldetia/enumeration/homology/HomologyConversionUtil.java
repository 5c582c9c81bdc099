package beldetia.enumeration.homology;

import beldetia.struc.MolAtom;

/**
 * Helpers for converting homology group atoms.
 */
public final class HomologyConversionUtil {

    /** Atom property that marks a homology atom to be translated to an equal group only. */
    public static final String EQUAL_TRANSLATION_PROPERTY = "homologyEqualTranslation";

    private HomologyConversionUtil() {
    }

    /** Whether the atom carries the equal translation property with a true value. */
    public static boolean hasEqualTranslationProperty(MolAtom atom) {
        Object v = atom.getProperty(EQUAL_TRANSLATION_PROPERTY);
        return v != null && Boolean.parseBoolean(v.toString());
    }
}
