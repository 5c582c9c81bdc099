package beldetia.jchem.db;

/**
 * Recalculating the columns of a structure table failed.
 */
public class RecalculationException extends Exception {

    public RecalculationException(String message) {
        super(message);
    }

    public RecalculationException(String message, Throwable cause) {
        super(message, cause);
    }
}
