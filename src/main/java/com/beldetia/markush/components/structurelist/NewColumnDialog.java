/*
 * Dialog that asks for a name and a type for a new column in a table view's DataModel. Each edit
 * of the name field runs ColumnNameVerifier against that model and enables Create only for a VALID
 * result. Otherwise the field gets the error color and the result as its tooltip. Create inserts
 * the column with the type parsed from the combo box and closes the dialog, while Cancel only
 * closes it.
 */
package com.beldetia.markush.components.structurelist;

import com.beldetia.icons.Icons;
import com.beldetia.markush.components.AbstractDialog;
import com.beldetia.markush.components.ComboBoxWithIconsRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NewColumnDialog extends AbstractDialog {

    private static final int LABEL_WIDTH = 100;
    private static final int TEXT_FIELD_COLUMNS = 20;
    /**
     * This array runs parallel to COLUMN_TYPE_ICON_NAMES, so type i is shown with icon i.
     */
    private static final String[] COLUMN_TYPES = { "String", "Integer", "Decimal", "Boolean" };
    private static final String[] COLUMN_TYPE_ICON_NAMES = {
        "fields/field_text16.png",
        "fields/field_integer16.png",
        "fields/field_float16.png",
        "fields/field_boolean16.png"
    };
    /**
     * Maps each type name to its icon for the combo box renderer. It is filled by pairing the two
     * arrays above by index.
     */
    private static final Map<String,ImageIcon> COLUMN_TYPE_ICONS = new HashMap<String,ImageIcon>();


    static {
        for (int i = 0; i < COLUMN_TYPES.length; i++) {
            COLUMN_TYPE_ICONS.put(COLUMN_TYPES[i], Icons.getIcon(COLUMN_TYPE_ICON_NAMES[i]));
        }
    }

    private final TableView tableView;

    private final JTextField nameInput = new JTextField("", TEXT_FIELD_COLUMNS);

    private final JComboBox columnType = new JComboBox(COLUMN_TYPES);

    NewColumnDialog(TableView tableView) {
        super("Create column", "Create", "Cancel");
        this.tableView = tableView;

        // Create starts disabled because the empty name has not been verified yet, and
        // verification runs only after the first edit.
        buttonOK.setEnabled(false);

        JPanel namePane = new JPanel();
        namePane.setLayout(new BoxLayout(namePane, BoxLayout.X_AXIS));
        JLabel label1 = new JLabel("Column name:");
        // The fixed label width lines up both input fields at the same horizontal position.
        label1.setPreferredSize(new Dimension(LABEL_WIDTH, -1));
        namePane.add(label1);
        namePane.add(createHorizontalGap());
        namePane.add(nameInput);

        JPanel typePane = new JPanel();
        typePane.setLayout(new BoxLayout(typePane, BoxLayout.X_AXIS));
        JLabel label2 = new JLabel("Column type:");
        label2.setPreferredSize(new Dimension(LABEL_WIDTH, -1));
        typePane.add(label2);
        typePane.add(createHorizontalGap());
        columnType.setRenderer(new ComboBoxWithIconsRenderer(COLUMN_TYPE_ICONS));
        typePane.add(columnType);

        JPanel inputPane = new JPanel();
        inputPane.setLayout(new BoxLayout(inputPane, BoxLayout.Y_AXIS));

        inputPane.add(namePane);
        // The empty panels act as spacers between the two rows.
        inputPane.add(new JPanel());
        inputPane.add(typePane);
        inputPane.add(new JPanel());

        contentPane.add(inputPane, BorderLayout.CENTER);
        pack();

        // Insert, remove and attribute changes all re-verify the whole text, so Create tracks the
        // latest input.
        nameInput.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                verify(nameInput);
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                verify(nameInput);
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
                verify(nameInput);
            }
        });
    }

    private void verify(JComponent component) {
        JTextField field = (JTextField)component;
        String text = field.getText();
        DataModel model = tableView.getModel();

        // use the ColumnNameVerifier to check validity of input column name
        ColumnNameVerifier.VerificationResult verificationResult = ColumnNameVerifier.verify(text, model);
        // A valid name restores the white background and enables Create.
        if (verificationResult == ColumnNameVerifier.VerificationResult.VALID){
            buttonOK.setEnabled(true);
            field.setBackground(Color.WHITE);
        } else {
            field.setBackground(errorColor);
            // The tooltip shows the verification result so the user can see why the name was
            // refused.
            field.setToolTipText(verificationResult.toString());
            buttonOK.setEnabled(false);
        }
    }

    @Override
    protected void onOK() {
        DataModel model = tableView.getModel();
        // The selected item is one of the COLUMN_TYPES strings, which ColumnType.fromString maps
        // to a column type.
        String value = (String)columnType.getSelectedItem();
        // Create is enabled only after the current text passed verification, so the name inserted
        // here is the one last checked.
        model.insertColumn(nameInput.getText(), ColumnType.fromString(value));
        dispose();
    }

    @Override
    protected void onCancel() {
        // Closing inserts nothing.
        dispose();
    }

}
