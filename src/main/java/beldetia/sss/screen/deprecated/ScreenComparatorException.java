package beldetia.sss.screen.deprecated;

/**
 * Thrown when two screen descriptors cannot be compared.
 */
public class ScreenComparatorException extends Exception {
    private static final long serialVersionUID = 1L;

    public ScreenComparatorException(String message) {
        super(message);
    }
}
