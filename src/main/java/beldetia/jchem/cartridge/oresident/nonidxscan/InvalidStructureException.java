/*
 * Signals a row whose cd_invalid flag is 1. getRealTarget turns it into a null target.
 */
package beldetia.jchem.cartridge.oresident.nonidxscan;

public class InvalidStructureException extends Exception {

    public InvalidStructureException(String message) {
        super(message);
    }
}
