package beldetia.descriptors;

/**
 * Thrown when two descriptors cannot be compared.
 */
public class SimilarityException extends Exception {
    private static final long serialVersionUID = 1L;

    public SimilarityException(String message) {
        super(message);
    }
}
