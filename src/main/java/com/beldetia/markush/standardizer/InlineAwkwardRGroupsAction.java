/*
 * Inlines R-groups that a single R atom refers to into the small fragment holding that atom. run
 * first counts the R atoms for each R-group ID across the whole Markush molecule. It then checks
 * every fragment of each original R-group with findRGroupToInline, and inlineRGroup replaces each
 * accepted fragment in its parent group with one copy per inlined member. The inlined groups are
 * removed only after the whole scan. The model is kept in a field so the helper methods can reach
 * it.
 */
package com.beldetia.markush.standardizer;

import beldetia.enumeration.ExpansionUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.markush.model.FragmentModel;
import com.beldetia.markush.util.RgMoleculeUtils;
import com.beldetia.search.util.AtomTypeClassifier;
import com.beldetia.search.util.BondTypeClassifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This action inlines R-groups that occur only once in the Markush structure and are referenced from a small
 * fragment of another R-group. The referencing fragment must contain that single R atom and otherwise only chemical
 * atoms and bonds, without S-groups and link nodes. The fragment is replaced by one copy for each member of the
 * inlined R-group, and the inlined R-group is removed.
 */
public final class InlineAwkwardRGroupsAction extends MarkushStandardizerAction {

    /**
     * Default for minCommonSize; a fragment qualifies only if it has fewer than 1 + attachment
     * atoms + minCommonSize atoms.
     */
    private static final int DEFAULT_MIN_COMMON_SIZE_TO_KEEP = 2;

    private final int minCommonSize;

    private FragmentModel fragModel;

    public InlineAwkwardRGroupsAction() {
        this(DEFAULT_MIN_COMMON_SIZE_TO_KEEP);
    }

    public InlineAwkwardRGroupsAction(int minCommonSize) {
        this.minCommonSize = minCommonSize;
    }

    @Override
    public void run(FragmentModel fragmentModel) {

        fragModel = fragmentModel;

        // Without R-groups, Collections.max below would throw on the empty ID set.
        if (fragModel.getRGroupCount() == 0) {
            return;
        }

        int maxRGroupId = Collections.max(fragModel.getRGroupIdSet());
        // Indexed directly by R-group ID, so the array is sized to the largest ID plus one.
        int[] usageCount = new int[maxRGroupId + 1];
        List<MolAtom> allRAtoms = RgMoleculeUtils.collectRAtoms(fragModel.getMarkushMolecule());
        for (MolAtom rAtom : allRAtoms) {
            usageCount[rAtom.getRgroup()]++;
        }

        Set<Integer> origGroupIds = new HashSet<Integer>(fragModel.getRGroupIdSet());
        List<Integer> inlinedRGroupIds = new ArrayList<Integer>();

        for (int rGroupId : origGroupIds) {
            // Iterates over a copy because inlineRGroup adds fragments to, and removes fragments
            // from, this same group during the scan.
            List<Molecule> origFragments = new ArrayList<Molecule>(fragModel.getFragments(rGroupId));
            for (Molecule fragment : origFragments) {
                MolAtom rAtom = findRGroupToInline(fragment, usageCount);
                if (rAtom != null) {
                    inlineRGroup(rGroupId, fragment, rAtom);
                    inlinedRGroupIds.add(rAtom.getRgroup());
                }
            }
        }

        // Removal waits until the scan is finished, so the loop over the original IDs can still
        // read the fragments of groups that were inlined.
        for (int rGroupId : inlinedRGroupIds) {
            fragModel.removeRGroup(rGroupId);
        }
    }

    private MolAtom findRGroupToInline(Molecule fragment, int[] usageCount) {

        List<MolAtom> rAtoms = RgMoleculeUtils.collectRAtoms(fragment);
        if (rAtoms.size() != 1) {
            return null;
        }

        MolAtom rAtom = rAtoms.get(0);
        if (usageCount[rAtom.getRgroup()] != 1) {
            return null;
        }

        int attCount = RgMoleculeUtils.getAttachmentAtomCount(fragment);
        // With one attachment atom and minCommonSize 2, the limit is 1 + 1 + 2 = 4, so only
        // fragments of at most 3 atoms are inlined and a 4-atom fragment is kept.
        if (fragment.getAtomCount() >= 1 + attCount + minCommonSize) {
            return null;
        }
        if (fragment.getSgroupCount() > 0) {
            return null;
        }

        // Every atom other than the R atom and the attachment atoms must be chemical, and no atom
        // may be a link node.
        for (MolAtom atom : fragment.getAtomArray()) {
            if (!AtomTypeClassifier.isChemicalAtom(atom)
                    && atom != rAtom
                    && atom.getAtno() != MolAtom.ATTACHMENT) {
                return null;
            }
            if (atom.isLinkNode()) {
                return null;
            }
        }

        for (MolBond bond : fragment.getBondArray()) {
            if (!BondTypeClassifier.isChemicalBond(bond)) {
                return null;
            }
        }

        return rAtom;
    }

    private void inlineRGroup(int parentRGroupId, Molecule fragment, MolAtom rAtom) {

        int inlineRGroupId = rAtom.getRgroup();
        // The R atom is located by its index so it can be found again in each clone of the
        // fragment.
        int rAtomIndex = fragment.indexOf(rAtom);
        List<Molecule> inlineFrags = fragModel.getFragments(inlineRGroupId);

        for (Molecule inlineFrag : inlineFrags) {
            Molecule newFragment = fragment.clone();
            MolAtom newRAtom = newFragment.getAtom(rAtomIndex);
            // Inserts a clone of each member at the R atom; an inlined group with 3 members adds 3
            // new fragments to the parent group.
            ExpansionUtil.insertRgroupMember(newFragment, newRAtom, inlineFrag.clone(), false);
            fragModel.addFragment(parentRGroupId, newFragment);
        }

        // The original fragment is found by its position after the copies were appended, and is
        // then removed.
        int fragIndex = fragModel.getFragments(parentRGroupId).indexOf(fragment);
        fragModel.removeFragment(parentRGroupId, fragIndex);
    }
}
