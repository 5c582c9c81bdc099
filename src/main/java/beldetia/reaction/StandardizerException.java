package beldetia.reaction;

import beldetia.sss.search.SearchException;

/**
 * Thrown when a standardizer configuration cannot be read or applied.
 */
public class StandardizerException extends SearchException {
    private static final long serialVersionUID = 1L;

    public StandardizerException(String message) {
        super(message);
    }

    public StandardizerException(Throwable cause) {
        super(cause);
    }
}
