/*
 * Edits the structure cells of a table through the shared EditorFrame instead of inside the cell.
 * When editing starts, it keeps a clone of the original molecule, registers itself as a listener
 * on the frame and returns a disabled rendered picture for the cell. The frame's stop and cancel
 * events are passed on to the table as stop or cancel. The table then receives the frame's edited
 * molecule when the frame reports a save action, and the original clone otherwise. Editing starts
 * on a double left click or on the INTERNAL_EDIT_EVENT marker.
 */
package com.beldetia.markush.components.structurelist;

import beldetia.marvin.beans.MViewPane;
import beldetia.marvin.beans.MViewRenderer;
import beldetia.struc.Molecule;

import com.beldetia.markush.components.editors.EditorFrame;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor for the <code>TableView</code>.
 */
class TableCellEditorImpl extends AbstractCellEditor implements TableCellEditor, CellEditorListener {

    /**
     * A marker object compared by identity in isCellEditable. Passing it starts editing without a
     * mouse event.
     */
    static final EventObject INTERNAL_EDIT_EVENT = new EventObject(new Object());

    EditorFrame editorFrame;

    MViewRenderer renderer;

    /**
     * A clone taken at the start of each edit, returned when the frame did not save.
     */
    private Molecule origMol;

    public TableCellEditorImpl() {
        this.editorFrame = EditorFrame.getInstance();
        this.renderer = new MViewRenderer();
    }

    @Override
    public Molecule getCellEditorValue() {
        EditorFrame instance = EditorFrame.getInstance();
        // Without a save action the original clone is returned, so closing or cancelling the frame
        // leaves the cell's structure as it was.
        if (!instance.isOnSaveAction()) {
            instance.getEditedMolecule();
            return origMol;
        }
        return instance.getEditedMolecule();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        Molecule molecule = (Molecule) value;
        origMol = molecule.clone();
        editorFrame.addEditorListener(this);
        editorFrame.editTableCell(molecule);

        MViewPane component = (MViewPane) renderer
                .getTableCellRendererComponent(table, value, isSelected,
                        false, row, column);
        // The picture is disabled so the cell only displays the structure while the frame does the
        // editing.
        component.setEnabled(false);
        return component;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        if (e==INTERNAL_EDIT_EVENT){
            return true;
        }
        if (e instanceof MouseEvent) {
            MouseEvent event = (MouseEvent) e;
            if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount()==2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        // stopCellEditing fires editingStopped to the table, which then reads getCellEditorValue
        // to store the result.
        super.stopCellEditing();
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        // The table is told to drop the edit without reading a value.
        super.fireEditingCanceled();
    }

}
