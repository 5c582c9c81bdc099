package beldetia.jchem.cartridge.oresident.nonidxscan;

import beldetia.jchem.cartridge.JFunctions;
import beldetia.jchem.cartridge.oresident.AdminSp;
import beldetia.util.CxOptions;
import beldetia.jchem.cartridge.rmi.MolSearch;
import beldetia.jchem.cartridge.rmi.client.RmiDirectory;
import beldetia.jchem.cartridge.structs.JChemProperties;
import beldetia.jchem.cartridge.tunnel.search.MolSearchParams;
import beldetia.jchem.cartridge.tunnel.search.ScreenParams;
import beldetia.jchem.cartridge.tunnel.search.SearchStandardizationParams;
import beldetia.jchem.cartridge.tunnel.search.TautomerSearchParams;

/**
 * Handles non-indexed structure search problems.
 *
 * The kind of search is given by <code>searchType</code>.
 *
 */
public class NisStructureSearch extends NisOperationBase {

    /**
     * Indicates which kind of search is requested.
     */
    private int searchType = -1; // set via setSearchType

    /**
     * Whether the return value is the number of matches instead of
     * a "1"/"0" match flag.
     */
    private boolean reportMatchCount;

    /**
     * Searches the query in a chemical structure in <code>byte[]</code>,
     * using the settings of the given {@link JChemProperties}.
     * @param jp Properties providing the search settings
     * @param target The given chemical structure
     * @param query Original query when called from a search operator
     * @return The result operation
     * @throws Exception In case of any type of error
     */
    @Override
    public Object execute(final JChemProperties jp,
                          final byte[] target,
                          final byte[] query)
            throws Exception {
        // A missing target or query counts as no match and yields "0". The indexed variant returns
        // null in the same case.
        if ((target != null) && (query != null)) {
            int structureType = NisDissimilarity.getStructureType(cxOptions, true);
            // A raw target is always standardized before matching.
            boolean targetStdrNeeded = true;
            MolSearchParams molSearchInfo = createMolSearchInfo(
                    structureType,
                    query,
                    target, targetStdrNeeded, jp,
                    jp.isAbsoluteStereo(cxOptions),
                    null);
            MolSearch molSearch = (MolSearch)
                    RmiDirectory.instance().getServer("MolSearchServer");
            // Both branches return a String: either the match count as decimal text, or "1"/"0".
            if (reportMatchCount) {
                return String.valueOf(molSearch.matchCount(molSearchInfo));
            } else {
                boolean matching = molSearch.search(molSearchInfo);
                return matching ? "1" : "0";
            }
        } else {
            return "0";
        }
    }

    /**
     * Searches the query in a chemical structure from a table indexed
     * with JChemCartridge.
     * @param target The given chemical structure and its properties
     * @param query Original query when called from a search operator
     * @return The result operation
     * @throws Exception In case of any type of error
     */
    @Override
    public Object execute(final IdxBasedTarget target, final byte[] query)
            throws Exception {
        // Unlike the byte[] variant, a missing query or target yields null rather than "0".
        if ((query != null) && (target.getTarget() != null)) {
            int structureType = target.getStructureType();
            // A target taken from the index is used as stored and is not standardized again. Only
            // targets obtained some other way get standardized.
            boolean targetStdrNeeded = false;
            // This index-level setting is the default. It is replaced below for targets not taken
            // from the index.
            boolean absoluteStereo =
                    target.getJccIdxDesc().isAbsoluteStereo(cxOptions);
            if (!target.isTargetFromIndex()) {
                targetStdrNeeded = true;
                try {
                    // For such targets, absolute stereo comes from the row's cd_flags column. It
                    // is on only when the flags exist and their decoded text contains 'c'.
                    byte[] cdFlags =
                            target.getColByRowid("cd_flags",
                                                 !target.getJccIdxDesc()
                                                 .isJChemTable());
                    absoluteStereo = (cdFlags != null) &&
                            (JFunctions.decodeDbString(cdFlags).indexOf('c')
                             != -1);
                } catch (InvalidStructureException ise) {
                    // An unreadable structure is treated as having no absolute stereo rather than
                    // failing the search.
                    absoluteStereo = false;
                }
            }
            // Stays null, meaning no screening, unless the structure type is Markush and screening
            // is enabled.
            ScreenParams screenParams = null;
            // structure type 3: Markush structure
            if (structureType == 3 &&
                    doMarkushScreen(cxOptions)) {
                // This writes into the instance's option object. "MSCR" therefore stays set for
                // later rows and also appears in the options string built for the search below.
                cxOptions.setOptionValue("descriptorName", "MSCR");
                try {
                    screenParams = target.getSceenParams(cxOptions);
                } catch (IllegalArgumentException iae) {
                    // Only a failure whose message names MSCR is tolerated, and the search then
                    // runs without screening. Any other argument error propagates.
                    if (iae.getMessage().indexOf("MSCR") == -1) {
                        throw iae;
                    }
                }
            }
            MolSearchParams molSearchInfo = createMolSearchInfo(
                structureType,
                query,
                target.getTarget(), targetStdrNeeded, target.getJccIdxDesc(),
                absoluteStereo, screenParams);
            MolSearch molSearch = (MolSearch)
                    RmiDirectory.instance().getServer("MolSearchServer");
            if (reportMatchCount) {
                return String.valueOf(molSearch.matchCount(molSearchInfo));
            } else {
                boolean matching = molSearch.search(molSearchInfo);
                return matching ? "1" : "0";
            }
        } else {
            return null;
        }
    }

