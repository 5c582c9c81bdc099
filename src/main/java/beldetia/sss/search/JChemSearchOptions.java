package beldetia.sss.search;

import beldetia.sss.search.options.HomologyTranslationOption;
import beldetia.sss.search.options.MarkushScreeningType;

/**
 * Options of a database search: the molecule search options plus the dissimilarity threshold,
 * the descriptor (screen) configuration, the chemical terms filter and the filter query.
 */
public class JChemSearchOptions extends MolSearchOptions {

    private static final long serialVersionUID = 1L;

    private float dissimilarityThreshold;
    private String descriptorConfig;
    private String chemTermsFilter;
    private String filterQuery;

    public JChemSearchOptions(int searchType) {
        super(searchType);
    }

    public float getDissimilarityThreshold() {
        return dissimilarityThreshold;
    }

    public void setDissimilarityThreshold(float dissimilarityThreshold) {
        this.dissimilarityThreshold = dissimilarityThreshold;
    }

    public String getDescriptorConfig() {
        return descriptorConfig;
    }

    public void setDescriptorConfig(String descriptorConfig) {
        this.descriptorConfig = descriptorConfig;
    }

    public String getChemTermsFilter() {
        return chemTermsFilter;
    }

    public void setChemTermsFilter(String chemTermsFilter) {
        this.chemTermsFilter = chemTermsFilter;
    }

    public String getFilterQuery() {
        return filterQuery;
    }

    public void setFilterQuery(String filterQuery) {
        this.filterQuery = filterQuery;
    }

    /** Homology groups are not translated here. */
    public HomologyTranslationOption getHomologyBroadTranslation() {
        return HomologyTranslationOption.NONE;
    }

    public HomologyTranslationOption getHomologyNarrowTranslation() {
        return HomologyTranslationOption.NONE;
    }

    /** Markush screening with each screen type is on. */
    public boolean isMarkushScreeningEnabled() {
        return true;
    }

    public boolean getMarkushScreeningType(MarkushScreeningType type) {
        return true;
    }
}
