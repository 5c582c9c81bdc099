package beldetia.descriptors;

/**
 * Thrown when a molecular descriptor (e.g. a fingerprint) cannot be generated.
 */
public class MDGeneratorException extends Exception {
    private static final long serialVersionUID = 1L;

    public MDGeneratorException(String message) {
        super(message);
    }

    public MDGeneratorException(String message, Throwable cause) {
        super(message, cause);
    }
}
