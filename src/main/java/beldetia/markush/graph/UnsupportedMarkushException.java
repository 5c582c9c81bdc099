package beldetia.markush.graph;

/**
 * Thrown for Markush structures that the expansion graph cannot handle (homology groups,
 * circular R-group references).
 */
public class UnsupportedMarkushException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnsupportedMarkushException(String message) {
        super(message);
    }
}
