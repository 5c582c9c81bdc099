/*
 * Exception for fragmenting errors whose getMessage joins its own message with the message of
 * every cause down the chain.
 */
package beldetia.drugdesign.fragment;

/**
 * Shows a general (non-specific) error in fragmenting.
 */

public class FragmentationException extends Exception {
    public FragmentationException() {
        super();
    }

    public FragmentationException(String msg) {
        super(msg);
    }

    public FragmentationException(Throwable e) {
        super(e);
    }

    public FragmentationException(String msg, Throwable e) {
        super(msg, e);
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        Throwable cause = getCause();
        // Adds one "Caused by" block per level of the cause chain, stopping at the first null
        // cause.
        while (cause!=null) {
            String cM = cause.getMessage();
            // A cause without a message is shown by its class name instead.
            message += "\nCaused by:\n"+((cM==null) ? cause.getClass().getName() : cM);
            cause = cause.getCause();
        }

        return message;
    }
}
