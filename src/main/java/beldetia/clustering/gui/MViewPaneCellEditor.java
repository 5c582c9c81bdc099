/*
 * Lets a table cell holding an MViewPane be edited by returning that pane itself as the editor
 * component, so the structure view can be used in place.
 */
package beldetia.clustering.gui;

import beldetia.marvin.beans.MViewPane;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * <p>
 * Title: MViewPaneCellEditor
 * </p>
 * <p>
 * Description: TableCellEditor of MTreeTable
 * </p>
 */


public class MViewPaneCellEditor extends AbstractCellEditor implements TableCellEditor
{

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col)
	{
		// No editor component is given while the table's cursor is the south-resize cursor;
		// otherwise the cell value must be an MViewPane or the cast throws.
		return (table.getCursor() == Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR) ? null : (MViewPane)value );
	}

	public Object getCellEditorValue()
	{
		return null;
	}

}
