/*
 * Screen options that carry only the search type of the given search options.
 */
package beldetia.sss.screen.options;

import beldetia.sss.search.SearchOptions;

/**
 * Screen options read from search options.
 */
public class DefaultScreenOptions implements ScreenOptions {

    private final int searchType;

    public DefaultScreenOptions(SearchOptions options) {
        // Copied once; later changes to the options are not seen.
        searchType = options.getSearchType();
    }

    @Override
    public int getSearchType() {
        return searchType;
    }
}
