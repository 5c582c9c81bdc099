/*
 * Dialog that shows a column's current real name in a read-only field and takes a new name in the
 * checked field inherited from AbstractColumnDialog. On OK it renames the column in the DataModel
 * by its current real name, then sets and repaints the header so the table shows the new name at
 * once. Cancel only closes the dialog.
 */
package com.beldetia.markush.components.structurelist;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for renaming a column of the table.
 */
public class RenameColumnDialog extends AbstractColumnDialog {

    private final int columnIndex;
    private final JTextField oldNameInput = new JTextField("", TEXT_FIELD_COLUMNS);

    /**
     * Creates a RenameColumnDialog for the given column.
     * @param tableView table displaying the column
     * @param columnIndex index of the renamed column
     */
    public RenameColumnDialog(final TableView tableView, final int columnIndex) {
        super(tableView, "Rename column", "OK", "Cancel");
        this.columnIndex = columnIndex;
        // The old name is read once, for display only; onOK reads it again from the model when the
        // rename happens.
        final String oldColumnName = tableView.getModel().getRealName(columnIndex);
        final JPanel oldNamePane = new JPanel();
        oldNamePane.setLayout(new BoxLayout(oldNamePane, BoxLayout.X_AXIS));
        final JLabel label1 = new JLabel("Old name:");
        // The fixed preferred width of both labels makes the two text fields start at the same x
        // position; the -1 height leaves the height to the layout.
        label1.setPreferredSize(new Dimension(LABEL_WIDTH, -1));
        oldNamePane.add(label1);
        oldNamePane.add(createHorizontalGap());
        oldNameInput.setText(oldColumnName);
        oldNameInput.setEditable(false);
        // Read-only and unfocusable, so keyboard focus and typing go only to the new-name field.
        oldNameInput.setFocusable(false);
        oldNamePane.add(oldNameInput);
        final JPanel newNamePane = new JPanel();
        newNamePane.setLayout(new BoxLayout(newNamePane, BoxLayout.X_AXIS));
        final JLabel label2 = new JLabel("New name:");
        label2.setPreferredSize(new Dimension(LABEL_WIDTH, -1));
        newNamePane.add(label2);
        newNamePane.add(createHorizontalGap());
        newNamePane.add(newNameInput);

        final JPanel inputPane = new JPanel();
        inputPane.setLayout(new BoxLayout(inputPane, BoxLayout.Y_AXIS));
        inputPane.add(oldNamePane);
        // Empty panels act as vertical spacers between and below the two rows in the Y-axis box.
        inputPane.add(new JPanel());
        inputPane.add(newNamePane);
        inputPane.add(new JPanel());
        contentPane.add(inputPane, BorderLayout.CENTER);
        // pack runs after all rows are added so the dialog is sized to its final content.
        pack();
    }

    /**
     * Renames the column.
     */
    @Override
    protected void onOK() {
        final DataModel dataModel = tableView.getModel();
        // renameColumn is keyed by the column's current real name, which is looked up from
        // columnIndex at the moment of the rename.
        final String columnName = dataModel.getRealName(columnIndex);
        dataModel.renameColumn(columnName, newNameInput.getText());
        // update the column header directly
        tableView.getColumnModel().getColumn(columnIndex).setHeaderValue(newNameInput.getText());
        // Without repainting the header, the new header value would not show until something else
        // redraws it.
        tableView.getTableHeader().repaint();
        dispose();
    }

    /**
     * Closes the dialog without renaming the columns.
     */
    @Override
    protected void onCancel() {
        dispose();
    }

}
