package beldetia.clustering.gui;

import beldetia.marvin.beans.MViewPane;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

/**
 * The tree table of a cluster hierarchy: the first column draws the tree ({@link
 * MTreeTableCellRenderer}, whose editor expands and collapses), then the columns of
 * {@link MTreeTableModel}. Rows are tall enough for a structure; dragging a row's bottom border
 * resizes it (the editors give no component while the resize cursor shows).
 */
public class MTreeTable extends JTable {

    private static final long serialVersionUID = 1L;
    private static final int ROW_HEIGHT = 100;
    /** How near to a row's bottom border the resize cursor shows. */
    private static final int BORDER = 3;

    private MTreeModel treeModel;
    private MTreeTableCellRenderer tree;
    private int resizedRow = -1;
    private int resizeStart;
    private int resizeHeight;

    public MTreeTable(MTreeModel model) {
        treeModel = model;
        tree = new MTreeTableCellRenderer(model, this);
        setModel(new MTreeTableModel(tree));
        setRowHeight(ROW_HEIGHT);
        setDefaultRenderer(MTreeTableCellRenderer.class, tree);
        setDefaultEditor(MTreeTableCellRenderer.class, new MTreeTableCellEditor(tree));
        setDefaultRenderer(MViewPane.class, new MViewPaneCellRenderer());
        setDefaultEditor(MViewPane.class, new MViewPaneCellEditor());
        setDefaultRenderer(MChartPanel.class, MChartPanel.getMChartPanelCellRenderer());
        setDefaultEditor(MChartPanel.class, new MChartPanelCellEditor());
        getColumnModel().getColumn(0).setPreferredWidth(150);
        getColumnModel().getColumn(2).setPreferredWidth(ROW_HEIGHT);
        // an expand or collapse ends the edit of the tree cell, so the rows repaint from the model
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                stopEditing();
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                stopEditing();
            }
        });
        MouseAdapter resizer = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(borderRow(e.getY()) >= 0 ? Cursor.S_RESIZE_CURSOR
                        : Cursor.DEFAULT_CURSOR));
            }

            @Override
            public void mousePressed(MouseEvent e) {
                resizedRow = borderRow(e.getY());
                resizeStart = e.getY();
                resizeHeight = resizedRow < 0 ? 0 : getRowHeight(resizedRow);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (resizedRow >= 0) {
                    setRowHeight(resizedRow, Math.max(20, resizeHeight + e.getY() - resizeStart));
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                resizedRow = -1;
            }
        };
        addMouseListener(resizer);
        addMouseMotionListener(resizer);
    }

    /** The row whose bottom border is at y, or -1. */
    private int borderRow(int y) {
        int row = rowAtPoint(new java.awt.Point(0, y + BORDER));
        if (row < 0) {
            row = getRowCount() - 1;
        }
        for (int r = Math.max(0, row - 1); r <= row && r >= 0; r++) {
            java.awt.Rectangle cell = getCellRect(r, 0, true);
            if (Math.abs(cell.y + cell.height - y) <= BORDER) {
                return r;
            }
        }
        return -1;
    }

    private void stopEditing() {
        if (isEditing()) {
            removeEditor();
        }
    }

    public void sortByProperty(String propertyKey) {
        treeModel.sortByProperty(propertyKey);
        reorder();
    }

    public void sortBySize() {
        treeModel.sortBySize();
        reorder();
    }

    /** Lets the tree read the new order of the children, keeping what was expanded. */
    private void reorder() {
        stopEditing();
        TreePath rootPath = new TreePath(treeModel.getRoot());
        List<TreePath> expanded = new ArrayList<TreePath>();
        for (Enumeration<TreePath> en = tree.getExpandedDescendants(rootPath); en != null && en.hasMoreElements(); ) {
            expanded.add(en.nextElement());
        }
        tree.setModel(null);
        tree.setModel(treeModel);
        for (TreePath p : expanded) {
            tree.expandPath(p);
        }
        tree.expandPath(rootPath);
        ((MTreeTableModel) getModel()).fireTableDataChanged();
    }

    public void destroyTreeTable() {
        stopEditing();
        treeModel.destroyTree();
        ((MTreeTableModel) getModel()).destroyModel();
        setModel(new javax.swing.table.DefaultTableModel());
    }
}
