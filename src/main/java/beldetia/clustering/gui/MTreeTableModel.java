package beldetia.clustering.gui;

import beldetia.clustering.MBaseNode;
import beldetia.struc.Molecule;

import java.text.DecimalFormat;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;

/**
 * <p>
 * Title: MTreeTableModel
 * </p>
 * <p>
 * Description: Swing JTable model
 * </p>
 */

public class MTreeTableModel extends AbstractTableModel
{
	/**
	 * Three fixed columns (ID, Compounds, Structure) come first. After them, each range property
	 * adds a group of four columns: minimum, maximum, average and distribution.
	 */
	private static final int CONSTANT_COLUMNS_COUNT = 3;
	
	private static final int ID_COLUMN = 0;
	private static final int COMPOUND_COUNT_COLUMN = 1;
	private static final int VIEWER_COLUMN = 2;
	/**
	 * MIN..DST name a column's kind within a property group. They equal real column indices only
	 * for the first group.
	 */
	private static final int MIN_COLUMN = 3;
	private static final int MAX_COLUMN = 4;
	private static final int AVG_COLUMN = 5;
	private static final int DST_COLUMN = 6;
	
	public static final int DEFAULT_PRECISION = 2;
	
	private int precision = DEFAULT_PRECISION;
	private String[] columnNames = null;
	private Class[] columnClasses = null;
	private JTree tree;
	/**
	 * The formatter is static, so setPrecision on any model changes formatting for every instance
	 * and for format().
	 */
	private static DecimalFormat dformat = new DecimalFormat();
	
	static Class treeTableCellRendererClass;
	static Class stringClass;
	static Class viewPaneClass;
    static Class chartPanelClass;
	
	
	/**
	 * Constructor.
	 */
	MTreeTableModel(JTree treeView)
	{
		super();
		dformat.setMaximumFractionDigits(precision);
		MWrapNode root = (MWrapNode) treeView.getModel().getRoot();
		int numOfRangeProperties = root.numberOfProperties();
		
		// For example, two range properties give 3 + 2*4 = 11 columns.
		columnNames = new String[CONSTANT_COLUMNS_COUNT + numOfRangeProperties * 4];
		columnNames[ID_COLUMN] = "ID";
		columnNames[COMPOUND_COUNT_COLUMN] = "Compounds";

		columnNames[VIEWER_COLUMN] = "Structure"; 
			
		// setup names of range property columns
		for (int i = 0; i < numOfRangeProperties; i++)
		{
			int colIdx = getColumnIndex(i);
			String propKey = root.getPropertyKey(i);
			
			columnNames[colIdx] = propKey + " minimum";
			columnNames[colIdx+1] = propKey + " maximum";
			columnNames[colIdx+2] = propKey + " average";
			columnNames[colIdx+3] = propKey + " distribution";
		}

		columnClasses = new Class[CONSTANT_COLUMNS_COUNT + numOfRangeProperties * 4];
		// Classes are looaded by name once and then cached in static fields shared by all
		// instances.
		columnClasses[ID_COLUMN] = treeTableCellRendererClass == null ? (treeTableCellRendererClass = loadClass("beldetia.clustering.gui.MTreeTableCellRenderer")) : treeTableCellRendererClass;
		columnClasses[COMPOUND_COUNT_COLUMN] = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
		columnClasses[VIEWER_COLUMN] = viewPaneClass == null ? (viewPaneClass = loadClass("beldetia.marvin.beans.MViewPane")) : viewPaneClass;
		
		// setup class of range property columns
		for (int i = 0; i < numOfRangeProperties; i++)
		{
			int colIdx = getColumnIndex(i);
			
			columnClasses[colIdx] = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
			columnClasses[colIdx+1] = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
			columnClasses[colIdx+2] = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
			columnClasses[colIdx+3] = chartPanelClass == null ? (chartPanelClass = loadClass("beldetia.clustering.gui.MChartPanel")) : chartPanelClass;
		}
		
		
		tree = treeView;

		// The row count and the row-to-node mapping follow the tree's visible rows, so every
		// expand or collapse must refresh the whole table.
		tree.addTreeExpansionListener(new TreeExpansionListener()
		{
			public void treeExpanded(TreeExpansionEvent event)
			{
				fireTableDataChanged();
			}

			public void treeCollapsed(TreeExpansionEvent event)
			{
				fireTableDataChanged();
			}
		});
	}
	
	/**
	 * Get Column Count
	 */
	public int getColumnCount()
	{
		return columnNames.length;
	}
	/**
	 * Get Row Count
	 */
	public int getRowCount()
	{
		// Tree row 0 has no table row; getValueAt shifts by one to match.
		return tree.getRowCount() - 1;
	}
	/**
	 * Format a value with the current number of fraction digits
	 */
	public static String format(Object value)
	{
		try
		{
			return dformat.format(value);
		}
		catch (Exception e)
		{
			// Values DecimalFormat cannot format, such as non-numeric objects, fall back to
			// toString().
			return value == null ? "" : value.toString();
		}
	}
	/**
	 * Get number of fraction digits
	 */
	public int getPrecision()
	{
		return precision;
	}
	/**
	 * Set number of fraction digits
	 */
	public void setPrecision(int newPrecision)
	{
		precision = newPrecision;
		dformat.setMaximumFractionDigits(precision);
	}

