package com.beldetia.markush.overlap;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * The tree of a Markush query: the root stands for its scaffold; a node's children stand, per
 * R-atom of the node's structure, for the members of that R-group. An R-group met again inside its
 * own members ends the path there. {@link #nodeList} holds the nodes breadth-first, root first.
 */
class OverlapTree {

    OverlapTreeNode root;
    List<OverlapTreeNode> nodeList = new ArrayList<>();

    OverlapTree(RgMolecule query) {
        root = new OverlapTreeNode(null, -1, null, null, query.getRoot());
        Queue<OverlapTreeNode> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            OverlapTreeNode node = queue.remove();
            nodeList.add(node);
            for (int atomIndex : searchRAtomIndices(node.getScaffold())) {
                int rGroupId = node.getScaffold().getAtom(atomIndex).getRgroup();
                int rgIndex = query.findRgroupIndex(rGroupId);
                if (rgIndex < 0 || node.isOnPath(rGroupId)) {
                    continue;
                }
                for (int j = 0; j < query.getRgroupMemberCount(rgIndex); j++) {
                    OverlapTreeNode child = new OverlapTreeNode(node, atomIndex, rGroupId, j,
                            query.getRgroupMember(rgIndex, j));
                    node.children.add(child);
                    queue.add(child);
                }
            }
        }
    }

    /** The indices of the R-atoms of the structure, in atom order. */
    static List<Integer> searchRAtomIndices(Molecule mol) {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).getAtno() == MolAtom.RGROUP) {
                indices.add(i);
            }
        }
        return indices;
    }

    /** Keeps only the nodes still reached from the root, breadth-first. */
    void rebuildNodeList() {
        nodeList.clear();
        Queue<OverlapTreeNode> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            OverlapTreeNode node = queue.remove();
            nodeList.add(node);
            queue.addAll(node.children);
        }
    }

    static class OverlapTreeNode {

        private final OverlapTreeNode parent;
        /** The index of the R-atom in the parent's structure that this member stands for. */
        private final int atomIndex;
        private final Integer rGroupId;
        private final Integer fragmentIndex;
        private final Molecule scaffold;
        final List<OverlapTreeNode> children = new ArrayList<>();
        private boolean unique = true;
        private Integer realRGroupId;

        OverlapTreeNode(OverlapTreeNode parent, int atomIndex, Integer rGroupId, Integer fragmentIndex,
                Molecule scaffold) {
            this.parent = parent;
            this.atomIndex = atomIndex;
            this.rGroupId = rGroupId;
            this.fragmentIndex = fragmentIndex;
            this.scaffold = scaffold;
        }

        private boolean isOnPath(int id) {
            for (OverlapTreeNode n = this; n != null; n = n.parent) {
                if (n.rGroupId != null && n.rGroupId == id) {
                    return true;
                }
            }
            return false;
        }

        OverlapTreeNode getParent() {
            return parent;
        }

        boolean isRoot() {
            return parent == null;
        }

        int getAtomIndex() {
            return atomIndex;
        }

        Integer getRGroupId() {
            return rGroupId;
        }

        Integer getFragmentIndex() {
            return fragmentIndex;
        }

        /** The structure of the node: the query's scaffold for the root, else the member. */
        Molecule getScaffold() {
            return scaffold;
        }

        List<OverlapTreeNode> getChildren() {
            return children;
        }

        List<OverlapTreeNode> getChildrenByAtomIndex(int index) {
            List<OverlapTreeNode> result = new ArrayList<>();
            for (OverlapTreeNode child : children) {
                if (child.atomIndex == index) {
                    result.add(child);
                }
            }
            return result;
        }

        boolean isUnique() {
            return unique;
        }

        void setUnique(boolean unique) {
            this.unique = unique;
        }

        Integer getRealRGroupId() {
            return realRGroupId;
        }

        void setRealRGroupId(Integer realRGroupId) {
            this.realRGroupId = realRGroupId;
        }

        @Override
        public String toString() {
            return "OverlapTreeNode{R" + rGroupId + " member " + fragmentIndex + " at atom " + atomIndex
                    + ", unique=" + unique + ", real R" + realRGroupId + '}';
        }
    }
}
