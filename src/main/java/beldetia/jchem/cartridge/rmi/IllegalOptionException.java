package beldetia.jchem.cartridge.rmi;

/**
 * An option that the operation does not accept.
 */
public class IllegalOptionException extends Exception {

    public IllegalOptionException(String message) {
        super(message);
    }

    public IllegalOptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