	/**
	 * Get Value at specified table cell
	 */
	public Object getValueAt(int row, int col)
	{
		// Skip the tree row that has no table row.
		row++;
		MWrapNode tmpwrapnod = (MWrapNode)(tree.getPathForRow(row).getLastPathComponent());
		MBaseNode tmpnod = tmpwrapnod.getNode();
		Molecule tmpmol = tmpnod.getMolecule();
		// A node without a molecule leaves every cell of its row empty.
		if (tmpmol == null) return null;
		
		// A property index is only computed for range columns; for example, column 9 gives (9-3)/4
		// = 1, the second property.
		int propIdx = col > VIEWER_COLUMN ? getPropertyIndex(col) : -1;
		
		switch(getColumnIdentifier(col))
		{
		    case ID_COLUMN : {
                // Inner nodes show their numeric ID. Leaves show their "ID" property, or an empty
                // string if it is absent.
                String tmp = tmpnod.hasChildren() ? String.valueOf(tmpnod.getID()) : tmpnod.getProperty("ID");
                return tmp == null ? "" : tmp;
            }
		    case COMPOUND_COUNT_COLUMN : {
		    	return String.valueOf(tmpnod.getLeafNodeCount());
            }
		    case VIEWER_COLUMN : {
				return tmpwrapnod.getViewPane();
            }
		    case MIN_COLUMN : {
		    	try {
					// Leaves have no children, so they have no minimum. An
					// IllegalArgumentException from the lookup also gives an empty cell.
					return tmpwrapnod.getNumberOfChildren() != 0 ? format(tmpwrapnod.getPropertyMin(propIdx)) : "";
				} catch (IllegalArgumentException e)
				{
					return "";
				} 
            }
		    case MAX_COLUMN : {
		    	try {
					return tmpwrapnod.getNumberOfChildren() != 0 ? format(tmpwrapnod.getPropertyMax(propIdx)) : "";
				} catch (IllegalArgumentException e)
				{
					return "";
				}
            }
		    case AVG_COLUMN : {
		    	try {
					// For a leaf, the average column shows the leaf's own value of the range
					// property.
					return tmpwrapnod.getNumberOfChildren() != 0 ? 
							format(tmpwrapnod.getPropertyAverage(propIdx)) : format(tmpnod.getProperty(tmpnod.getGraph().getRangePropertyKey(propIdx)));
				} catch (IllegalArgumentException e)
				{
					return "";
				}
            }
		    case DST_COLUMN : {
		    	// A new chart panel is built on every call.
		    	return new MChartPanel(tmpwrapnod, propIdx);
        }
		    default: break;
		}
		
		return null;
	}
	/**
	 * Get RangeProperty index of column at <code>columnIndex</code>
	 * @param columnIndex the index of the column for which the property key would be returned
	 * @return the corresponding range property index
	 */
	private int getPropertyIndex(int columnIndex)
	{
		// For example, columns 3 to 6 give 0 and column 10 gives (10-3)/4 = 1.
		return (columnIndex - CONSTANT_COLUMNS_COUNT) / 4;
	}
	/**
	 * Get column index for first column of a specific range property. 
	 * @param propertyIndex the range property index
	 * @return the corresponding table column index
	 */
	private int getColumnIndex(int propertyIndex)
	{
		return CONSTANT_COLUMNS_COUNT + propertyIndex * 4;
	}
	/**
	 * Map a table column index to the kind of column it shows.
	 */
	private int getColumnIdentifier(int columnIndex)
	{
		switch (columnIndex)
		{
		    case ID_COLUMN:
			case COMPOUND_COUNT_COLUMN :
			case VIEWER_COLUMN :  break;
		    default:	{
		    	// Position within the four-column group; for example, column 10 gives (10-3)%4 =
		    	// 3, which is DST_COLUMN.
		    	int c = (columnIndex - CONSTANT_COLUMNS_COUNT) % 4;

		    	switch (c)
				{
				    case 0 : return MIN_COLUMN;
				    case 1 : return MAX_COLUMN;
				    case 2 : return AVG_COLUMN;
				    default: return DST_COLUMN;
				}
            }
        }
		
		// Fixed columns are their own identifier.
		return columnIndex;
	}
	
	/**
	 * Get Column Class at <code>columnIndex</code>.
	 * @return the <code>Class</code> of the object in the column at <code>columnIndex</code>.
	 */
	public Class getColumnClass(int columnIndex)
	{
		return columnClasses[columnIndex];
	}
	/**
	 * Get Column Name at <code>columnIndex</code>.
	 * @return the column name of its <code>columnIndex</code>.
	 */
	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
	}
	

	/**
	 * @return true if the specified cell is editable
	 */
	public boolean isCellEditable(int row, int column)
	{
		// Every String column is read-only. The ID, structure and distribution columns report as
		// editable.
		return getColumnClass(column) != (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
	}

	/**
	 * Destroy the model
	 */
	public void destroyModel()
	{
		// The model must not be queried after this, since row and value lookups go through the
		// tree.
		tree = null;
	}
	
   /**
    * For convenience
    */
   static Class loadClass(String className)
   {
       try
	   {
		   return Class.forName(className);
	   }
	   catch (ClassNotFoundException e)
	   {
		   // A missing class surfaces as an Error, which aborts model construction.
		   throw new NoClassDefFoundError(e.getMessage());
	   }
   }
   
}
