package beldetia.jchem.base.persist;

/**
 * A failure of the structure persistence layer (the cause is mostly an SQLException).
 */
public class PersistenceException extends Exception {
    private static final long serialVersionUID = 1L;

    public PersistenceException(String msg) {
        super(msg);
    }

    public PersistenceException(Throwable cause) {
        super(cause);
    }

    public PersistenceException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
