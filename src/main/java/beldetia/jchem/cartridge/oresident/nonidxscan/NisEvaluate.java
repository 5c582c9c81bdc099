package beldetia.jchem.cartridge.oresident.nonidxscan;

import beldetia.jchem.cartridge.JFunctions;
import beldetia.jchem.cartridge.rmi.Evaluator;
import beldetia.jchem.cartridge.rmi.client.RmiDirectory;
import beldetia.jchem.cartridge.structs.JChemProperties;
import beldetia.jchem.cartridge.util.JCartLogger;

import java.sql.SQLException;

/**
 * Non-indexed evaluation of chemical terms.
 *
 */
public class NisEvaluate extends NisOperationBase {

    private static final JCartLogger logger =
            JCartLogger.getLogger(NisEvaluate.class);

    /**
     * Constant for returning <code>Number</code>.
     */
    public static final int RESULT_TYPE_NUMERIC = 0;

    /**
     * Constant for returning <code>String</code>.
     */
    public static final int RESULT_TYPE_STRING = 1;

    /**
     * Constant for returning an array (<code>Object[]</code>).
     */
    public static final int RESULT_TYPE_ARRAY = 2;

    /**
     * Indicates which type of return value is requested.
     */
    private int resultType = RESULT_TYPE_NUMERIC;

    /**
     * Defined chemical terms that are used in non-idx-based scan.
     */
    private String plainChemTerms;

    /**
     * Decimal separator as defined in NLS parameters.
     */
    private String decimalSeparator;

    /**
     * Public constructor.
     * @param decimalSeparator Decimal separator as defined in NLS parameters
     */
    public NisEvaluate(final String decimalSeparator) {
        // The separator is kept for the life of the instance; reset() does not clear it, so a
        // reused instance keeps the separator it was built with.
        this.decimalSeparator = decimalSeparator;
    }

    /**
     * Evaluates the given chemical terms for the structure.
     * @param target Structure to evaluate data from
     * @param chemTerms Chemical terms to evaluate
     * @param standardizerConfig Standardizer configuration
     * @return Result of the evaluation
     * @throws Exception In case of evaluation error
     */
    private Object execute(final byte[] target,
                           final String chemTerms,
                           final String standardizerConfig)
            throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("execute(non-idx-based): chemTerms=" + chemTerms
                    + ", standardizerConfig=" + standardizerConfig
                    + ", resultType=" + resultType);
        }
        Evaluator evaluator = (Evaluator)
                RmiDirectory.instance().getServer("EvaluatorServer");
        // Only the numeric path passes chemTerms to the evaluator. The string and array paths pass
        // the whole option string in that position instead.
        switch (resultType) {
        case RESULT_TYPE_NUMERIC:
            return evaluator
                    .evaluateToNumeric(target, standardizerConfig,
                                       chemTerms, decimalSeparator);
        case RESULT_TYPE_STRING:
            return evaluator.evaluate(target, standardizerConfig,
                                      cxOptions.toString(), decimalSeparator);
        case RESULT_TYPE_ARRAY:
            return evaluator.evaluateToArray(target, standardizerConfig,
                                             cxOptions.toString(), decimalSeparator);
        // Any value other than the three constants fails here. Because setResultType does not
        // check its input, this is the first place a bad type is noticed. The public callers
        // rewrap it as NonIdxScanException.
        default:
            throw new IllegalArgumentException("Unexpected result type: "
                    + resultType);
        }
    }

    /**
     * Returns the defined chemical terms.
     * @return Defined chemical terms
     */
    private String getChemTerms() {
        // A term set through setChemTerm (the EVALUATE operator) takes precedence. Otherwise the
        // "chemTerms" option is used, and that may itself be null.
        if (plainChemTerms == null) {
            return cxOptions.getStringValue("chemTerms");
        } else {
            return plainChemTerms;
        }
    }

    /**
     * Evaluates the chemical terms for a chemical structure in
     * <code>byte[]</code>, using the standardizer configuration of the given
     * {@link JChemProperties}.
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
        // Every failure, including an unknown result type, is logged and rewrapped, so callers
        // only see NonIdxScanException or SQLException.
        try {
            String chemTerms = getChemTerms();
            String standardizerConfig = jcp.getStandardizerConfig();
            return execute(target, chemTerms, standardizerConfig);
        } catch (Exception e) {
            logger.error(e);
            throw new NonIdxScanException(e);
        }
    }

    /**
     * Evaluates the chemical terms for a chemical structure from a table
     * indexed with JChemCartridge, using a precalculated chemical terms
     * column when there is one.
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
            String chemTerms = getChemTerms();
            // A non-null column name means the index holds a precalculated column for exactly
            // these terms. In that case the stored value is read instead of evaluating the
            // structure.
            String ctColName =
                    target.getJccIdxDesc().getChemTermColumn(chemTerms);
            if (ctColName == null) {
                // With no stored column, the terms are evaluated live using the index's
                // standardizer configuration, not a JChemProperties one.
                return execute(target.getTarget(), chemTerms,
                        target.getJccIdxDesc().getStandardizerConfig());
            } else {
                switch (resultType) {
                case RESULT_TYPE_NUMERIC:
                    // The stored value is returned as the String read from the column, not
                    // converted to a number.
                    return target.getChemTermValue(ctColName);
                case RESULT_TYPE_STRING:
                    String value = target.getChemTermValue(ctColName);
                    String outFormat = cxOptions.getStringValue("outFormat");
                    // Without "outFormat" the stored text is returned unchanged. Otherwise it is
                    // converted, as ASCII bytes, into the requested format and decoded back as
                    // ASCII.
                    if (outFormat == null) {
                        return value;
                    } else {
                        return new String(JFunctions.molConvertToBytes(value.getBytes("US-ASCII"), null, outFormat, null), "US-ASCII");
                    }
                case RESULT_TYPE_ARRAY:
                    // Array results have no stored-column path, so this fails whenever a
                    // precalculated column exists, even though the live path supports arrays.
                    throw new IllegalArgumentException("Auto calculated fields "
                            + "cannot currently be used with table functions");
                default:
                    throw new IllegalArgumentException("Unexpected result type: "
                            + resultType);
                }
            }
        } catch (Exception e) {
            logger.error(e);
            throw new NonIdxScanException(e);
        }
    }

    /**
     * Resets the state to general so it can be reused.
     */
    @Override
    public void reset() {
        // Restores the defaults so that a reused instance does not carry over a string or array
        // result type or a directly set term. The decimal separator and cxOptions are left as they
        // are.
        resultType = RESULT_TYPE_NUMERIC;
        plainChemTerms = null;
    }

    /**
     * Sets the return value type. Should be one of
     * {@link #RESULT_TYPE_NUMERIC} | {@link #RESULT_TYPE_STRING} |
     * {@link #RESULT_TYPE_ARRAY}
     * @param resultType Type of the return value
     */
    public void setResultType(final int resultType) {
        // Not validated here; an out-of-range value only fails when execute runs.
        this.resultType = resultType;
    }

    /**
     * Sets a chemical term directly.
     * @param chemTerm The chemical term to be set
     */
    public void setChemTerm(final String chemTerm) {
        this.plainChemTerms = chemTerm;
    }
}
