package beldetia.sss.search;

import beldetia.util.CxOptions;

import java.io.Serializable;

/**
 * Options of a structure search: the search type and the matching switches. They can be given
 * one by one or as an option string of "name:value" items separated by white space.
 */
public class SearchOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    private int searchType;
    private boolean mixSgroupMatching = true;
    private boolean ignoreAlleneStereo = true;
    private boolean ignoreAxialStereo = true;
    private boolean ignoreSynAntiStereo = true;

    public SearchOptions(int searchType) {
        this.searchType = searchType;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    /** Whether mixture S-groups (brackets) take part in matching. */
    public boolean isMixSgroupMatching() {
        return mixSgroupMatching;
    }

    public void setMixSgroupMatching(boolean mixSgroupMatching) {
        this.mixSgroupMatching = mixSgroupMatching;
    }

    public boolean isIgnoreAlleneStereo() {
        return ignoreAlleneStereo;
    }

    public void setIgnoreAlleneStereo(boolean ignoreAlleneStereo) {
        this.ignoreAlleneStereo = ignoreAlleneStereo;
    }

    public boolean isIgnoreAxialStereo() {
        return ignoreAxialStereo;
    }

    public void setIgnoreAxialStereo(boolean ignoreAxialStereo) {
        this.ignoreAxialStereo = ignoreAxialStereo;
    }

    public boolean isIgnoreSynAntiStereo() {
        return ignoreSynAntiStereo;
    }

    public void setIgnoreSynAntiStereo(boolean ignoreSynAntiStereo) {
        this.ignoreSynAntiStereo = ignoreSynAntiStereo;
    }

    /**
     * Sets the options of a string of "name:value" items separated by white space, each through
     * {@link #setOption}. A null or empty string changes nothing.
     */
    public void setOptions(String options) {
        if (options == null) {
            return;
        }
        for (String item : options.trim().split("\\s+")) {
            if (item.length() == 0) {
                continue;
            }
            int colon = item.indexOf(':');
            if (colon < 0) {
                throw new IllegalArgumentException("Search option without value: " + item);
            }
            setOption(item.substring(0, colon), item.substring(colon + 1));
        }
    }

    /**
     * Sets one option by name (any case). Unknown names are refused with
     * IllegalArgumentException.
     */
    public void setOption(String name, String value) {
        if (name.equalsIgnoreCase("searchType")) {
            setSearchType(Integer.parseInt(value));
        } else if (name.equalsIgnoreCase("mixSgroupMatching")) {
            setMixSgroupMatching(CxOptions.getBooleanValue(name, value, true));
        } else if (name.equalsIgnoreCase("ignoreAlleneStereo")) {
            setIgnoreAlleneStereo(CxOptions.getBooleanValue(name, value, true));
        } else if (name.equalsIgnoreCase("ignoreAxialStereo")) {
            setIgnoreAxialStereo(CxOptions.getBooleanValue(name, value, true));
        } else if (name.equalsIgnoreCase("ignoreSynAntiStereo")) {
            setIgnoreSynAntiStereo(CxOptions.getBooleanValue(name, value, true));
        } else {
            throw new IllegalArgumentException("Unknown search option: " + name);
        }
    }

    /** Tautomer search: 0 off (tautomers are not searched here). */
    public int getTautomerSearch() {
        return 0;
    }
}
