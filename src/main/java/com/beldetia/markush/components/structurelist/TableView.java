/*
 * Shows a list of molecules as a Swing table, one per row, drawing every Molecule cell through one
 * shared renderer and editing it through a custom editor. Selection changes on the selection model
 * are re-sent to this table's own listener list with the table as source. Imports and
 * reference-linking requests go out as property change events named "IMPORT_DATA_PROPERTY" and
 * "LINKING_SUPPORT_PROPERTY" for an enclosing component to pick up. Whether the model is editable,
 * checked once in the constructor, decides whether drag-and-drop transfer and the row and header
 * popup menus are attached, and all row, column and reference changes are delegated to the
 * DataModel.
 */
package com.beldetia.markush.components.structurelist;

import beldetia.marvin.beans.MViewRenderer;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.beldetia.icons.Icons;
import com.beldetia.markush.components.MolPrinterFactory;
import com.beldetia.markush.datatransfer.FragmentTransferHandler;
import com.beldetia.markush.datatransfer.StructureHolder;
import com.beldetia.markush.docviewer.ReferenceLinkingClient;
import com.beldetia.markush.util.DialogHandler;
import com.beldetia.markush.util.DocumentReferenceUtils;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The table itself: {@link JTable} with custom read-only or editable cell renderer and editor.
 * Supports fragment import, export and in-document references.
 *
 */
class TableView extends JTable implements StructureHolder, ReferenceLinkingClient {

    /**
     * Pixel height given to every row in the constructor.
     */
    private static final int ROW_HEIGHT = 120;

    /**
     * Listeners for this table's own selection notifications, kept apart from the selection
     * model's listeners; duplicates are kept and would be called once per registration.
     */
    private final List<ListSelectionListener> listeners = new ArrayList<ListSelectionListener>();

    /**
     * A single shared adapter instance, so setEditable can remove it from both the table and its
     * header before adding it again, leaving it registered at most once on each.
     */
    private final MouseAdapter mouseAdapter = new MouseAdapterImpl();

    /**
     * One renderer instance serves every Molecule cell; its display options are refreshed before
     * each paint.
     */
    private final MViewRenderer mViewRenderer;

    protected TableView(DataModel dataModel) {
        super(dataModel);

        mViewRenderer = new MViewRenderer();

        setRowHeight(ROW_HEIGHT);
        setFillsViewportHeight(true);
        // setEditable reads getModel(), so it has to run after super(dataModel) has installed the
        // model.
        setEditable();

        // Column reordering stays off because the header popup uses the view column index from
        // columnAtPoint directly as the model column index; moved columns would make rename and
        // delete hit the wrong column.
        getTableHeader().setReorderingAllowed(false);

        // common renderer, not editable
        mViewRenderer.setEditable(0);
        // The renderer's own popup menus are disabled; the row and header popups come from
        // MouseAdapterImpl instead.
        mViewRenderer.setPopupMenusEnabled(false);


        // Registered by class, so they apply to every column whose model reports Molecule as its
        // column class.
        setDefaultRenderer(Molecule.class, mViewRenderer);
        setDefaultEditor(Molecule.class, new TableCellEditorImpl());

        // delegate events
        getSelectionModel().addListSelectionListener(new ListSelectionListenerImpl());
    }

    @Override
    public void paint(Graphics g) {
        // The common display options are read again on every paint, so changes made to the shared
        // options show on the next repaint without registering a new renderer.
        mViewRenderer.setDispopts(MolPrinterFactory.getCommonOptions().getDispopts());
        super.paint(g);
    }

    @Override
    public void importData(Collection<Molecule> structures) {
        int count = getModel().bulkImport(structures);
        // Old value is the number of structures offered and new value the count returned by
        // bulkImport; PropertyChangeSupport drops events whose old and new values are equal, so
        // listeners hear of it only when the two numbers differ.
        firePropertyChange("IMPORT_DATA_PROPERTY", structures.size(), count);
    }

    /**
     * Collects and returns the references of all selected rows.
     *
     * @return the references of all selected rows.
     */
    @Override
    public Collection<String> getSelectionReferences() {
        int[] selectedRows = getSelectedRows();

        List<String> result = new ArrayList<String>();
        for (int rowIndex : selectedRows) {
            Molecule mol = getModel().getMolecule(rowIndex);

            String reference = DocumentReferenceUtils.getReferenceProperty(mol);
            // Rows whose molecule has no reference property are skipped, so the result can be
            // shorter than the selection or empty.
            if (reference != null) {
                result.add(reference);
            }
        }

        return result;
    }

    public void insertRow() {
        getModel().insertRow(new Molecule());
    }

