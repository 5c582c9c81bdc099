/*
 * Computes the fingerprint dissimilarity between a query and a target through the remote
 * MiscellaniousServer and returns it as a locale-formatted string. One execute takes raw target
 * bytes. The other takes an IdxBasedTarget and reads stored fingerprints from its index row.
 * Callers set dissimThreshold and diss before executing, and reset restores them to -1 and false.
 * getReturnValue converts the raw dissimilarity into a similarity, a dissimilarity, or a 1/0
 * threshold result.
 */
package beldetia.jchem.cartridge.oresident.nonidxscan;

import beldetia.jchem.cartridge.Indexing;
import beldetia.jchem.cartridge.JFunctions;
import beldetia.util.CxOptions;
import beldetia.jchem.cartridge.rmi.Miscellanious;
import beldetia.jchem.cartridge.rmi.client.RmiDirectory;
import beldetia.jchem.cartridge.structs.JChemProperties;
import beldetia.jchem.cartridge.util.JCartLogger;
import beldetia.jchem.interop.InteropOptions;
import beldetia.jchem.interop.InteropUtil;

public class NisDissimilarity extends NisOperationBase {
    static private final JCartLogger logger = JCartLogger.getLogger(NisDissimilarity.class);
    
    // set this to -1 if you want the similarity value to return; other values are
    // thresholds - then either 1 or 0 is returned
    protected double dissimThreshold = -1.0;
    // if diss is true then the dissimilarity is returned, otherwise the similarity(=1.0 - dissimilarity)
    private boolean diss;
    
    // the locale-specific decimal separator character that is sent to us coming from the outer world
    private String decimalSeparator;

    /**
     * Only the first character of decimalSeparator is used. A null separator selects the default
     * number format.
     */
    public NisDissimilarity(String decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }
    
    /**
     * Example: dissim 0.3 with diss false gives similarity 0.7. With threshold 0.8 the test 0.7 <=
     * 0.8 passes and 1.0 is formatted. With threshold 0.5 the result is 0.0.
     */
    public String getReturnValue(double dissim) throws Exception {
        double retval;
        // The threshold is compared against -1 exactly, so only that value, which reset also
        // restores, means no threshold.
        if (dissimThreshold == -1) {
            retval = diss ? dissim : (1.0 - dissim);
        }
        else {
            retval = ((diss ? dissim : (1.0 - dissim)) <= dissimThreshold) ? 1.0 : 0.0;
        }
        
        // string conversion is needed because the return value is not a double but a string
        String result;
        // we use the locale-aware number format (with the decimal separator)
        if (decimalSeparator == null) {
            result = InteropUtil.getNumberFormat().format(retval);
        }
        else {
            // Formats with a decimal separator built from that character, so callers in other
            // locales get the separator they sent.
            result = InteropUtil.getDecimalFormat(decimalSeparator.charAt(0)).format(retval);
        }
        if (logger.isDebugEnabled()) logger.debug("getReturnValue: diss=" + diss + ", dissimThreshold=" + dissimThreshold + ", dissim=" + dissim + ", retval=" + retval + ", result=" + result);
        return result;        
    }

    @Override
    public Object execute(final JChemProperties jcp, final byte[] target, final byte[] query) throws Exception {
        int structureType = -1;
        int[] fpProps = null;
        int[] targetFp = null;
        String standardizerConfig = jcp.getStandardizerConfig();
        // The index subtype is taken from the options here, while the row-based execute reads it
        // from the index descriptor.
        final int idxSubType = Indexing.getIdxSubType(cxOptions);
        if (idxSubType == Indexing.IDX_SUBTYPE_FINGERPRINT) {
        	// The fingerprint subtype uses fixed structure type 10000 and leaves fpProps null.
        	structureType = 10000;
        }
        else {
            // The structure type comes from the "structureType" option and is 0 when absent. The
            // option is left in place because remove is false.
            structureType = NisDissimilarity.getStructureType(cxOptions, false);
            fpProps = jcp.getFingerPrintProps();
            if (fpProps == null) {
            	// A missing fingerprint setting is sent as three -1 values rather than null.
            	fpProps = new int[] {-1, -1, -1};
            }
        }
        Miscellanious m = (Miscellanious)RmiDirectory.instance().getServer("MiscellaniousServer");
        // targetFp is always null on this path, so only the raw target bytes describe the target.
        // The boolean argument is true here and false in the row-based execute.
        double dissim = m.getChemFpDissimilarity(
                structureType, targetFp, target, 
                true, query, fpProps, standardizerConfig, cxOptions == null ? null : cxOptions.getStringValue("dissimilarityMetric"));
        Object obj = getReturnValue(dissim);
        if (logger.isDebugEnabled()) logger.debug("getSimilarityValue returning " + obj);
        return obj;
    }

    @Override
    public Object execute(IdxBasedTarget target, byte[] query) throws Exception {
        int structureType = -1;
        byte[] origTarget = null;
        int[] fpProps = null;
        int[] targetFp = null;
        String standardizerConfig = null;
        final int idxSubType = target.getJccIdxDesc().getIdxSubType();
        if (idxSubType == Indexing.IDX_SUBTYPE_FINGERPRINT) {
        	structureType = 10000;
        	origTarget = target.getOriginalTarget();
        	// A row with no structure value gives a null result without contacting the server.
        	if (origTarget == null) {
        		return null;
        	}
        }
        else {
            // Uses the index's table type and fingerprint settings, and reads this row's stored
            // fingerprint ints. origTarget stays null on this path.
            structureType = target.getJccIdxDesc().getTableType();
            fpProps = target.getJccIdxDesc().getFingerPrintProps();
            targetFp = target.getFingerprintsFromTable();
            standardizerConfig = target.getJccIdxDesc().getStandardizerConfig();
        }
        Miscellanious m = (Miscellanious)RmiDirectory.instance().getServer("MiscellaniousServer");
        if (logger.isDebugEnabled()) logger.debug("m=" + m + ", query=" + JFunctions.decodeDbString(query) + ", target=" + JFunctions.decodeDbString(origTarget) + ", cxOptions=" + cxOptions);
        // The metric name comes from the "dissimilarityMetric" option, and null options pass null.
        double dissim = m.getChemFpDissimilarity(
                structureType, targetFp, origTarget, 
                false, query, fpProps,
                standardizerConfig, cxOptions == null ? null : cxOptions.getStringValue("dissimilarityMetric"));
        Object obj = getReturnValue(dissim);
        if (logger.isDebugEnabled()) logger.debug("getSimilarityValue returning " + obj);
        return obj;
    }

    public double getDissimThreshold() {
        return dissimThreshold;
    }

    public void setDissimThreshold(double dissimThreshold) {
        this.dissimThreshold = dissimThreshold;
    }
    
    @Override
    public void reset() {
        // Restores the defaults: no threshold and similarity output.
        dissimThreshold = -1;
        diss = false;
    }

    public void setDiss(boolean diss) {
        this.diss = diss;
    }

    /**
     * Maps the "structureType" option to a table type, with 0 when the options or the option are
     * absent. remove deletes the option after it is read.
     */
    public static int getStructureType(final CxOptions cxOptions, boolean remove) {
        if (cxOptions == null) {
            return 0;
        }
        String tableTypeString = cxOptions.getStringValue("structureType");
        if (tableTypeString == null) {
            return 0;
        }
        if (remove) {
            cxOptions.removeOption("structureType");
        }
        return InteropOptions.tableTypeStringToInt(tableTypeString);
    }    
}
