package beldetia.marvin.modules;

/**
 * Thrown when a licensed function is called without a licence.
 */
public class LicenseException extends beldetia.license.LicenseException {
    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
