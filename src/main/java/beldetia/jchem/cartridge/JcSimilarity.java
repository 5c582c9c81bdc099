package beldetia.jchem.cartridge;

import beldetia.jchem.cartridge.dbsession.JavaStoredProcSession;
import beldetia.jchem.cartridge.oresident.ScanContext;
import beldetia.jchem.cartridge.oresident.nonidxscan.NisDissimilarity;

/**
 * The similarity operator of an index scan.
 */
public class JcSimilarity {

    private JcSimilarity() {
    }

    /**
     * The similarity of each row of the batch that the last indexScan call of the scan id gave,
     * in its order, separated by semicolons and written as the SIMILARITY operator writes it; null
     * when the scan is no similarity search or has no batch.
     */
    public static String getSimilarity(String query, String searchType, String start, String stop, int opFlag,
            String searchOptions, String idxSchema, String idxName, String idxPartition, String tblSchema,
            String tblName, String colName, String colType, long scanId) throws Exception {
        JavaStoredProcSession.instance();
        ScanContext sc = ScanContext.getScanContext(scanId);
        double[] dissimilarity = sc == null ? null : sc.getResultSet().getDissimilarity();
        if (dissimilarity == null) {
            return null;
        }
        NisDissimilarity similarity = new NisDissimilarity(JFunctions.getOracleDecimalSeparator());
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < dissimilarity.length; i++) {
            values.append(i > 0 ? ";" : "").append(similarity.getReturnValue(dissimilarity[i]));
        }
        return values.toString();
    }
}
