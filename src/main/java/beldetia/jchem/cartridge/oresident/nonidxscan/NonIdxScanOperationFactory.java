package beldetia.jchem.cartridge.oresident.nonidxscan;

import beldetia.jchem.cartridge.JFunctions;
import beldetia.jchem.cartridge.oresident.ScanContext;
import beldetia.util.CxOptions;
import beldetia.jchem.cartridge.rmi.IllegalOptionException;
import beldetia.sss.SearchConstants;

/**
 * Factory for non-indexed scans.
 *
 */
public class NonIdxScanOperationFactory {

    /**
     * Instance of the singleton class.
     */
    private static NonIdxScanOperationFactory instance;

    /**
     * Creates an operation of the appropriate class for the given
     * <code>sqlOperator</code>, configured with the given arguments.
     * @param scanId Referred scan
     * @param sqlOperator SQL operator to instantiate the class for
     * @param options Additional options
     * @return New operation instance for the given operator
     */
    public NonIdxScanOperation get(final long scanId,
                                   final String sqlOperator,
                                   final String options)
            throws Exception {
        // Assigned on every branch below that does not throw, so setCxOptions never sees a null
        // operation.
        NisOperationBase operation = null;
        CxOptions cxOptions = null;
        // EVALUATE takes its argument as the chemical term itself, not as options. No options are
        // parsed for it and its cxOptions stay null.
        if (!sqlOperator.equals("EVALUATE")) {
            try {
                // Options already cached in the scan context's soft data are preferred. The
                // options string is parsed only when none are cached.
                ScanContext sc = ScanContext.getScanContext(scanId);
                if (sc != null) {
                    ScanContext.SoftData softData = sc.getSoftData();
                    if (softData != null) {
                        cxOptions = softData.getCxOptions();
                    }
                }
                // With no cached options and a null options string, cxOptions stays null.
                if ((cxOptions == null) && (options != null)) {
                    cxOptions = getParseDoSearchOptions(options);
                }
            } catch (IllegalArgumentException iae) {
                // Parse errors, including the rejected CTFILTER and QUERYFILTER options, surface
                // as IllegalOptionException with the same message.
                throw new IllegalOptionException(iae.getMessage());
            }
        }
        // CONTAINS and MATCHCOUNT both use search type 2. MATCHCOUNT differs only in returning the
        // count instead of a match flag.
        if (sqlOperator.equals("CONTAINS")) {
            operation = new NisStructureSearch();
            setSearchType(operation, SearchConstants.SUBSTRUCTURE);
        } else if (sqlOperator.equals("EQUALS")) {
            operation = new NisStructureSearch();
            setSearchType(operation, SearchConstants.DUPLICATE);
        } else if (sqlOperator.equals("MATCHCOUNT")) {
            operation = new NisStructureSearch();
            setSearchType(operation, SearchConstants.SUBSTRUCTURE);
            ((NisStructureSearch)operation).setReportMatchCount(true);
        } else if (sqlOperator.equals("COMPARE")) {
            // getGeneric reads cxOptions directly.
            operation = getGeneric(cxOptions, JFunctions.getOracleDecimalSeparator());
        } else if ((sqlOperator.equals("SIMILARITY")) ||
                (sqlOperator.equals("TANIMOTO")) ||
                (sqlOperator.equals("TVERSKY"))) {
            // SIMILARITY, TANIMOTO and TVERSKY share one operation in similarity mode;
            // DISSIMILARITY differs only in the flag.
            operation = getDissimilarity(cxOptions, false, JFunctions.getOracleDecimalSeparator());
        } else if (sqlOperator.equals("DISSIMILARITY")) {
            operation = getDissimilarity(cxOptions, true, JFunctions.getOracleDecimalSeparator());
        } else if (sqlOperator.equals("EVALUATE")) {
            // The raw options string becomes the term, and the result type stays numeric.
            operation = new NisEvaluate(JFunctions.getOracleDecimalSeparator());
            ((NisEvaluate)operation).setChemTerm(options);
        } else if (sqlOperator.equals("EVALUATE_X")) {
            operation = new NisEvaluate(JFunctions.getOracleDecimalSeparator());
            setResultType(operation, NisEvaluate.RESULT_TYPE_STRING);
        } else if (sqlOperator.equals("T_EVALUATE")) {
            operation = new NisEvaluate(JFunctions.getOracleDecimalSeparator());
            setResultType(operation, NisEvaluate.RESULT_TYPE_ARRAY);
        } else {
            throw new IllegalArgumentException("Unexpected operation type: "
                    + sqlOperator);
        }
        // Called for every operation, including EVALUATE, where the value is null.
        operation.setCxOptions(cxOptions);
        return operation;
    }

