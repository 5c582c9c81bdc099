package beldetia.jchem.cartridge.oresident.nonidxscan;

import beldetia.jchem.cartridge.dbsession.JavaStoredProcSession;
import beldetia.jchem.cartridge.rmi.Miscellanious;
import beldetia.jchem.cartridge.rmi.client.RmiDirectory;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.structs.JChemProperties;
import beldetia.jchem.cartridge.structs.MdMetaDataSupport;
import beldetia.jchem.cartridge.tunnel.search.MdScreenParams;
import beldetia.jchem.cartridge.tunnel.search.ScreenParams;
import beldetia.jchem.cartridge.util.JCartLogger;

import java.sql.SQLException;

/**
 * Non-indexed descriptor based dissimilarity.
 *
 */
public class NisMdDissimilarity extends NisDissimilarity {

    /**
     * The factory picks this class over NisDissimilarity whenever a "descriptorName" option is
     * present.
     */
    public NisMdDissimilarity(String decimalSeparator) {
		super(decimalSeparator);
	}

	private static final JCartLogger logger =
            JCartLogger.getLogger(NisMdDissimilarity.class);

    /**
     * Computes the descriptor based dissimilarity between the given
     * structures.
     * @param target Structure to evaluate data from
     * @param query Structure as query for the operation
     * @param stdrConfig Standardizer configuration
     * @param screenParams Parameters of multidimensional dissimilarity search
     * @return The result operation
     * @throws Exception In case of evaluation error
     */
    private Object execute(final byte[] target,
                           final byte[] query,
                           final String stdrConfig,
                           final ScreenParams screenParams)
            throws Exception {
        // The server is looked up on every call rather than kept in a field.
        Miscellanious misc = (Miscellanious)
                RmiDirectory.instance().getServer("MiscellaniousServer");
        double dissim = misc.getMdDissimilarity(target, query, stdrConfig,
                                                screenParams);
        // The raw dissimilarity is passed to the inherited getReturnValue to form the operator's
        // result.
        return getReturnValue(dissim);
    }

    /**
     * Executes the given operation between a chemical structure in
     * <code>byte[]</code> and the query, using the standardizer configuration
     * of the given {@link JChemProperties}.
     * @param jcp Properties providing the standardizer configuration
     * @param target The given chemical structure
     * @param query Original query when called from a search operator
     * @return The result operation
     * @throws NonIdxScanException In case of cartridge exception
     * @throws SQLException In case of database access error
     */
    @Override
    public Object execute(final JChemProperties jcp,
                          final byte[] target,
                          final byte[] query)
            throws NonIdxScanException, SQLException {
        try {
            // A plain byte[] target carries no index, so the index is looked up by the "idxName"
            // option. Its metadata then supplies the descriptor screening parameters.
            JCartIndexDescriptor idxDesc = JCartIndexDescriptor
                    .get(JavaStoredProcSession.instance(),
                         cxOptions.getStringValue("idxName"));
            MdScreenParams mdScreenParams =
                    MdMetaDataSupport.getMdScreenParams(idxDesc, cxOptions);
            // Only the descriptor parameters are passed; the first ScreenParams argument is null.
            return execute(target, query, jcp.getStandardizerConfig(),
                           new ScreenParams(null, mdScreenParams));
        } catch (Throwable t) {
            logger.error(t);
            throw new NonIdxScanException(t);
        }
    }

    /**
     * Executes the given operation between the query and a chemical
     * structure from a table indexed with JChemCartridge.
     * @param target The given chemical structure and its properties
     * @param query Original query when called from a search operator
     * @return The result operation
     * @throws NonIdxScanException In case of cartridge exception
     * @throws SQLException In case of database access error
     */
    @Override
    public Object execute(final IdxBasedTarget target, final byte[] query)
            throws NonIdxScanException, SQLException {
        try {
            String standardizerConfig =
                    target.getJccIdxDesc().getStandardizerConfig();
            ScreenParams screenParams =
                    target.getSceenParams(cxOptions);
            // Here the target bytes are passed as null. Only the query, the index's standardizer
            // configuration and the screen parameters built from the indexed target reach the
            // server.
            return execute(null, query, standardizerConfig, screenParams);
        } catch (Exception e) {
            logger.error(e);
            throw new NonIdxScanException(e);
        }
    }
}
