package beldetia.reaction;

import beldetia.sss.search.SearchException;

/**
 * Thrown when a reaction cannot be set or applied.
 */
public class RxnException extends SearchException {
    private static final long serialVersionUID = 1L;

    public RxnException(String message) {
        super(message);
    }
}
