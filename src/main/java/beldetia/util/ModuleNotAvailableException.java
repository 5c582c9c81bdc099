package beldetia.util;

/**
 * Thrown when a module that is loaded by name is absent.
 */
public class ModuleNotAvailableException extends Exception {
    private static final long serialVersionUID = 1L;

    public ModuleNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
