package com.beldetia.search.mcs.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Arrays;

/**
 * Finds ring bonds of a subgraph of a molecule.
 * Algorithm is based on depth first search.
 * In case of a ring all x atoms of the ring will be reached in at most x-1 steps.
 */
public final class RingBondFinder {

    private final Molecule mol;
    private final boolean[] sel;
    private final int[] minLevel;
    private final boolean[] res;

    /**
     * The result is indexed by bond index, and selection must be indexed the same way. A bond is
     * true only if it is selected and lies on a cycle of selected bonds.
     */
    public static boolean[] findRingBonds(Molecule mol, boolean[] selection) {
        RingBondFinder finder = new RingBondFinder(mol, selection);
        return finder.execute();
    }

    private RingBondFinder(Molecule mol, boolean[] sel) {
        this.mol = mol;
        this.sel = sel;
        minLevel = new int[mol.getAtomCount()];
        Arrays.fill(minLevel, -1);
        res = new boolean[mol.getBondCount()];
    }

    private boolean[] execute() {
        int nAtoms = mol.getAtomCount();
        for (int i = 0; i < nAtoms; i++) {
            // Every unvisited atom roots a new search, so each connected part is covered.
            if (minLevel[i] == -1) {
                minLevel[i] = 0; // root
                markRingBonds(i, -1);
            }
        }
        return res;
    }

    private void markRingBonds(int s, int pBond) {
        // s = source atom
        int sOrigLevel = minLevel[s];
        MolAtom sAtom = mol.getAtom(s);
        for (int i = 0; i < sAtom.getBondCount(); i++) {
            // st = bond from source to target, selected, does not lead back to the parent
            int st = mol.indexOf(sAtom.getBond(i));
            // The parent is excluded by bond index, so only the tree bond used to arrive here is
            // skipped.
            if (!sel[st] || st == pBond) {
                continue;
            }
            MolAtom tAtom = sAtom.getLigand(i);
            int t = mol.indexOf(tAtom);
            if (minLevel[t] == -1) {
                // new node:
                minLevel[t] = sOrigLevel + 1;
                markRingBonds(t, st);
            } else {
                // node is visited
                // st is not a tree bond, mark as ring bond
                res[st] = true;
            }
            // minLevel[s] becomes the lowest depth reachable from the subtree of s.
            if (minLevel[t] < minLevel[s]) {
                minLevel[s] = minLevel[t];
            }
        } // for neighbors
        // The root has level 0, which never drops, so pBond is never -1 here. Take triangle A-B-C
        // searched from A, with levels 0, 1 and 2. C meets A, marks C-A and drops to 0, then marks
        // B-C. B drops to 0 and marks A-B.
        if (sOrigLevel > minLevel[s]) {
            // path back to ancestor found
            // source atom is not root and ancestor's level is lower
            res[pBond] = true;
        }
    } // dfs

}
