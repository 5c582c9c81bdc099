/*
 * Builds a filtered copy of the query RgMolecule from an OverlapTree and returns null if the
 * tree's root is not in its node list. R-group ids used by tree nodes outside one sibling group
 * are marked not unique. Going from the last node down to index 1, each such node gets a copy of
 * its R-group under a new id, and the forking walks up its ancestors, relabeling the R-atom in the
 * parent's fragment or in the scaffold. Each R-group definition is then cut down to the fragments
 * the tree still uses, and the original shared R-groups are removed. The static rGroupCounter is
 * shared across these steps and reset on each call.
 */
package com.beldetia.markush.overlap;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.util.RgMoleculeUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the data from the OverlapTree and creates the filtered result RgMolecule.
 */
class OverlapPostprocessor {

    /**
     * Next free R-group id for forks; each fork takes a value and increments it.
     */
    private static int rGroupCounter;

    protected static RgMolecule createResultFromTree(final RgMolecule query, final OverlapTree overlapTree) {
        final RgMolecule queryClone = (RgMolecule) query.cloneMolecule();

        if (!overlapTree.nodeList.contains(overlapTree.root)) {
            return null;
        }

        // Starts numbering above every id already in the clone.
        rGroupCounter = getNewRGroupId(queryClone);

        final Set<Integer> notUniqueRGroupIds = markNotUniqueTreeNodes(overlapTree);
        System.out.println("notUniqueRGroupIds: " + notUniqueRGroupIds);
        for (final OverlapTree.OverlapTreeNode node : overlapTree.nodeList) {
            System.out.println(node);
        }
        System.out.println(".........................");

        updateUniqueTreeNodes(overlapTree);

        final List<OverlapTree.OverlapTreeNode> nodeList = overlapTree.nodeList;
        // Walks nodes in reverse and stops at index 1, so index 0 is never forked; nodes made
        // unique by an earlier fork of a sibling are skipped.
        for (int i = nodeList.size() - 1; 1 <= i; i--) {
            final OverlapTree.OverlapTreeNode node = nodeList.get(i);
            if (!nodeList.get(i).isUnique()) {
                forkRGroup(queryClone, node);
            }
            for (final OverlapTree.OverlapTreeNode x : overlapTree.nodeList) {
                System.out.println(x);
            }
            System.out.println(".........................");
        }

        disposeFragmentDefinitions(queryClone, overlapTree.root);

        // The not-unique ids were replaced by forked copies, so their original definitions are
        // dropped.
        disposeUnusedRGroups(queryClone, notUniqueRGroupIds);
        return queryClone;
    }

    private static void disposeUnusedRGroups(final RgMolecule queryClone, final Set<Integer> notUniqueRGroupIds) {
        for (final Integer rGroupId : notUniqueRGroupIds) {
            RgMoleculeUtils.removeRGroup(queryClone, rGroupId);
        }
    }

    /**
     * For each R-atom of the node's scaffold, keeps only the fragments whose original index is
     * used by a child at that atom, under the first child's real id. Example: the group holds
     * fragments 0, 1 and 2 and the children use 0 and 2, so the rebuilt group holds the old
     * fragments 0 and 2. Precondition: every R-atom has at least one child, or get(0) throws.
     */
    private static void disposeFragmentDefinitions(final RgMolecule queryClone, final OverlapTree.OverlapTreeNode node) {
        final List<Integer> indices = OverlapTree.searchRAtomIndices(node.getScaffold());

        for (final int atomIndex : indices) {
            final Set<Integer> fragmentIndices = new HashSet<>();
            final List<OverlapTree.OverlapTreeNode> children = node.getChildrenByAtomIndex(atomIndex);
            for (final OverlapTree.OverlapTreeNode child : children) {
                final Integer fragmentIndex = child.getFragmentIndex();
                fragmentIndices.add(fragmentIndex);
            }
            final OverlapTree.OverlapTreeNode firstChild = children.get(0);
            // Fragments are read before the group is removed, so the kept ones can be added back.
            final List<Molecule> fragments = OverlapAnalyzer.getRGroup(queryClone, firstChild.getRealRGroupId());
            RgMoleculeUtils.removeRGroup(queryClone, firstChild.getRealRGroupId());
            for (int j = 0; j < fragments.size(); j++) {
                if (fragmentIndices.contains(j)) {
                    queryClone.addRgroup(firstChild.getRealRGroupId(), fragments.get(j));
                }
            }
        }

        for (final OverlapTree.OverlapTreeNode child : node.getChildren()) {
            disposeFragmentDefinitions(queryClone, child);
        }

    }

    /**
     * A unique node keeps its own R-group id as its real id.
     */
    private static void updateUniqueTreeNodes(final OverlapTree overlapTree) {
        final List<OverlapTree.OverlapTreeNode> nodeList = overlapTree.nodeList;
        for (final OverlapTree.OverlapTreeNode node : nodeList) {
            if (node.isUnique()) {
                final Integer rGroupId = node.getRGroupId();
                node.setRealRGroupId(rGroupId);
            }
        }
    }

