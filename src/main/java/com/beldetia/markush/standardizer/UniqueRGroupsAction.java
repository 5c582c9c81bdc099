/*
 * Walks the R atoms breadth-first, starting from the scaffold and moving through the fragments of
 * each R-group they reference, and counts how often each R-group ID is reached. The first
 * occurrence of an ID keeps it. Every later occurrence gets a fresh ID above the current maximum,
 * the group's fragments are cloned under that new ID, and the R atom is renumbered. Optionally,
 * each R atom is tagged with its original group's display name and its occurrence number.
 */
package com.beldetia.markush.standardizer;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.markush.model.FragmentModel;
import com.beldetia.markush.util.RgMoleculeUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

/**
 * Makes the R-groups in a Markush unique so that all R-group appears only once in the Markush structure. To do so it
 * duplicates the fragments of each repeated R-group and allocates a new unique R-group number for this duplication.
 */
public final class UniqueRGroupsAction extends MarkushStandardizerAction {

    public static final String PROP_RGROUP_ORIG_ID = "RGROUP_ORIG_ID";

    public static final String PROP_RGROUP_OCCURRENCE = "RGROUP_OCCURRENCE";

    private boolean addAtomProperties;

    private FragmentModel fragModel;

    private int nextRGroupId;

    public UniqueRGroupsAction() {
        this(false);
    }

    public UniqueRGroupsAction(boolean addAtomProperties) {
        this.addAtomProperties = addAtomProperties;
    }

    @Override
    public void run(FragmentModel fragmentModel) {

        this.fragModel = fragmentModel;
        // With no R-groups the maximum is taken as 0, which avoids Collections.max on an empty
        // set.
        int maxRGroupId = fragModel.getRGroupCount() > 0
                ? Collections.max(fragModel.getRGroupIdSet())
                : 0;
        int[] occurrenceCount = new int[maxRGroupId + 1];
        // New IDs start above the largest existing ID; for example, groups 1 and 2 lead to
        // duplicates numbered 3, 4 and so on.
        nextRGroupId = maxRGroupId + 1;
        Queue<MolAtom> queue = new ArrayDeque<MolAtom>();

        queue.addAll(RgMoleculeUtils.collectRAtoms(fragModel.getScaffold()));

        while (!queue.isEmpty()) {
            MolAtom rAtom = queue.remove();
            int rgId = rAtom.getRgroup();
            occurrenceCount[rgId]++;

            // Properties are written before renumbering, so they record the ID the atom had in the
            // input.
            if (addAtomProperties) {
                rAtom.putProperty(PROP_RGROUP_ORIG_ID, fragmentModel.getDisplayName(rgId));
                rAtom.putProperty(PROP_RGROUP_OCCURRENCE, occurrenceCount[rgId]);
            }

            if (occurrenceCount[rgId] > 1) {
                rgId = duplicateRGroup(rgId);
                rAtom.setRgroup(rgId);
            }

            // Fragments of the group, which may be the new duplicate, are queued, so R atoms
            // inside cloned fragments are also visited and made unique.
            if (fragModel.getFragmentCount(rgId) > 0) {
                List<Molecule> fragmentList = fragModel.getFragments(rgId);
                for (Molecule frag : fragmentList) {
                    queue.addAll(RgMoleculeUtils.collectRAtoms(frag));
                }
            }
        }
    }

    /**
     * Assigns the next free ID, clones every fragment of the group, and adds the clones under that
     * ID, leaving the original group unchanged.
     */
    private int duplicateRGroup(int rgId) {

        int newId = nextRGroupId++;
        List<Molecule> copies = new ArrayList<Molecule>();
        for (Molecule fragment : fragModel.getFragments(rgId)) {
            copies.add(fragment.cloneMolecule());
        }
        fragModel.addFragments(newId, copies);

        return newId;
    }
}
