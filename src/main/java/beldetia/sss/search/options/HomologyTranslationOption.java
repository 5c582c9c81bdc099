package beldetia.sss.search.options;

/**
 * How homology groups of a query are translated for matching; NONE: not translated.
 */
public enum HomologyTranslationOption {
    NONE, INTERPRET
}
