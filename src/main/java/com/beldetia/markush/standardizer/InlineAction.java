/*
 * Replaces each R-atom whose R-group has exactly one fragment with a copy of that fragment, in the
 * scaffold and then in every fragment. It then drops those single-fragment R-groups from the
 * model.
 */
package com.beldetia.markush.standardizer;

import beldetia.enumeration.ExpansionUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.markush.model.FragmentModel;
import com.beldetia.markush.util.RgMoleculeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InlineAction implements StandardizerActionInterface {

    FragmentModel fragModel;

    @Override
    public void run(FragmentModel fragmentModel) {
        this.fragModel = fragmentModel;
        inlineAllRGroups(fragModel.getScaffold());
        // Copied, so removing R-groups below cannot change the collection being iterated.
        Set<Integer> rGroupIds = new HashSet<Integer>(fragModel.getRGroupIds());
        for (int rGroupId : rGroupIds) {
            for (Molecule fragMol : fragModel.getFragments(rGroupId)) {
                inlineAllRGroups(fragMol);
            }
        }
        // Removal waits until all inlining is done, because inlineRGroups looks up fragments by
        // R-group id.
        for (int rGroupId : rGroupIds) {
            if (fragModel.getFragmentCount(rGroupId) == 1) {
                fragModel.removeRGroup(rGroupId);
            }
        }
    }

    /**
     * Rescans after each single insertion, because inserting changes the molecule's R-atoms. Stops
     * once a pass inlines nothing.
     */
    private void inlineAllRGroups(Molecule mol) {
        while (inlineRGroups(mol));
    }

    private boolean inlineRGroups(Molecule mol) {
        List<MolAtom> rAtoms = RgMoleculeUtils.collectRAtoms(mol);
        for (MolAtom rAtom : rAtoms) {
            List<Molecule> fragList = fragModel.getFragments(rAtom.getRgroup());
            if (fragList.size() == 1) {
                ExpansionUtil.insertRgroupMember(mol, rAtom, fragList.get(0).cloneMolecule(), false);
                return true;
            }
        }
        return false;
    }
}
