package beldetia.sss.screen.deprecated;

/**
 * Thrown when a screen descriptor cannot be generated.
 */
public class ScreenGeneratorException extends Exception {
    private static final long serialVersionUID = 1L;

    public ScreenGeneratorException(String message, Throwable cause) {
        super(message, cause);
    }
}