    public void deleteSelectedRows() {
        int[] selectedRows = super.getSelectedRows();
        DataModel model = getModel();
        // Removes from the highest selected index down, because getSelectedRows is ascending and
        // each removal shifts later rows up; for selection {1, 3}, removing 3 then 1 is correct,
        // while removing 1 first would turn old row 3 into row 2.
        for (int i = selectedRows.length - 1; 0 <= i; i--) {
            model.removeMolecule(selectedRows[i]);
        }
    }

    /**
     * Listener for selection events.
     *
     */
    class ListSelectionListenerImpl implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // A new event with the table as source and the same index range and adjusting flag, so
            // listeners see the TableView rather than the selection model.
            ListSelectionEvent event =
                    new ListSelectionEvent(TableView.this, e.getFirstIndex(), e.getLastIndex(), e.getValueIsAdjusting());
            fireListSelectionEvent(event);
        }
    }

    @Override
    public DataModel getModel() {
        // The cast holds as long as the model is the DataModel given to the constructor; any other
        // model set later would make this throw ClassCastException.
        return (DataModel) super.getModel();
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        listeners.add(listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        listeners.remove(listener);
    }

    public void fireListSelectionEvent(ListSelectionEvent e) {
        // Listeners run synchronously in the order they were added; adding or removing one from
        // inside valueChanged would make the ArrayList iterator throw
        // ConcurrentModificationException.
        for (ListSelectionListener l : listeners) {
            l.valueChanged(e);
        }
    }

    /**
     * Shows the row or the header pop up menu when a mouse press or release
     * is the platform's pop up trigger.
     *
     */
    private class MouseAdapterImpl extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            doPopUp(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            doPopUp(e);
        }

        private void doPopUp(MouseEvent e) {
            // Both press and release call this, because which of the two is the popup trigger
            // differs between platforms.
            if (e.isPopupTrigger()) {
                if (e.getSource() instanceof TableView) {
                    // The popup is built before the row check; its constructor takes the row under
                    // the point itself.
                    RowContextPopup rowContextPopup = new RowContextPopup(e);

                    int rowAtPoint = rowAtPoint(e.getPoint());
                    // Because the table fills the viewport height, a click below the last row
                    // lands on the table and gives -1; no popup is shown then.
                    if (rowAtPoint < 0) {
                        return;
                    }

                    // A right-click on an unselected row first makes it the only selection, so
                    // "Delete selected row(s)" acts on that row, while a click inside an existing
                    // multi-row selection keeps the whole selection.
                    if (!ArrayUtils.contains(getSelectedRows(), rowAtPoint)) {
                        TableView.this.selectionModel.clearSelection();
                        TableView.this.selectionModel.addSelectionInterval(rowAtPoint, rowAtPoint);
                    }

                    TableView source = (TableView) e.getSource();
                    rowContextPopup.show(source, e.getX(), e.getY());
                } else if (e.getSource() instanceof JTableHeader) {
                    // The header popup is shown for every column, including the special ones where
                    // both items are disabled.
                    TableHeaderPopup tableHeaderPopup = new TableHeaderPopup(e);

                    JTableHeader source = (JTableHeader) e.getSource();
                    tableHeaderPopup.show(source, e.getX(), e.getY());
                }
            }
        }
    }

    private class TableHeaderPopup extends JPopupMenu {

        JMenuItem renameColumn;
        JMenuItem removeColumn;

        TableHeaderPopup(MouseEvent mouseEvent) {
            renameColumn = new JMenuItem("Rename column...");
            removeColumn = new JMenuItem("Remove column");
            // View column under the click, captured when the menu opens and used as the model
            // column index by both actions; -1 when the click is outside any column.
            final int columnIndex = getTableHeader().columnAtPoint(mouseEvent.getPoint());

            add(renameColumn);
            add(removeColumn);

            // Columns listed in DataModel.SPECIAL_INDICES can be neither renamed nor removed.
            if (ArrayUtils.contains(DataModel.SPECIAL_INDICES, columnIndex)) {
                renameColumn.setEnabled(false);
                removeColumn.setEnabled(false);
            }

            removeColumn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    DataModel model = getModel();
                    boolean safeDelete = true;

                    // Scans every row of the column: a column holding only null cells is deleted
                    // without asking, and a single non-null cell makes it ask for confirmation
                    // first.
                    for (int i = 0; i < model.getSize(); i++) {
                        if (model.getValueAt(i, columnIndex) != null) {
                            safeDelete = false;
                            break;
                        }
                    }

                    if (safeDelete) {
                        model.deleteColumn(columnIndex);
                    } else {
                        String realName = model.getRealName(columnIndex);
                        String msg = "This action will delete column \"" + realName + "\" "
                                + "and all of its data. Are you sure?";
                        // searchDialogParent gives the enclosing TableViewPanel as the dialog
                        // parent, or null when the table is not inside one.
                        int response = DialogHandler.showConfirmDialog(
                                searchDialogParent(), msg, "Delete column",
                                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        if (response == JOptionPane.YES_OPTION) {
                            model.deleteColumn(columnIndex);
                        }
                    }
                }
            });

            renameColumn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    String oldName = getModel().getRealName(columnIndex);

                    String newName = (String) JOptionPane.showInputDialog(
                            searchDialogParent(),
                            "New column name:",
                            "Rename column",
                            JOptionPane.PLAIN_MESSAGE,
                            null, null, oldName);

                    // Null means the input dialog was cancelled, and nothing is changed.
                    if (newName != null) {
                        // The model is renamed by name, and the header value of the already built
                        // TableColumn is set and repainted here as well.
                        getModel().renameColumn(oldName, newName);
                        getColumnModel().getColumn(columnIndex).setHeaderValue(newName);
                        getTableHeader().repaint();
                    }
                }
            });
        }
    }

    private class RowContextPopup extends JPopupMenu {

        JMenuItem editMol;
        JMenuItem removeRow;
        JMenuItem addReference;

        RowContextPopup(MouseEvent mouseEvent) {
            // Row under the click, captured once; -1 disables the reference item.
            final int index = rowAtPoint(mouseEvent.getPoint());

            editMol = new JMenuItem("Edit structure...", Icons.getIcon("marvin/sketch_mode16.png"));
            removeRow = new JMenuItem("Delete selected row(s)", Icons.getIcon("common/remove16.png"));
            addReference = new JMenuItem("Add reference to document...");

            if (index < 0) {
                addReference.setEnabled(false);
            }

            add(editMol);
            add(removeRow);
            addSeparator();
            add(addReference);

            editMol.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Edits column 0 of the clicked row; the INTERNAL_EDIT_EVENT object is passed
                    // by editCellAt to the editor's isCellEditable as the triggering event.
                    editCellAt(rowAtPoint(mouseEvent.getPoint()), 0, TableCellEditorImpl.INTERNAL_EDIT_EVENT);
                }
            });

            removeRow.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    deleteSelectedRows();
                }
            });

            addReference.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Makes the clicked row the only selection, because linkReference and
                    // getTargetStructure work on getSelectedRow.
                    TableView.this.selectionModel.clearSelection();
                    TableView.this.selectionModel.setSelectionInterval(index, index);

                    // Old value null never equals the table, so the event is always delivered; the
                    // table itself is the new value, so the receiver can call linkReference on it.
                    TableView.this.firePropertyChange("LINKING_SUPPORT_PROPERTY", null, TableView.this);
                }
            });
        }
    }

    private void setEditable() {
        // Listeners and the transfer handler are removed first, so a read-only model ends with no
        // transfer handler and no popups, and repeated calls never register the adapter twice.
        getTableHeader().removeMouseListener(mouseAdapter);
        removeMouseListener(mouseAdapter);
        setTransferHandler(null);

        if (getModel().isEditable()) {
            setTransferHandler(new FragmentTransferHandler());

            getTableHeader().addMouseListener(mouseAdapter);
            addMouseListener(mouseAdapter);
        }
    }

    public Container searchDialogParent() {
        // Walks up the parent chain to the nearest TableViewPanel; returns null when there is
        // none.
        for (Container parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof TableViewPanel) {
                return parent;
            }
        }

        return null;
    }

    @Override
    public Molecule getTargetStructure() {
        // getSelectedRow gives the lowest selected row index, or -1 when nothing is selected.
        int selectedRow = getSelectedRow();
        // Works on a clone that keeps its document, so removing colors below changes only the
        // returned copy and not the molecule stored in the row.
        Molecule targetMolecule = getModel().getMolecule(selectedRow).cloneMoleculeWithDocument();
        MDocument document = targetMolecule.getDocument();
        if (document != null) {
            document.removeColorsFromMolecules();
        }
        return targetMolecule;
    }

    @Override
    public void linkReference(String ref) {
        // Ignored when no row is selected or the reference is null or empty; otherwise linked to
        // the lowest selected row.
        if ((getSelectedRow() != -1) && StringUtils.isNotEmpty(ref)) {
            getModel().linkReference(getSelectedRow(), ref);
        }
    }

    @Override
    public String getContextKey() {
        return getModel().getContextKey();
    }
}
