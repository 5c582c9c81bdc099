package beldetia.jchem.cartridge.rmi;

/**
 * The hits of a table scan, fetched in batches.
 */
public interface TableScan extends java.rmi.Remote {

    /** The next batch of cd_ids, or null at the end. */
    int[] getNextHits() throws Exception;

    void dispose() throws Exception;
}
