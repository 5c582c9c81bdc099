/*
 * Builds MolSearchOptions from either a search type or an option string, filtering each name/value
 * pair in setOption. Seven names are silently ignored. ignoreMixtureBrackets is inverted into
 * mixture S-group matching, queryType and tdf are stored in this class, and every other name is
 * forwarded to the superclass.
 */
package beldetia.jchem.adapters;

import beldetia.sss.SearchConstants;
import beldetia.sss.search.MolSearchOptions;
import beldetia.util.CxOptions;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MolSearchOptions adapter for JChem search configuration string
 * 
 */
public class MolSearchOptionsAdapter extends MolSearchOptions {

    private static final long serialVersionUID = 2192532517545535506L;

    private static Logger logger =
            Logger.getLogger(MolSearchOptionsAdapter.class.getName());

    /**
     * Null until a queryType option arrives; it is stored exactly as given.
     */
    private String queryType;

    private boolean tdf;

    /**
     * Creates a new instance from a search configuration string <p/>
     * 
     * @param options
     *            search configuration string. See MolSearchOptions API doc.
     */
    public MolSearchOptionsAdapter(String options) {
        super(SearchConstants.SUBSTRUCTURE);

        setOptions(options);
    }

    public MolSearchOptionsAdapter(int searchType) {
        super(searchType);
    }

    // search configuration options getter support
    /**
     * OptionGetter support
     */
    @Override
    public void setOption(String name, String value) {
        // name must be non-null, since it goes straight to equalsIgnoreCase; values, including
        // null, are passed through to the handlers.
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("optionsName=" + name + ", value=" + value);
        }
        
        // some config options are ignored
        if (!name.equalsIgnoreCase("absoluteStereo") &&
            !name.equalsIgnoreCase("haltOnError") &&
            !name.equalsIgnoreCase("markushScreening") &&
            !name.equalsIgnoreCase("markushFPScreening") &&
            !name.equalsIgnoreCase("descriptorName") &&
            !name.equalsIgnoreCase("earlyResults") &&
            !name.equalsIgnoreCase("requireCommit")) {

            // config options that require special treatment
            if (name.equalsIgnoreCase("ignoreMixtureBrackets")) {
                // True here disables mixture S-group matching, for example
                // ignoreMixtureBrackets=true gives setMixSgroupMatching(false).
                boolean ignoreBrackets = CxOptions.getBooleanValue(name, value, false);
                setMixSgroupMatching(!ignoreBrackets);
            } else if (name.equalsIgnoreCase("queryType")) {
                queryType = value;
            } else if (name.equalsIgnoreCase("tdf")) {
                // Falls back to false when the value does not parse as a boolean.
                tdf = CxOptions.getBooleanValue(name, value, false);
            } else {
                super.setOption(name, value);
            }
        }
    }

    public String getQueryType() {
        return queryType;
    }

    public boolean isTdf() {
        return tdf;
    }
}
