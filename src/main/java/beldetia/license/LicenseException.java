package beldetia.license;

/**
 * Thrown when a licensed function is called without a licence.
 */
public class LicenseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
