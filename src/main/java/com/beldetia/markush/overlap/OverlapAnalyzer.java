package com.beldetia.markush.overlap;

import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.model.DefaultFragmentModel;
import com.beldetia.markush.model.FragmentModel;
import com.beldetia.search.sss.SubstructureSearch;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Finds the part of a Markush query that a Markush target covers. The target is split by
 * {@link OverlapEnumeration} into one model per scaffold. Per model, the query's tree
 * ({@link OverlapTree}) keeps its root if both scaffolds are one structure (R-atoms matched by
 * place), and a member node if it is a duplicate of a member of the target R-group at the matched
 * place; a node with an R-atom left without members is dropped. The kept nodes of each model form
 * a hit ({@link OverlapHitContainer}); each different hit gives the query reduced to it
 * ({@link OverlapPostprocessor}).
 */
class OverlapAnalyzer {

    private RgMolecule query;
    private Molecule target;
    private final List<RgMolecule> results = new ArrayList<>();

    void setQuery(RgMolecule query) {
        this.query = query;
    }

    void setTarget(Molecule target) {
        this.target = target;
    }

    void analyze() throws SearchException {
        results.clear();
        List<OverlapHitContainer> hits = new ArrayList<>();
        // the query's members with their attachment points in the model's form, as the target's
        RgMolecule modelQuery = new DefaultFragmentModel(query).getMarkushMolecule();
        for (FragmentModel model : OverlapEnumeration.enumerate(new DefaultFragmentModel(target))) {
            // every place of the query's R-atoms on a symmetric scaffold
            for (int[] map : SubstructureSearch.findDuplicateMappings(modelQuery.getRoot(), model.getScaffold(), true)) {
                OverlapTree tree = new OverlapTree(modelQuery);
                if (!keep(tree.root, model.getScaffold(), map, model)) {
                    continue;
                }
                tree.rebuildNodeList();
                OverlapHitContainer hit = new OverlapHitContainer();
                hit.setOverlapTree(tree);
                for (OverlapTree.OverlapTreeNode node : tree.nodeList) {
                    if (!node.isRoot()) {
                        hit.addFragment(node.getRGroupId(), node.getFragmentIndex());
                    }
                }
                if (!hits.contains(hit)) {
                    hits.add(hit);
                    RgMolecule result = OverlapPostprocessor.createResultFromTree(query, tree);
                    if (result != null) {
                        results.add(result);
                    }
                }
            }
        }
    }

    /**
     * Keeps the children of the node that match a member of the target R-group at their R-atom's
     * place (and whose own R-atoms are kept); false if an R-atom of the node keeps no child.
     */
    private static boolean keep(OverlapTree.OverlapTreeNode node, Molecule targetStructure, int[] map,
            FragmentModel model) {
        for (int atomIndex : OverlapTree.searchRAtomIndices(node.getScaffold())) {
            int targetRGroupId = targetStructure.getAtom(map[atomIndex]).getRgroup();
            boolean kept = false;
            for (Iterator<OverlapTree.OverlapTreeNode> it = node.children.iterator(); it.hasNext();) {
                OverlapTree.OverlapTreeNode child = it.next();
                if (child.getAtomIndex() != atomIndex) {
                    continue;
                }
                if (matchesMember(child, model.getFragments(targetRGroupId), model)) {
                    kept = true;
                } else {
                    it.remove();
                }
            }
            if (!kept) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesMember(OverlapTree.OverlapTreeNode node, List<Molecule> members,
            FragmentModel model) {
        Map<OverlapTree.OverlapTreeNode, List<OverlapTree.OverlapTreeNode>> saved = new IdentityHashMap<>();
        save(node, saved);
        for (Molecule member : members) {
            for (int[] map : SubstructureSearch.findDuplicateMappings(node.getScaffold(), member, true)) {
                if (keep(node, member, map, model)) {
                    return true;
                }
                // the next map or member is tried with all the children again
                for (Map.Entry<OverlapTree.OverlapTreeNode, List<OverlapTree.OverlapTreeNode>> e : saved.entrySet()) {
                    e.getKey().children.clear();
                    e.getKey().children.addAll(e.getValue());
                }
            }
        }
        return false;
    }

    private static void save(OverlapTree.OverlapTreeNode node,
            Map<OverlapTree.OverlapTreeNode, List<OverlapTree.OverlapTreeNode>> saved) {
        saved.put(node, new ArrayList<>(node.children));
        for (OverlapTree.OverlapTreeNode child : node.children) {
            save(child, saved);
        }
    }

    List<RgMolecule> getResults() {
        return results;
    }

    /** Copies of the members of the R-group with the id, in order; empty if it has none. */
    static List<Molecule> getRGroup(RgMolecule rg, int id) {
        List<Molecule> members = new ArrayList<>();
        int rgIndex = rg.findRgroupIndex(id);
        for (int j = 0; rgIndex >= 0 && j < rg.getRgroupMemberCount(rgIndex); j++) {
            members.add(rg.getRgroupMember(rgIndex, j).cloneMolecule());
        }
        return members;
    }
}
