package beldetia.jchem.cartridge.rmi;

/**
 * The task was killed by an administrator.
 */
public class KilledTaskException extends Exception {

    public KilledTaskException(String message) {
        super(message);
    }

    public KilledTaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
