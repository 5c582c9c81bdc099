package beldetia.jchem.cartridge.rmi;

import beldetia.jchem.cartridge.tunnel.MdMetaData;
import beldetia.jchem.cartridge.tunnel.TableOpInfo;
import beldetia.jchem.cartridge.tunnel.search.ScreenParams;

/**
 * Cartridge server calls for similarity, descriptors, conversions and properties.
 */
public interface Miscellanious extends java.rmi.Remote {

    /**
     * 1 - similarity of the query and the target fingerprints; the target is given as fingerprint
     * ints or as a structure. The metric is Tanimoto unless the option names another.
     */
    double getChemFpDissimilarity(int structureType, int[] targetFp, byte[] target, boolean targetStdrNeeded,
            byte[] query, int[] fpProps, String standardizerConfig, String metric) throws Exception;

    double getMdDissimilarity(byte[] target, byte[] query, String stdrConfig, ScreenParams screenParams)
            throws Exception;

    /** 0: the index has the current version, less: older, more: newer. */
    int idxCompatibility(TableOpInfo tableInfo, boolean isJChemTable) throws Exception;

    MdMetaData[] getMdMetaData(TableOpInfo tableInfo, boolean isJChemTable) throws Exception;

    byte[] molConvert(byte[] structure, String inputFormat, String options, String format) throws Exception;

    String calcMolProp(String structure, String type) throws Exception;

    String standardize(String structure, String config) throws Exception;

    String[] react(String reaction, String[] reactants, String options) throws Exception;

    /** The targets with the query's match marked (and aligned unless the option says align:false), as MRV. */
    String[] hitColorAndAlign(String query, String[] targets, String hitColorAlignOptions) throws Exception;
}
