package beldetia.jchem.cartridge.rmi;

/**
 * A chemical terms expression or user function could not be evaluated.
 */
public class EvaluationException extends Exception {

    public EvaluationException(String message) {
        super(message);
    }

    public EvaluationException(String message, Throwable cause) {
        super(message, cause);
    }
}
