package com.beldetia.search.sss;

import beldetia.sss.search.MolSearch;
import beldetia.sss.search.SearchException;

/**
 * Substructure search that walks its hits one by one: {@link #hasNextHit()} and
 * {@link #nextHit()}. Matching is that of {@link MolSearch}.
 */
public class SubstructureSearch extends MolSearch {

    private int[] next;
    private boolean fetched;

    @Override
    public void setQuery(beldetia.struc.Molecule query) {
        super.setQuery(query);
        fetched = false;
    }

    @Override
    public void setTarget(beldetia.struc.Molecule target) {
        super.setTarget(target);
        fetched = false;
    }

    public boolean hasNextHit() {
        if (!fetched) {
            try {
                next = findNext();
            } catch (SearchException ex) {
                throw new IllegalStateException(ex.getMessage(), ex);
            }
            fetched = true;
        }
        return next != null;
    }

    /** The next hit (target atom index per query atom), or null. */
    public int[] nextHit() {
        hasNextHit();
        fetched = false;
        return next;
    }

    /** Whether the two structures are the same (each matches the whole other). */
    public static boolean areDuplicates(beldetia.struc.Molecule a, beldetia.struc.Molecule b) {
        if (a.getAtomCount() != b.getAtomCount() || a.getBondCount() != b.getBondCount()) {
            return false;
        }
        MolSearch search = new MolSearch();
        search.setSubgraphSearch(false);
        search.setQuery(a);
        search.setTarget(b);
        try {
            return search.isMatching();
        } catch (SearchException ex) {
            return false;
        }
    }
}