    /**
     * Copies the node's R-group under a fresh id, gives the node and its siblings at the same atom
     * a real id from the counter and marks them unique, then walks up the tree to relabel the
     * matching R-atoms.
     */
    private static void forkRGroup(final RgMolecule queryClone, final OverlapTree.OverlapTreeNode node) {
        final List<Molecule> rGroup = OverlapAnalyzer.getRGroup(queryClone, node.getRGroupId());
        final Integer newRGroupId = getNewRGroupId(queryClone);

        for (final Molecule fragment : rGroup) {
            queryClone.addRgroup(newRGroupId, fragment);
        }

        node.setRealRGroupId(rGroupCounter++);
        node.setUnique(true);
        final List<OverlapTree.OverlapTreeNode> siblings = node.getParent().getChildrenByAtomIndex(node.getAtomIndex());

        for (final OverlapTree.OverlapTreeNode sibling : siblings) {
            sibling.setUnique(true);
            sibling.setRealRGroupId(node.getRealRGroupId());
        }

        recursiveFork(queryClone, node);
    }

    /**
     * Stops at a child of the root by relabeling the scaffold atom. Under a unique parent, only
     * the atom in the parent's fragment changes. Otherwise the parent's group is forked as well
     * and the walk continues one level up.
     */
    private static void recursiveFork(final RgMolecule queryClone, final OverlapTree.OverlapTreeNode node) {
        final OverlapTree.OverlapTreeNode parent = node.getParent();
        if (node.getParent().isRoot()) {
            updateScaffold(queryClone, node);
            return;
        }
        if (parent.isUnique()) {
            updateParent(queryClone, node);
        } else {
            final Integer newRGroupId = rGroupCounter++;
            final List<Molecule> fragments = OverlapAnalyzer.getRGroup(queryClone, parent.getRGroupId());

            for (final Molecule fragment : fragments) {
                queryClone.addRgroup(newRGroupId, fragment);
            }

            parent.setRealRGroupId(newRGroupId);
            parent.setUnique(true);
            final List<OverlapTree.OverlapTreeNode> siblings = parent.getParent().getChildrenByAtomIndex(parent.getAtomIndex());

            System.out.println("Size: " + node.getParent().getChildren());
            for (final OverlapTree.OverlapTreeNode sibling : siblings) {
                System.out.println("VSX " + sibling);
                sibling.setUnique(true);
                sibling.setRealRGroupId(parent.getRealRGroupId());
            }

            updateParent(queryClone, node);

            recursiveFork(queryClone, parent);
        }
    }

    protected static void updateScaffold(final RgMolecule queryClone, final OverlapTree.OverlapTreeNode node) {
        final Molecule root = queryClone.getRoot();
        final MolAtom[] atomArray = root.getAtomArray();
        final MolAtom atom = atomArray[node.getAtomIndex()];
        atom.setRgroup(node.getRealRGroupId());
    }

    /**
     * Finds the group with the parent's real id, takes the parent's fragment from it and relabels
     * the member's R-atom that has the same rank as the node's atom among the scaffold's R-atoms.
     * Example: scaffold R-atoms [2,5] and node atom 5 give rank 1; member R-atoms [3,7] give atom
     * 7. If no group id matches, nothing changes.
     */
    protected static void updateParent(final RgMolecule queryClone, final OverlapTree.OverlapTreeNode node) {
        for (int i = 0; i < queryClone.getRgroupCount(); i++) {
            final int id = queryClone.getRgroupId(i);
            if (node.getParent().getRealRGroupId().equals(id)) {
                final Integer fragmentIndex = node.getParent().getFragmentIndex();
                final Molecule member = queryClone.getRgroupMember(i, fragmentIndex);
                final MolAtom[] atomArray = member.getAtomArray();
                final Molecule scaffold = node.getParent().getScaffold();
                final List<Integer> indices = OverlapTree.searchRAtomIndices(scaffold);
                final int indexOf = indices.indexOf(node.getAtomIndex());
                final List<Integer> memberRAtomIndex = OverlapTree.searchRAtomIndices(member);
                final Integer memberIndex = memberRAtomIndex.get(indexOf);
                final MolAtom atom = atomArray[memberIndex];
                atom.setRgroup(node.getRealRGroupId());
                break;
            }
        }

    }

    /**
     * Compares each pair of nodes from index 1: a node is not unique if another node has the same
     * R-group id and is not among the children of its parent at the same atom. The first such
     * match ends the inner loop.
     */
    protected static Set<Integer> markNotUniqueTreeNodes(final OverlapTree overlapTree) {
        final HashSet<Integer> result = new HashSet<>();
        final List<OverlapTree.OverlapTreeNode> nodeList = overlapTree.nodeList;
        for (int i = 1; i < nodeList.size(); i++) {
            final OverlapTree.OverlapTreeNode nodeToTest = nodeList.get(i);
            for (int j = 1; j < nodeList.size(); j++) {
                final OverlapTree.OverlapTreeNode node = nodeList.get(j);
                final List<OverlapTree.OverlapTreeNode> siblings = nodeToTest.getParent()
                        .getChildrenByAtomIndex(nodeToTest.getAtomIndex());
                final boolean notUnique = nodeToTest.getRGroupId().equals(node.getRGroupId()) && !siblings.contains(node);
                if (notUnique) {
                    nodeToTest.setUnique(false);
                    result.add(nodeToTest.getRGroupId());
                    break;
                }
            }
        }

        return result;
    }

    protected static Integer getNewRGroupId(final RgMolecule molecule) {
        final Set<Integer> usedRGroupNumbers = RgMoleculeUtils.collectRGroupIds(molecule);
        // Example: ids {1,2,5} give 6; an empty set makes Collections.max throw
        // NoSuchElementException.
        return Collections.max(usedRGroupNumbers) + 1;
    }

}
