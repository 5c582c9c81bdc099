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
}
