package beldetia.marvin.io;

/**
 * A structure could not be exported.
 */
public class MolExportException extends Exception {

    private static final long serialVersionUID = 1L;

    public MolExportException(String message) {
        super(message);
    }
}
