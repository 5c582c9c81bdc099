/*
 * A checked exception for a document that cannot be annotated, with a message and optionally the
 * exception that caused it.
 */
package beldetia.naming.document.annotate;

/**
 * A document cannot be annotated as asked.
 */
public class AnnotationException extends Exception {

    private static final long serialVersionUID = 1L;

    public AnnotationException(String message) {
        super(message);
    }

    public AnnotationException(String message, Throwable cause) {
        super(message, cause);
    }
}
