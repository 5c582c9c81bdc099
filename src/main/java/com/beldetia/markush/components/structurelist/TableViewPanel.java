/*
 * Puts a TableView in a scroll pane and, only for an editable model, adds a toolbar above it whose
 * buttons call the table's row, column, extraction and export actions. "LINKING_SUPPORT_PROPERTY"
 * and "IMPORT_DATA_PROPERTY" changes from the table are re-fired from this panel with the same
 * name and values, and selection listeners are passed through to the table. A table model listener
 * keeps the export button enabled only while the model has rows. The extractor button stays
 * disabled until setExtractorAction supplies a listener.
 */
package com.beldetia.markush.components.structurelist;

import beldetia.common.swing.io.output.FileSaver;
import beldetia.marvin.view.MDocStorage;

import com.beldetia.icons.Icons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.io.FileUtils;

/**
 * Table view for an editable list of molecules. Wraps {@link TableView} into {@link JScrollPane} and adds
 * toolbar that contains the following actions:
 * <ul>
 * <li>Add new row</li>
 * <li>Remove selected row</li>
 * <li>Create new column</li>
 * <li>Extract structures (optional)</li>
 * <li>Export structures</li>
 * </ul>
 *
 */
public class TableViewPanel extends JPanel {

    static final Logger LOGGER = Logger.getLogger(TableViewPanel.class.getName());

    /**
     * Used as both minimum and maximum size, so toolbar buttons keep this size instead of
     * stretching in the toolbar's layout.
     */
    private static final Dimension TOOLBAR_BUTTON_SIZE = new Dimension(28, 28);

    final TableView tableView;

    private final JToolBar toolBar = new JToolBar();

    private final JButton rowInsertButton = new JButton();
    private final JButton rowDeleteButton = new JButton();
    private final JButton columnInsertButton = new JButton();
    private final JButton extractorButton = new JButton();
    private final JButton exportButton = new JButton();

    /**
     * Re-fires the event with this panel as source, so listeners on the panel need not hold a
     * reference to the table.
     */
    private final PropertyChangeListener propertyChangeForwarder = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    };

    public TableViewPanel(DataModel dataModel) {
        this.tableView = new TableView(dataModel);
        // Only these two property names are forwarded; other property changes of the table are not
        // seen on the panel.
        tableView.addPropertyChangeListener("LINKING_SUPPORT_PROPERTY", propertyChangeForwarder);
        tableView.addPropertyChangeListener("IMPORT_DATA_PROPERTY", propertyChangeForwarder);

        // Initialize
        JScrollPane scrollPane = new JScrollPane(tableView);
        scrollPane.setBorder(null);

        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);

        // Must come after the table is created, because createToolbar reads tableView and its
        // model.
        createToolbar();
    }

    protected void createToolbar() {
        toolBar.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setPreferredSize(new Dimension(170, 36));

        initToolbarButton(rowInsertButton, "tables/table_row_insert16.png", "Add new row");
        initToolbarButton(rowDeleteButton, "tables/table_row_delete16.png", "Remove selected row");
        initToolbarButton(columnInsertButton, "tables/table_column_insert16.png", "Create new column...");
        initToolbarButton(extractorButton, "chemcurator/extract_structures16.png",
                "Extract structures from the document...");
        initToolbarButton(exportButton, "common/saveas16.png", "Export structures...");

        // Stays disabled until setExtractorAction gives it a listener.
        extractorButton.setEnabled(false);
        // Initial state only; afterwards the model listener below keeps it current.
        exportButton.setEnabled(!isEmpty());

        toolBar.add(rowInsertButton);
        toolBar.add(rowDeleteButton);
        toolBar.addSeparator();
        toolBar.add(columnInsertButton);
        toolBar.addSeparator();
        toolBar.add(extractorButton);
        toolBar.add(exportButton);

        tableView.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // Every model change, including row inserts and deletes, checks emptiness again.
                exportButton.setEnabled(!isEmpty());
            }
        });

        rowInsertButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                tableView.insertRow();
            }
        });

        rowDeleteButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                tableView.deleteSelectedRows();
            }
        });

        columnInsertButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                NewColumnDialog dialog = new NewColumnDialog(tableView);
                dialog.setLocationRelativeTo(TableViewPanel.this);
                dialog.setVisible(true);
            }
        });

        exportButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                exportStructures();
            }
        });

        // The toolbar and its listeners are built in every case but added to the panel only for an
        // editable model, so a read-only panel shows just the table.
        if (tableView.getModel().isEditable()) {
            add(toolBar, BorderLayout.NORTH);
        }
    }

    private boolean isEmpty() {
        return tableView.getModel().size() == 0;
    }

    private void exportStructures() {
        FileSaver fileSaver = new FileSaver(true);
        fileSaver.setFormat("mrv");
        // The target file is structures.mrv in the user's home directory, which
        // FileUtils.getUserDirectory takes from the user.home system property.
        File destination = new File(FileUtils.getUserDirectory(), "structures.mrv");

        try {
            DataModel model = tableView.getModel();
            fileSaver.saveStorage(model.getExportStorageHandler(), destination, this, null);
        } catch (IOException e) {
            // Both failure kinds are only logged at SEVERE; nothing is shown to the user and the
            // method returns normally.
            LOGGER.log(Level.SEVERE, "Failed to export molecules.", e);
        } catch (MDocStorage.RecordUnavailableException e) {
            LOGGER.log(Level.SEVERE, "Failed to export molecules.", e);
        }
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        // Delegated to the table, so events arrive with the TableView, not this panel, as their
        // source.
        tableView.addListSelectionListener(listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        tableView.removeListSelectionListener(listener);
    }

    private void initToolbarButton(JButton button, String icon, String toolTip) {
        // Fixed maximum and minimum size together keep every toolbar button square at 28 by 28.
        button.setMaximumSize(TOOLBAR_BUTTON_SIZE);
        button.setMinimumSize(TOOLBAR_BUTTON_SIZE);
        button.setFocusable(false);
        button.setIcon(com.beldetia.icons.Icons.getIcon(icon));
        button.setToolTipText(toolTip);
    }

    /**
     * Adds an action listener to the extractor button and enables the button.
     *
     * @param extractorAction instance of the ActionListener
     */
    public void setExtractorAction(ActionListener extractorAction) {
        // Each call adds another listener without removing earlier ones, so after two calls a
        // click runs both actions.
        extractorButton.addActionListener(extractorAction);
        extractorButton.setEnabled(true);
    }
}
