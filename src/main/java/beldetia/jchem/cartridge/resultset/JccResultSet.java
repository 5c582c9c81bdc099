package beldetia.jchem.cartridge.resultset;

import beldetia.jchem.cartridge.rmi.TableScan;

/**
 * The hits of a search that the index's fetch reads in batches.
 */
public interface JccResultSet extends TableScan {

    /** The dissimilarity of each hit of the last batch (a similarity search), or null. */
    double[] getDissimilarity() throws Exception;
}
