package com.beldetia.markush.model;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.util.RgMoleculeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Maps checker results of a Markush molecule to the fragment model's places.
 */
public final class FragmentModelChecker {

    private FragmentModelChecker() {
    }

    /**
     * The R-group ids and member indices the results' atoms stand in: an R-atom names its R-group
     * (no member), a member atom its R-group and member, a scaffold atom -1 (no member).
     *
     * @param markush the molecule that was checked
     * @param results its checker results
     * @return R-group id to member indices
     */
    public static Map<Integer, Set<Integer>> collectCheckerErrorMap(RgMolecule markush,
            List<StructureCheckerResult> results) {
        Map<Integer, Set<Integer>> map = new TreeMap<Integer, Set<Integer>>();
        for (StructureCheckerResult result : results) {
            for (MolAtom atom : result.getAtoms()) {
                if (atom.getAtno() == MolAtom.RGROUP) {
                    entry(map, atom.getRgroup());
                    continue;
                }
                boolean found = false;
                for (int i = 0; i < markush.getRgroupCount() && !found; i++) {
                    for (int j = 0; j < markush.getRgroupMemberCount(i) && !found; j++) {
                        Molecule member = markush.getRgroupMember(i, j);
                        if (member.indexOf(atom) >= 0) {
                            entry(map, markush.getRgroupId(i)).add(j);
                            found = true;
                        }
                    }
                }
                if (!found && markush.getRoot().indexOf(atom) >= 0) {
                    entry(map, RgMoleculeUtils.SCAFFOLD_RGROUP_ID);
                }
            }
        }
        return map;
    }

    private static Set<Integer> entry(Map<Integer, Set<Integer>> map, int id) {
        Set<Integer> set = map.get(id);
        if (set == null) {
            set = new HashSet<Integer>();
            map.put(id, set);
        }
        return set;
    }
}
