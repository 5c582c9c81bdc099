/*
 * Decides whether two Markush structures are equivalent by comparing their fragment models. They
 * must have the same R-group ID set and duplicate scaffolds according to
 * SubstructureSearch.areDuplicates. For every ID, their fragment lists must also match one-to-one.
 * Molecule inputs are first wrapped in DefaultFragmentModel.
 */
package com.beldetia.markush.standardizer;

import beldetia.struc.Molecule;

import com.beldetia.markush.model.DefaultFragmentModel;
import com.beldetia.markush.model.FragmentModel;
import com.beldetia.search.sss.SubstructureSearch;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class provides functionality for comparing Markush structures.
 */
public final class MarkushDiffer {

    private MarkushDiffer() {
    }

    public static boolean equals(Molecule markush1, Molecule markush2) {
        return equals(new DefaultFragmentModel(markush1), new DefaultFragmentModel(markush2));
    }

    public static boolean equals(FragmentModel fragModel1, FragmentModel fragModel2) {

        Set<Integer> rGroupIds1 = fragModel1.getRGroupIdSet();
        Set<Integer> rGroupIds2 = fragModel2.getRGroupIdSet();
        if (!rGroupIds1.equals(rGroupIds2)) {
            return false;
        }

        // Runs only after the cheaper ID-set check has passed.
        if (!SubstructureSearch.areDuplicates(fragModel1.getScaffold(), fragModel2.getScaffold())) {
            return false;
        }

        for (int rgId : rGroupIds1) {
            if (!areEquivalentFragmentLists(fragModel1.getFragments(rgId), fragModel2.getFragments(rgId))) {
                return false;
            }
        }

        return true;
    }

    public static boolean areEquivalentFragmentLists(List<Molecule> list1, List<Molecule> list2) {

        if (list1.size() != list2.size()) {
            return false;
        }

        // Pairing is greedy: each molecule of list1 takes the first remaining duplicate it finds
        // in this set.
        Set<Molecule> set2 = new HashSet<Molecule>(list2);

        for (Molecule mol1 : list1) {
            Molecule equalMol = null;
            for (Molecule mol2 : set2) {
                if (SubstructureSearch.areDuplicates(mol1, mol2)) {
                    equalMol = mol2;
                    break;
                }
            }
            if (equalMol == null) {
                return false;
            }
            // Removing the matched molecule stops it from being paired twice; for example, [A, A]
            // against [A, B] fails because the second A finds no partner.
            set2.remove(equalMol);
        }

        return true;
    }
}
