/*
 * A checked exception for failures while updating structure tables; its four constructors pass an
 * optional message and cause straight to Exception.
 */
package beldetia.jchem.db;

/**
 * Represents exceptions that occur while updating structure tables.
 */
public class UpdateHandlerException extends Exception {

    public UpdateHandlerException() {
        super();
    }

    public UpdateHandlerException(String message) {
        super(message);
    }

    public UpdateHandlerException(String message, Throwable cause) {
        super(message, cause);
    }

    public UpdateHandlerException(Throwable cause) {
        super(cause);
    }
}
