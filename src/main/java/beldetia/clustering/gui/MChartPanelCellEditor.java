package beldetia.clustering.gui;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for chart cells; returns no editor component
 * while the table shows the row resize cursor.
 */
public class MChartPanelCellEditor extends AbstractCellEditor implements TableCellEditor {

    public Component getTableCellEditorComponent(JTable table, Object value,
                    boolean isSelected, int row, int col) {
        // No editor while the table shows the row-resize cursor, so dragging a row border does not
        // start editing.
        if (table.getCursor() == Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR)) {
            return null;
        }
        return (MChartPanel) value;
    }

    public Object getCellEditorValue() {
        // Nothing is edited, so the value is always null.
        return null;
    }
}
