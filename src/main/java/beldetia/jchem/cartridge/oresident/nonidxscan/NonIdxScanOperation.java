package beldetia.jchem.cartridge.oresident.nonidxscan;

import beldetia.jchem.cartridge.structs.JChemProperties;

/**
 * An operator evaluated on one target without an index scan: a target given as a structure, or
 * a row of an indexed table.
 */
public interface NonIdxScanOperation {

    Object execute(JChemProperties jp, byte[] target, byte[] query) throws Exception;

    Object execute(IdxBasedTarget target, byte[] query) throws Exception;

    void reset();
}
