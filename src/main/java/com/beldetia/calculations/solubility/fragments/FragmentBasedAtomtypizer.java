/*
 * Assigns each atom of a molecule at most one fragment type by running every query of an ordered
 * list as a substructure search against it. One shared searcher receives the target once and then
 * each query in turn. Each hit's first atom index is marked with that query, so a later match
 * overwrites an earlier one and list order decides which type wins. Atoms that no query matches
 * stay absent.
 */
package com.beldetia.calculations.solubility.fragments;

import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.Molecule;

import com.beldetia.search.SimpleSearcher;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Atomtypizer based on the input query list.
 */
public class FragmentBasedAtomtypizer<Q extends Query> {

    private final SimpleSearcher searcher;
    private final List<Q> fragments;

    public FragmentBasedAtomtypizer(SimpleSearcher searcher, List<Q> fragments) {
        this.searcher = searcher;
        this.fragments = fragments;
    }

    /**
     * The result has one entry per atom, indexed like the molecule's atoms, and cannot be
     * modified.
     */
    public List<Optional<Q>> calculateAtomtypes(Molecule target) {
        List<Optional<Q>> types = newArrayList(Optional.<Q>absent(), target.getAtomCount());
        searcher.setTarget(target);
        for (Q query : fragments) {
            for (int index : find(query)) {
                types.set(index, Optional.of(query));
            }
        }
        return ImmutableList.copyOf(types);
    }

    private List<Integer> find(Query q) {
        searcher.setQuery(q.query());
        try {
            ImmutableList.Builder<Integer> builder = new ImmutableList.Builder<Integer>();
            SearchHit hit;
            while ((hit = searcher.findNextHit()) != null) {
                // Only the first entry of each hit is used, so only the atom written first in the
                // pattern receives the type.
                builder.add(hit.getSingleHit()[0]);
            }
            return builder.build();
        } catch (SearchException se) {
            throw new IllegalArgumentException("Exception in fragment search.", se);
        }
    }

    private static <T> List<T> newArrayList(T value, int size) {
        List<T> list = new ArrayList<T>(size);
        for (int i = 0; i < size; i++) {
            list.add(value);
        }
        return list;
    }

}
