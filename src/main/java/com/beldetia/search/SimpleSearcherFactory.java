package com.beldetia.search;

/**
 * Creates simple searchers.
 */
public final class SimpleSearcherFactory {

    private SimpleSearcherFactory() {
    }

    /** A searcher that aromatizes its target by the method before matching. */
    public static SimpleSearcher createAromatizedSearcher(AromatizationMethod method) {
        return new SimpleSearcher(method);
    }

    /** A searcher that aromatizes its target by the method, matching by the options. */
    public static SimpleSearcher createAromatizedSearcher(AromatizationMethod method,
            beldetia.sss.search.SearchOptions options) {
        SimpleSearcher searcher = new SimpleSearcher(method);
        searcher.setSearchOptions(options);
        return searcher;
    }
}
