package beldetia.jchem.cartridge.oresident.nonidxscan;

/**
 * An operator that cannot be evaluated without an index scan, as asked.
 */
public class NonIdxScanException extends Exception {

    public NonIdxScanException(String message) {
        super(message);
    }

    public NonIdxScanException(Throwable cause) {
        super(cause);
    }
}
