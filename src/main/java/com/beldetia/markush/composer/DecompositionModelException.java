package com.beldetia.markush.composer;

/**
 * Thrown by {@link DecompositionModel} objects on unrecoverable states.
 */
public final class DecompositionModelException extends Exception {

    /**
     * Constructs a new model exception.
     *
     * @param message the detail message.
     * @param cause   the cause.
     *                <p/>
     *                Note that the detail message associated with {@code cause} is <i>not</i>
     *                automatically incorporated into this exception's detail message.
     */
    public DecompositionModelException(String message,
                                       Throwable cause) {
        // Checked exception, so every caller of an operation that throws it must catch or declare
        // it; the cause keeps the underlying failure and its stack trace.
        super(message, cause);
    }

    /**
     * Constructs a new model exception.
     *
     * @param message the detail message.
     *                The detail message is saved for later retrieval by the
     *                {@link #getMessage()} method.
     */
    public DecompositionModelException(String message) {
        super(message);
    }

    /**
     * Constructs a new model exception.
     *
     * @param cause the cause which is saved for later retrieval by the
     *              {@link #getCause()} method. A {@code null} value
     *              is permitted, and indicates that the cause is nonexistent or
     *              unknown.
     */
    public DecompositionModelException(Throwable cause) {
        // With a non-null cause, the detail message becomes cause.toString(); with a null cause
        // the message stays null.
        super(cause);
    }
}
