package beldetia.jchem.cartridge;

/**
 * The similarity operator of an index scan.
 */
public class JcSimilarity {

    private JcSimilarity() {
    }

    /** The similarity of each hit comes with the index server's scan, which is not here. */
    public static String getSimilarity(String query, String searchType, String start, String stop, int opFlag,
            String searchOptions, String idxSchema, String idxName, String idxPartition, String tblSchema,
            String tblName, String colName, String colType, long scanId) throws Exception {
        throw new UnsupportedOperationException("Similarity scans are served by the index server");
    }
}
