package beldetia.clustering.gui;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * The cell editor for a jtree cell in the treetable panel,
 * where the jtree is turned into table cells.
 */
public class MTreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {
    /** The tree to editing */
    protected MTreeTableCellRenderer renderer;

    /** Creates an editor. */
    public MTreeTableCellEditor(MTreeTableCellRenderer cellRenderer) {
        renderer = cellRenderer;
    }

    /** Prepare the editor. */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col)
    {
        // No editor while the row-resize cursor is shown, so resizing does not start editing.
        if (table.getCursor() == Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR)) {
            return null;
        }
        // The edited row is recorded before the renderer is returned, because the renderer
        // translates mouse events relative to that row.
        table.repaint();
        renderer.setEditedRow(row);
        return renderer;
    }

    /** Empty method implementation */
    public Object getCellEditorValue() {return null;}
}
