package beldetia.formats;

/**
 * Thrown when a structure cannot be read or the format is unknown.
 */
public class MolFormatException extends java.io.IOException {
    private static final long serialVersionUID = 1L;

    public MolFormatException(String message) {
        super(message);
    }

    public MolFormatException(Throwable cause) {
        super(cause);
    }

    public MolFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
