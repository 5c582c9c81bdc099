package beldetia.descriptors;

/**
 * Compares fingerprints with a query fingerprint.
 */
public interface SimilarityCalculator<T> {

    void setQueryFingerprint(T query);

    /** The dissimilarity of the target to the query: 0 for equal fingerprints. */
    float getDissimilarity(T target) throws SimilarityException;
}