    /**
     * Checks if molecules that contain Markush structures matches can be
     * discarded quickly.
     * Currently descriptors can be used to tell if a molecule can
     * definitely not match another.
     * <p>
     * This feature can be turned off by setting "markushScreening" to "false"
     * in <code>cxOptions</code>.
     * <p>
     * Turned on by default if the "markush.screening.enabled" admin property
     * is "true".
     * @param cxOptions Options to check for the 'markushScreening' parameter
     * @throws Exception In case of a security exception or when the string
     *         parameters cannot be parsed into the required type
     */
    private boolean doMarkushScreen(final CxOptions cxOptions)
            throws Exception {
        // An explicit "markushScreening" option wins; the admin property only supplies the
        // default.
        return cxOptions.getBoolValue("markushScreening",
                                      isMarkushScreeningEnabled());
    }

    /**
     * Is Markush screening enabled.
     * @return Is Markush screening enabled
     */
    private boolean isMarkushScreeningEnabled()
            throws Exception {
        // Boolean parsing yields true only for "true" in any letter case; any other text, or null,
        // gives false.
        return new Boolean(AdminSp.getProperty(
                "markush.screening.enabled")).booleanValue();
    }

    /**
     * Creates a structure search info from the given parameters.
     * @param structureType Type of the query structure
     * @param query The structure used a query
     * @param target Target structure to compare
     * @param targetStdrNeeded Is standardization needed for the target
     * @param jp <code>JChemProperties</code> to
     *      get required information from for the query structure
     * @param absoluteStereo Are absolute stereo parameters defined for the query
     * @param screenParams Markush screening parameters
     * @return Structure search info created from the given parameters
     * @throws Exception In case of any type of error
     */
    private MolSearchParams createMolSearchInfo(final int structureType,
                                                final byte[] query,
                                                final byte[] target,
                                                final boolean targetStdrNeeded,
                                                final JChemProperties jp,
                                                final boolean absoluteStereo,
                                                final ScreenParams screenParams)
            throws Exception {
        // Null options give a null options string.
        String searchOptions = (cxOptions == null) ? null :
                cxOptions.toString();
        // The query is always standardized on this path; only target standardization varies
        // between callers.
        boolean queryStandardizationNeeded = true;
        return createMolSearchInfo(
                searchType, searchOptions, queryStandardizationNeeded,
                absoluteStereo, structureType, query,
                target, targetStdrNeeded, jp, screenParams);
    }

    /**
     * Creates a structure search info from the given parameters.
     * @param searchType Type of the search requested
     * @param searchOptions Additional search options
     * @param queryStandardizationNeeded Is standardization needed for the query information
     * @param absoluteStereo Are absolute stereo parameters defined for the query
     * @param structureType Type of the query structure
     * @param query The structure used a query
     * @param target Target structure to compare
     * @param targetStdrNeeded Is standardization needed for the target
     * @param jp <code>JChemProperties</code> to
     *      get required information from for the query structure
     * @param screenParams Markush screening parameters
     * @return Structure search info created from the given parameters
     * @throws Exception In case of any type of error
     */
    public final static MolSearchParams createMolSearchInfo(
            final int searchType,
            final String searchOptions, final boolean queryStandardizationNeeded,
            final boolean absoluteStereo, final int structureType,
            final byte[] query, final byte[] target,
            final boolean targetStdrNeeded,
            final JChemProperties jp, final ScreenParams screenParams)
            throws Exception {
        // The standardizer configuration comes from jp for both query and target. The two flags
        // decide which of them is actually standardized.
        return new MolSearchParams(
            structureType, query, target,
            searchType, searchOptions, absoluteStereo,
            new SearchStandardizationParams(jp.getStandardizerConfig(),
                    queryStandardizationNeeded, targetStdrNeeded),
                new TautomerSearchParams(jp.isTautomerDuplicateFiltering(),
                        jp.isTautomerDuplicateFiltering(),
                        jp.isProtectTautomerChirality(),
                        jp.isSwitchOffAllProtectionsTdf()),
                        screenParams);
    }

    /**
     * Sets the search type.
     * @param searchType Search type to be set
     */
    public void setSearchType(final int searchType) {
        // Not validated. The factory passes 2 for CONTAINS and MATCHCOUNT and 5 for EQUALS.
        this.searchType = searchType;
    }

    /**
     * Sets whether the return value should be the number of matches.
     * @param reportMatchCount Must the return value be the number of matches ?
     */
    public void setReportMatchCount(final boolean reportMatchCount) {
        this.reportMatchCount = reportMatchCount;
    }

    /**
     * Resets the state to general so it can be reused.
     */
    @Override
    public void reset() {
        // -1 marks the type as unset until setSearchType is called again.
        searchType = -1;
        reportMatchCount = false;
    }
}
