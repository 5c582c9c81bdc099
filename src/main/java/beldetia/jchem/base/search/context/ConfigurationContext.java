package beldetia.jchem.base.search.context;

import beldetia.jchem.db.index.MolIndexEntry;

/**
 * What a search knows before it meets its targets: the query's index entry and the filtering
 * options.
 */
public class ConfigurationContext {

    private final MolIndexEntry queryIndexEntry;
    private final FilteringOptions filteringOptions;

    public ConfigurationContext(MolIndexEntry queryIndexEntry, FilteringOptions filteringOptions) {
        this.queryIndexEntry = queryIndexEntry;
        this.filteringOptions = filteringOptions;
    }

    public MolIndexEntry getQueryIndexEntry() {
        return queryIndexEntry;
    }

    public FilteringOptions getFilteringOptions() {
        return filteringOptions;
    }
}
