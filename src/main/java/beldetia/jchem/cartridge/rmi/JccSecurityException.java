package beldetia.jchem.cartridge.rmi;

/**
 * The user may not do what was asked.
 */
public class JccSecurityException extends Exception {

    public JccSecurityException(String message) {
        super(message);
    }

    public JccSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
