package com.beldetia.markush.components.editors;

import beldetia.marvin.util.CleanUtil;
import beldetia.struc.Molecule;
import beldetia.struc.RgroupBridgeId;

import com.beldetia.markush.model.GuiFragmentModel;
import com.beldetia.markush.model.HitColoringController;
import com.beldetia.markush.util.RgMoleculeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Makes the nodes of a {@link MarkushTree} from its model: the root shows the scaffold; a node's
 * children are the R-groups its molecule's R-atoms name, by id, then the bridges of two of them.
 */
class MarkushTreeDataProvider {

    private final GuiFragmentModel model;

    MarkushTreeDataProvider(GuiFragmentModel model) {
        this.model = model;
    }

    MarkushTreeNode getRootNode() {
        return new MarkushTreeNode(RgMoleculeUtils.SCAFFOLD_RGROUP_ID, createMolecule(RgMoleculeUtils.SCAFFOLD_RGROUP_ID));
    }

    List<MarkushTreeNode> getTreeData(MarkushTreeNode node) {
        Set<Integer> ids = new TreeSet<Integer>(RgMoleculeUtils.collectRGroupIds(node.getMolecule()));
        List<MarkushTreeNode> children = new ArrayList<MarkushTreeNode>();
        for (int id : ids) {
            children.add(new MarkushTreeNode(id, createMolecule(id)));
        }
        for (RgroupBridgeId bridgeId : model.getBridgeIds()) {
            if (ids.contains(bridgeId.getRgroupId1()) && ids.contains(bridgeId.getRgroupId2())) {
                int id = model.getRGroupId(bridgeId);
                MarkushTreeNode bridge = new MarkushTreeNode(id, createMolecule(id));
                bridge.bridgeName = model.getDisplayName(id);
                bridge.updateNode();
                children.add(bridge);
            }
        }
        return children;
    }

    /** Gives the node the model's current molecule of its R-group; it keeps its children. */
    void updateMolInfo(MarkushTreeNode node) {
        List<?> children = Collections.list(node.children());
        node.setMolecule(createMolecule(node.getRGroupId()));
        node.updateNode(); // drops the children
        for (int i = 0; node.getAllowsChildren() && i < children.size(); i++) {
            node.add((MarkushTreeNode) children.get(i));
        }
    }

    private Molecule createMolecule(int rGroupId) {
        Molecule mol = model.getFusedRGroup(rGroupId);
        CleanUtil.arrangeComponents(mol, true, true);
        HitColoringController.createDocumentFor(mol);
        return mol;
    }
}
