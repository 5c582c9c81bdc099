package com.beldetia.search.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Breadth-first walk of a molecule's bonds from a start atom, never entering the excluded atoms;
 * afterwards {@link #isReached} tells the atoms the last run reached.
 */
public class MolBreadthFirstSearch {

    private final Molecule molecule;
    private final Set<MolAtom> excluded = new HashSet<MolAtom>();
    private final Set<MolAtom> reached = new HashSet<MolAtom>();

    public MolBreadthFirstSearch(Molecule molecule) {
        this.molecule = molecule;
    }

    public void exclude(MolAtom atom) {
        excluded.add(atom);
    }

    /** Walks from the atom (an excluded start reaches nothing). */
    public void run(MolAtom start) {
        reached.clear();
        if (excluded.contains(start) || molecule.indexOf(start) < 0) {
            return;
        }
        Deque<MolAtom> queue = new ArrayDeque<MolAtom>();
        reached.add(start);
        queue.add(start);
        while (!queue.isEmpty()) {
            MolAtom a = queue.poll();
            for (int i = 0; i < a.getBondCount(); i++) {
                MolAtom n = a.getLigand(i);
                if (!excluded.contains(n) && reached.add(n)) {
                    queue.add(n);
                }
            }
        }
    }

    public boolean isReached(MolAtom atom) {
        return reached.contains(atom);
    }
}
