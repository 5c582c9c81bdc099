/*
 * A checked exception for structure text that cannot be read or processed, carrying a message, a
 * cause, or both.
 */
package beldetia.jchem.cartridge.rmi;

/**
 * The structure text could not be read.
 */
public class StructureFormatException extends Exception {

    public StructureFormatException(String message) {
        super(message);
    }

    public StructureFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public StructureFormatException(Throwable cause) {
        super(cause);
    }
}
