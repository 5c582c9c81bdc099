package beldetia.jchem.cartridge.rmi;

/**
 * The structure is already in a table that filters duplicates.
 */
public class DuplicateStructureException extends Exception {

    public DuplicateStructureException(String message) {
        super(message);
    }

    public DuplicateStructureException(String message, Throwable cause) {
        super(message, cause);
    }
}
