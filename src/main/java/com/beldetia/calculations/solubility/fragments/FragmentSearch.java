/*
 * Finds matches of query molecules inside a target molecule, using a searcher built with general
 * aromatization. An instance fixes its target once in the constructor and can then take many
 * queries: each search call sets a new query and collects the first entry of every hit. The static
 * form builds a new searcher on each call and returns the whole hits. Both forms turn a
 * SearchException into an IllegalArgumentException.
 */
package com.beldetia.calculations.solubility.fragments;

import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.Molecule;

import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;
import com.google.common.collect.ImmutableList;

import java.util.List;

public final class FragmentSearch {

    private final SimpleSearcher searcher;

    public FragmentSearch(Molecule target) {
        // The searcher is created and given its target only here, so every later call to search
        // runs against this same molecule.
        searcher = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL);
        searcher.setTarget(target);
    }

    public List<Integer> search(Query query) {
        searcher.setQuery(query.query());
        try {
            final ImmutableList.Builder<Integer> queryAtoms = new ImmutableList.Builder<Integer>();
            SearchHit hit;
            while ((hit = searcher.findNextHit()) != null) {
                // Only index 0 of each hit's array is kept, and an empty list means no hit was
                // found.
                queryAtoms.add(hit.getSingleHit()[0]);
            }
            return queryAtoms.build();
        } catch (SearchException se) {
            throw new IllegalArgumentException("Exception in fragment search.", se);
        }
    }

    @Deprecated
    public static List<SearchHit> search(Molecule query, Molecule target) {
        try {
            final SimpleSearcher searcher = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL);
            searcher.setQuery(query);
            searcher.setTarget(target);

            final ImmutableList.Builder<SearchHit> result = new ImmutableList.Builder<SearchHit>();
            SearchHit hit;
            while ((hit = searcher.findNextHit()) != null) {
                result.add(hit);
            }
            return result.build();
        } catch (SearchException ex) {
            throw new IllegalArgumentException(ex);
        }
    }
}