    /**
     * Releases the given operation.
     * Currently does nothing.
     * @param nisOperation Operation to be released
     */
    public void release(final NonIdxScanOperation nisOperation) {
    }

    /**
     * Sets the return value type of the given operation by calling its
     * <code>setResultType</code> method directly.
     * @param operation Operation to set the result type for
     * @param resultType Result type to be set
     */
    private void setResultType(final NisOperationBase operation,
                               final int resultType) {
        ((NisEvaluate)operation).setResultType(resultType);
    }

    /**
     * Sets the search type of the given operation by calling its
     * <code>setSearchType</code> method directly.
     * @param operation Operation to set the search type for
     * @param searchType Search type to be set
     */
    private void setSearchType(final NisOperationBase operation,
                               final int searchType) {
        ((NisStructureSearch)operation).setSearchType(searchType);
    }

    /**
     * Creates a dissimilarity or similarity operation for the
     * given options (depending on whether the operation is defined in
     * multi-descriptor mode or not).
     * @param diss <code>True</code> if <code>return dissimilarity</code> is required,
     * <code>false</code> if <code>return similarity</code>
     * @return New <code>NisDissimilarity</code> instance
     *      for dissimilarity or similarity
     */
    private NisDissimilarity getDissimilarity(final CxOptions cxOptions,
                                        final boolean diss, final String decimalSeparator) {
        NisDissimilarity nisSimilarity = null;
        // Any non-null "descriptorName" selects the descriptor-based class. Null options always
        // give the plain one.
        if ((cxOptions != null) &&
                (cxOptions.getStringValue("descriptorName") != null)) {
        	nisSimilarity = new NisMdDissimilarity(decimalSeparator);
        }
        else {
        	nisSimilarity = new NisDissimilarity(decimalSeparator);
        }
        nisSimilarity.setDiss(diss);
        return nisSimilarity;
    }

    /**
     * Creates an operation of the appropriate class for the
     * given <code>cxOptions</code> for the generic 'compare' operator.
     * @param cxOptions Options to select the appropriate class with
     * @return New instance of the appropriate class for the
     *      given <code>cxOptions</code>
     */
    private NisOperationBase getGeneric(final CxOptions cxOptions, final String decimalSeparator)
            throws NonIdxScanException {
        // This initial value is replaced on every branch. No branch calls setSearchType, so a
        // structure search returned from here keeps search type -1.
        NisOperationBase operation = new NisStructureSearch();
        String searchTypeOptionValue = (cxOptions == null) ? null : cxOptions
                .getStringValue("t");
        if (searchTypeOptionValue == null) {
            operation = new NisStructureSearch();
        } else {
            // The value is compared case-insensitively, so "R" and "T" behave like "r" and "t".
            searchTypeOptionValue = searchTypeOptionValue.toLowerCase();
            if (searchTypeOptionValue.equals("r")) {
                // In this case, we have the same limitation as with the
                // "regular" non-indexed superstructure search ...
            	operation = getSuperStructureSearchForGeneric(cxOptions);
            } else if (searchTypeOptionValue.equals("t")) {
                operation = getDissimilarityForGeneric(cxOptions, decimalSeparator);
            } else {
                operation = new NisStructureSearch();
            }
        }
        return operation;
    }

