package beldetia.sss.search.options;

/**
 * The screens used on Markush structures: their fingerprints and their atom statistics.
 */
public enum MarkushScreeningType {
    FINGERPRINT, ATOMSTAT
}
