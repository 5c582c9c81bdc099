/*
 * Builds JChemSearchOptions from either a search type or an option string, filtering each
 * name/value pair in setOption before it reaches the superclass. Names are matched
 * case-insensitively. earlyResults and requireCommit are kept in this class, several names are
 * dropped, a few are translated into dedicated setters, and every other name goes to the
 * superclass setOption.
 */
package beldetia.jchem.adapters;

import beldetia.sss.SearchConstants;
import beldetia.sss.search.JChemSearchOptions;
import beldetia.util.CxOptions;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JChemSearchOptions adapter for JChem search configuration string
 */
public class JChemSearchOptionsAdapter extends JChemSearchOptions {

    private static final long serialVersionUID = -2282590922896890313L;

    private static final Logger logger =
            Logger.getLogger(JChemSearchOptionsAdapter.class.getName());

    /**
     * Defaults to true and stays true when the option is absent or its value is null.
     */
    private boolean requireCommit = true;

    private String earlyResults;

    /**
     * Creates a new instance of JChemSearchOptions
     * 
     * @param searchType
     *            search type
     */
    public JChemSearchOptionsAdapter(int searchType) {
        super(searchType);
    }

    public JChemSearchOptionsAdapter(String options) {
        // The string constructor starts from a substructure search before the inherited setOptions
        // applies the string.
        super(SearchConstants.SUBSTRUCTURE);
        setOptions(options);
    }

    /**
     * OptionGetter support.
     * 
     * Some options are ignored or handled here, the rest is passed to the
     * superclass.
     */
    @Override
    public void setOption(String name, String value) {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("name=" + name + ", value=" + value);
        }

        if (name == null) {
            throw new IllegalArgumentException("optionName must not be null");
        }

        // A null value is dropped before any name is examined, so it can neither clear
        // earlyResults nor reach the superclass.
        if (value == null) {
            return;
        }

        // threadCnt falls through every branch and is ignored, as are transport, usrOpId,
        // indexCost, funcCost and resultTimeout below.
        if (!name.equalsIgnoreCase("threadCnt")) {
            if (name.equalsIgnoreCase("earlyResults")) {
                earlyResults = value;
            } else if (name.equalsIgnoreCase("requireCommit")) {
                // An unparsable value falls back to the default true passed to CxOptions.
                requireCommit = CxOptions.getBooleanValue("requireCommit", value, true);
            } else if (!name.equalsIgnoreCase("transport") &&
                       !name.equalsIgnoreCase("usrOpId") &&
                       !name.equalsIgnoreCase("indexCost") &&
                       !name.equalsIgnoreCase("funcCost")) {
                if (name.equalsIgnoreCase("ignoreMixtureBrackets")) {
                    boolean ignoreBrackets = CxOptions.getBooleanValue(name, value, false);
                    // The meaning is inverted: ignoreMixtureBrackets=true turns mixture S-group
                    // matching off.
                    setMixSgroupMatching(!ignoreBrackets);
                } else if (name.equalsIgnoreCase("screenConfig")) {
                    setDescriptorConfig(value);
                } else if (name.equalsIgnoreCase("ctFilter")) {
                    setChemTermsFilter(value);
                } else if (name.equalsIgnoreCase("filterQuery")) {
                    setFilterQuery(value);
                } else if (name.equalsIgnoreCase("simThreshold")) {
                    // The threshold is stored as a dissimilarity, so "0.8" becomes 1.0f - 0.8f,
                    // about 0.2; a non-numeric value throws NumberFormatException to the caller.
                    setDissimilarityThreshold(1.0f - Float.parseFloat(value));
                } else if (name.equalsIgnoreCase("resultTimeout")) {
                    // ignored
                } else {
                    super.setOption(name, value);
                }
            }
        }
    }

    public boolean isRequireCommit() {
        return requireCommit;
    }

    public String getEarlyResults() {
        return earlyResults;
    }
}
