package beldetia.jchem.regsys;

/**
 * Represents exceptions of the compound registration system.
 */
public class RegistrationException extends Exception {

    public RegistrationException(String message) {
        super(message);
    }

    public RegistrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
