package beldetia.clustering.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * jtree that is turned into a table cell due to functionality.
 */
public class MTreeTableCellRenderer extends JTree implements TableCellRenderer {
    /** Last table/tree row asked to renderer */
    protected int visibleRow;

    /** Last table/tree edited row */
    protected int editedRow;

    /** The table containing this tree */
    protected JTable table;

    public MTreeTableCellRenderer(TreeModel model, JTable table) {
        super(model);
        // The root is shown and expanded at start; a model with no root is left collapsed.
        setRootVisible(true);
        if (model.getRoot() != null) {
            expandPath(new TreePath(model.getRoot()));
        }
        setCellRenderer(new DefaultTreeCellRenderer() {
            {
                setLeafIcon(null);
                setOpenIcon(null);
                setClosedIcon(null);
            }            
        });
        // A single click toggles a node.
        setToggleClickCount(1);
        this.table = table;
    }

    /** Cleanup finalization. */
    protected void finalize() throws Throwable {
        super.finalize();
        table = null;
    }

    /** Set right boundaries for the renderer.
        Create illusion that tree has no top indentation. */
    public void setBounds(int x, int y, int width, int height) {
        // The tree always spans the full table height from y = 0. Each cell shows a slice of it,
        // selected by the shift in paint.
        super.setBounds(x, 0, width, table.getHeight());
    }

    /** Shift the location of the tree to make right line visible. */
    public void paint(Graphics g) {
        // For example, row 2 at height 20 gives visibleRow 3, so the tree is drawn 60 px higher.
        int yOffset = -visibleRow * getRowHeight();

        g.translate(0, yOffset);
        super.paint(g);
    }

    /** Remembers the rendered row so paint() can
        shift the location of the tree.*/
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        setRowHeight(table.getRowHeight(row));
        // Stored one past the table row; paint uses it to choose the slice.
        visibleRow = row + 1;

        return this;
    }

    /** Set the current editing row. */
    public void setEditedRow(int row) {
        editedRow = row;
    }

    /** Calculate automatic Y offset. */
    private int yCoordTranslate() {
        // Subtracts the heights of the rows above, adds editedRow times the edited row's height,
        // then adds one row height. With uniform 20 px rows and editedRow 2 this gives -40 + 40 +
        // 20 = 20.
        int translate = 0;

        setRowHeight(table.getRowHeight(editedRow));

        // Calculate offset to display tree right to the row
        for(int i = 0; i < editedRow; i++)
            translate -= table.getRowHeight(i);
        translate += table.getRowHeight(editedRow) * editedRow;
        translate += getRowHeight();

        return translate;
    }

    /** Translate the event to the current visible location. */
    protected void processMouseEvent(MouseEvent e) {
        // Shifts the click before JTree handles it, so it lands on the tree row under the edited
        // cell.
        e.translatePoint(0, yCoordTranslate());
        super.processMouseEvent(e);
    }
}
