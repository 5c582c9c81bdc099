package beldetia.marvin.modules;

/**
 * Thrown when a reaction cannot be mapped.
 */
public class AutoMapperException extends Exception {
    private static final long serialVersionUID = 1L;

    public AutoMapperException(String message) {
        super(message);
    }
}
