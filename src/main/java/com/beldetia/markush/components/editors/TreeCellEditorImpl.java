/*
 * Turns a double left click on an editable Markush tree into an edit session in the shared editor
 * frame. Swing first asks isCellEditable, which schedules a repaint and accepts the event. It then
 * calls getTreeCellEditorComponent, which opens either the scaffold or the selected R-group in the
 * frame, registers this object as an editor listener of the frame, and returns the ordinary
 * renderer component so the cell looks unchanged. When the frame reports that editing stopped or
 * was cancelled, the event is passed on to this editor's own listeners, which then read the edited
 * molecule through getCellEditorValue.
 */
package com.beldetia.markush.components.editors;

import beldetia.struc.Molecule;

import com.beldetia.markush.util.RgMoleculeUtils;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;

/**
 * Tree cell editor. Double click opens the selected scaffold or R-group in the editor.
 */
class TreeCellEditorImpl extends AbstractCellEditor implements TreeCellEditor, CellEditorListener {

    EditorFrame editorFrame = EditorFrame.getInstance();
    MarkushTreeCellRenderer renderer = new MarkushTreeCellRenderer();
    MarkushTree markushTree;

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
            boolean expanded, boolean leaf, int row) {

        markushTree = (MarkushTree) tree;
        // The node comes from the tree's selection, not from the value argument. With no selection
        // nothing is opened, but the listener is still registered below.
        MarkushTreeNode editedNode = markushTree.getLastSelectedNode();

        if (editedNode != null) {
            int rGroupId = editedNode.getRGroupId();
            // The scaffold is recognised by its reserved R-group id; any other id opens that
            // R-group of the same fragment model.
            if (rGroupId == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
                editorFrame.editScaffold(markushTree.fragmentModel);
            } else {
                editorFrame.editRGroup(markushTree.fragmentModel, rGroupId);
            }
        }

        editorFrame.addEditorListener(this);
        return renderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, false);
    }

    @Override
    public Molecule getCellEditorValue() {
        // The frame's current molecule is cloned before it is handed to the tree.
        return editorFrame.getEditedMolecule().clone();
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            MouseEvent event = (MouseEvent) e;
            // The source is cast without a check, so only a MarkushTree may deliver mouse events
            // here.
            MarkushTree mTree = (MarkushTree) e.getSource();

            // All three conditions are needed: a single click, a right click or a read-only tree
            // all leave editing off.
            if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() == 2 && mTree.isEditable()) {
                repaintComponent(mTree);
                return true;
            }
        }
        return false;
    }

    private static void repaintComponent(final Component component) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                component.repaint();
            }
        });
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        super.fireEditingStopped();
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        super.fireEditingCanceled();
    }

}
