/*
 * Base dialog for naming a table column: the OK button stays disabled until the text in
 * newNameInput passes ColumnNameVerifier against the table's current DataModel. Each edit to the
 * field's document calls verify again, which switches the button, the field background and the
 * tooltip together. Subclasses add their own layout and OK handling and read the name from
 * newNameInput.
 */
package com.beldetia.markush.components.structurelist;

import com.beldetia.markush.components.AbstractDialog;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

abstract class AbstractColumnDialog extends AbstractDialog {

    static final int TEXT_FIELD_COLUMNS = 20;
    static final int LABEL_WIDTH = 100;

    final TableView tableView;
    final JTextField newNameInput = new JTextField("", TEXT_FIELD_COLUMNS);

    AbstractColumnDialog(final TableView tableView, final String title, final String approveText, final String cancelText) {
        super(title, approveText, cancelText);
        this.tableView = tableView;
        // The field starts empty and has not been checked, so OK begins disabled; the first
        // document change is the earliest point where verify can enable it.
        buttonOK.setEnabled(false);

        // All three document callbacks call verify, so typing, deleting and attribute changes all
        // re-check the name against the model's current columns.
        newNameInput.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent event) {
                verify(newNameInput);
            }

            @Override
            public void removeUpdate(final DocumentEvent event) {
                verify(newNameInput);
            }

            @Override
            public void changedUpdate(final DocumentEvent event) {
                verify(newNameInput);
            }
        });
    }

    /**
     * @return {@code true} if the specified component contains a valid name, {@code false} otherwise
     */
    @SuppressWarnings("boxing")
    protected boolean verify(final JComponent component) {
        // Precondition: the component must be a JTextField, otherwise the cast throws
        // ClassCastException.
        final JTextField field = (JTextField) component;
        final String text = field.getText();
        final DataModel model = tableView.getModel();
        final ColumnNameVerifier.VerificationResult verificationResult = ColumnNameVerifier.verify(text, model);
        if (verificationResult == ColumnNameVerifier.VerificationResult.VALID) {
            buttonOK.setEnabled(true);
            field.setBackground(Color.WHITE);
            field.setToolTipText(null);
            return true;
        }
        // The tooltip shows the last failure text; a later valid name resets both the background
        // and the tooltip.
        field.setBackground(errorColor);
        // The tooltip text is the verification result's toString, so the user sees which rule the
        // name failed.
        field.setToolTipText(verificationResult.toString());
        buttonOK.setEnabled(false);
        return false;
    }

}
