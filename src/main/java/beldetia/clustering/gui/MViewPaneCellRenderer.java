/*
 * Renders a cell by returning the MViewPane stored as the cell value, not by configuring and
 * returning this renderer as many renderers do.
 */
package beldetia.clustering.gui;

import beldetia.marvin.beans.MViewPane;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * <p>
 * Title: MViewPaneCellRenderer
 * </p>
 * <p>
 * Description: TableCellRenderer of MTreeTable
 * </p>
 */


public class MViewPaneCellRenderer extends MViewPane implements TableCellRenderer
{

	public MViewPaneCellRenderer()
	{
		super();
	}

	/**
	 * A null value gives a null component; any other non-MViewPane value throws
	 * ClassCastException.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{return (MViewPane)value;}

}
