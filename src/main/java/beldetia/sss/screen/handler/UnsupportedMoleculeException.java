package beldetia.sss.screen.handler;

/**
 * A molecule that a screen cannot describe.
 */
public class UnsupportedMoleculeException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnsupportedMoleculeException(String msg) {
        super(msg);
    }
}
