package beldetia.descriptors;

/**
 * A molecular descriptor could not be generated.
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
