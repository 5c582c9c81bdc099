package beldetia.jchem.cartridge.oresident.nonidxscan;

import beldetia.util.CxOptions;

/**
 * The options that an operation is run with.
 */
public abstract class NisOperationBase implements NonIdxScanOperation {

    protected CxOptions cxOptions;

    public void setCxOptions(CxOptions cxOptions) {
        this.cxOptions = cxOptions;
    }
}
