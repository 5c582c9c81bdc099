package com.beldetia.search;

import beldetia.formats.CdkConverter;
import beldetia.sss.search.MolSearch;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.Molecule;

/**
 * A substructure searcher over MolSearch (CDK matching, SMARTS atom expressions). The target is
 * aromatized (a copy, same atom order) by the searcher's method; hits are read one by one.
 */
public class SimpleSearcher {

    private final AromatizationMethod method;
    private final MolSearch search = new MolSearch();
    private boolean started = false;

    SimpleSearcher(AromatizationMethod method) {
        this.method = method;
    }

    public void setQuery(Molecule query) {
        search.setQuery(query);
        started = false;
    }

    public void setTarget(Molecule target) {
        Molecule t = target;
        if (method != null) {
            t = target.cloneMolecule();
            CdkConverter.aromatize(t);
        }
        search.setTarget(t);
        started = false;
    }

    /**
     * The next hit, or null when there is none left (the first call starts the search).
     */
    public SearchHit findNextHit() throws SearchException {
        int[] hit = started ? search.findNext() : search.findFirst();
        started = true;
        return hit == null ? null : new SearchHit(hit);
    }

    void setSearchOptions(beldetia.sss.search.SearchOptions options) {
        search.setSearchOptions(options);
    }

    /** Whether the query matches the target. */
    public boolean isMatching() throws SearchException {
        return search.isMatching();
    }
}
