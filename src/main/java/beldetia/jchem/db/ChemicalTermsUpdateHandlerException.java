package beldetia.jchem.db;

/**
 *
 * Represents Exceptions that occur during updating chemical terms.
 *
 */
public class ChemicalTermsUpdateHandlerException extends UpdateHandlerException {
    
    /**
     * Constructs an ChemicalTermsUpdateHandlerException.
     */
    public ChemicalTermsUpdateHandlerException() {
        super();
    }
    
    /**
     * Constructs an ChemicalTermsUpdateHandlerException
     * with an initial message.
     *
     * @param message the message
     */
    public ChemicalTermsUpdateHandlerException(String message) {
        super(message);
    }
    
    /**
     * Constructs an ChemicalTermsUpdateHandlerException
     * with an initial message and a reference to a throwable.
     *
     * @param message the message
     * @param cause the throwable
     */
    public ChemicalTermsUpdateHandlerException(String message, Throwable cause) {
        // Use this form when wrapping a lower-level failure, so the original exception stays
        // available as the cause for logs and callers.
        super(message, cause);
    }
    
    /**
     * Constructs an ChemicalTermsUpdateHandlerException
     * with a reference to a throwable.
     *
     * @param cause the throwable
     */
    public ChemicalTermsUpdateHandlerException(Throwable cause) {
        // Wraps a failure without a message of its own.
        super(cause);
    }

}