    /**
     * Superstructure search cannot currently be used to search non-indexed
     * tables, so the COMPARE operator with the 't:r' option is rejected with
     * an exception that suggests substructure search with swapped arguments.
     * @param cxOptions Options to be used with the operation
     * @throws NonIdxScanException always
     */
    private NisOperationBase getSuperStructureSearchForGeneric(
            final CxOptions cxOptions)
            throws NonIdxScanException {
        // Always throws, so the declared return value is never produced.
        throw new NonIdxScanException("The 't:r' option for "
                                      + "superstructure search can be used only "
                                      + "for search in indexed tables. Use "
                                      + "substructure search with inverted query "
                                      + "and target arguments instead.");
    }

    /**
     * Creates a dissimilarity operation of the appropriate class for
     * the given <code>cxOptions</code>, which is the 'compare' operator with
     * the 't' option being 't'.
     * @param cxOptions Options ready to be passed to the cartridge
     * @return New instance of the appropriate class for the
     *      given <code>cxOptions</code>
     */
    private NisDissimilarity getDissimilarityForGeneric(
            final CxOptions cxOptions, final String decimalSeparator) {
        // The threshold is read first, so a missing or unparsable threshold fails before any
        // operation is built.
        double dissimThreshold = getDissimThreshold(cxOptions);
        NisDissimilarity operation = getDissimilarity(cxOptions, true, decimalSeparator);
        operation.setDissimThreshold(dissimThreshold);
        return operation;
    }

    /**
     * Gets the dissimilarity threshold from the given options.
     * It tries to get the <code>dissimilarityThreshold</code> option,
     * and if this option is not defined, then it tries to use the option
     * <code>simThreshold</code> by the formula<br><code>
     * dissimilarityThreshold = 1 - simThreshold
     * </code><br>
     * Throws an exception if neither of the options are defined.
     * @param cxOptions Options to get the dissimilarity threshold from
     * @return Dissimilarity threshold calculated from the given options
     * @throws IllegalArgumentException Neither of the options are defined
     *      and so the dissimilarity threshold cannot be calculated
     */
    public static double getDissimThreshold(final CxOptions cxOptions) {
        // get dissimilarity threshold
        String dissimThresholdValue = cxOptions.getStringValue(
                "dissimilarityThreshold");
        // "dissimilarityThreshold" wins when both options are given.
        if (dissimThresholdValue == null){
            String simThresholdValue = cxOptions.getStringValue(
                    "simThreshold");
            if (simThresholdValue == null){
                throw new IllegalArgumentException("'t:t' option "
                                          + "requires either the '"
                                          + "simThreshold" + "' "
                                          + "or the '" + "dissimilarityThreshold"
                                          + "' option");
            } else {
                // For example, simThreshold 0.8 gives a dissimilarity threshold of about 0.2.
                // Unparsable text throws NumberFormatException, a subclass of
                // IllegalArgumentException.
                return 1 - Double.parseDouble(simThresholdValue);
            }
        } else {
            return Double.parseDouble(dissimThresholdValue);
        }
    }

    /**
     * Parses the given options and rejects the filters that cannot be
     * used in non-scan access mode.
     * @param doSearchOptStr Options to parse
     * @return Parsed options
     * @throws IllegalArgumentException If a chemical terms filter or a query
     *      filter is given
     */
    private CxOptions getParseDoSearchOptions(final String doSearchOptStr) {
        CxOptions jcOptions = new CxOptions(doSearchOptStr);
        // These two checks only run on options parsed here. Options taken from the scan context
        // are not checked.
        if (jcOptions.getStringValue("CTFILTER")
                != null) {
        	throw new IllegalArgumentException("To use chemical "
                    + "terms filter in non-scan access mode, "
                    + "use jc_evaluate");
        }
        if (jcOptions.getStringValue("QUERYFILTER")
                != null) {
            throw new IllegalArgumentException("query filter cannot be used "
                    + "in non-scan access mode");
        }
        return jcOptions;
    }

    /**
     * Gets the singleton instance of the class.
     * @return General usability singleton
     */
    public static synchronized NonIdxScanOperationFactory instance() {
        // The method is synchronized, so only one instance is ever created, lazily on first use.
        if (instance == null) {
            instance = new NonIdxScanOperationFactory();
        }
        return instance;
    }
}
