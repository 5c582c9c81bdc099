package com.beldetia.markush.components.editors;

import beldetia.alchemist.markushview.components.editors.MoleculeTreeNode;
import beldetia.struc.Molecule;

import java.awt.Color;

/**
 * A node of the {@link MarkushTree}: the viewer's tree node (its R-group id, -1 for the scaffold,
 * and the molecule it shows) with a typed parent.
 */
public class MarkushTreeNode extends MoleculeTreeNode {

    private static final long serialVersionUID = 1L;

    /** The border of the nodes of a selected R-group. */
    public static final Color SELECTED_BORDER_COLOR = new Color(0, 102, 204);

    public MarkushTreeNode(int rGroupId, Molecule molecule) {
        this.rGroupId = rGroupId;
        setMolecule(molecule);
        updateNode();
    }

    /** The model's name of a bridge ("R1-R2"), shown in place of its id; null for the others. */
    String bridgeName;

    @Override
    public void updateNode() {
        super.updateNode();
        if (bridgeName != null) {
            nodeCaption = bridgeName + nodeCaption.substring(nodeCaption.indexOf(' '));
        }
    }

    @Override
    public MarkushTreeNode getParent() {
        return (MarkushTreeNode) super.getParent();
    }
}
