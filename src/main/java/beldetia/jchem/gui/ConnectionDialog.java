/*
 * The caller builds the dialog, calls setUp to copy the stored ConnectionParameters into the
 * fields, and attaches listeners; update then receives ConnectionResult objects from observed
 * models. Results edit fields, show errors, or end the wait begun by startWaiting. For a finished
 * connection, update saves the entered settings into conp and hides the dialog before telling
 * listeners. conp is read in setUp and on driver changes, and written only in finish. The private
 * listeners field keeps this dialog's outcome events apart from the JDialog's own bound
 * properties.
 */
package beldetia.jchem.gui;

import beldetia.jchem.connection.ConnectionResult;
import beldetia.util.ConnectionHandler;
import beldetia.util.ConnectionParameters;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal dialog of the database connection: driver, driver class, URL, login, password and
 * property table, with Connect and a cancel button (command "Exit" whatever its label). It
 * observes the connection models and tells its own property change listeners the outcome:
 * "ConnectedToExisting", "ConnectedToNew", "UpdateProcessed", "NewEnvironmentCreated" (each with
 * the connection handler) and "Exited" (with null).
 */
public class ConnectionDialog extends JDialog implements Observer {

    private static final long serialVersionUID = 1L;
    /**
     * Label of the extra last combo item, at index getDriverCount of conp, which stands for a
     * driver class typed by hand.
     */
    private static final String NEW_DRIVER = "new driver";

    private final ConnectionParameters conp;
    /**
     * Not final and assigned after super, so it is still null while the JDialog constructor runs;
     * the listener overrides test for that.
     */
    private PropertyChangeSupport listeners;
    private JComboBox<String> driverCombo;
    private JTextField driverField;
    private JTextField urlField;
    private JTextField loginField;
    private JPasswordField passwordField;
    private JCheckBox rememberBox;
    private JTextField propTableField;
    private JLabel errorLabel;
    private JButton connectButton;
    private JButton cancelButton;

    public ConnectionDialog(JFrame owner, ConnectionParameters conp, String cancelLabel) {
        super(owner, "Connect to database", true);
        this.conp = conp;
        this.listeners = new PropertyChangeSupport(this);
        init(cancelLabel);
    }

    private void init(String cancelLabel) {
        driverCombo = new JComboBox<String>();
        for (int i = 0; i < conp.getDriverCount(); i++) {
            driverCombo.addItem(conp.getDriverName(i));
        }
        driverCombo.addItem(NEW_DRIVER);
        // An action listener recognizes driver changes by this command.
        driverCombo.setActionCommand("DatabaseNameChange");
        driverField = new JTextField(30);
        urlField = new JTextField(30);
        loginField = new JTextField(30);
        passwordField = new JPasswordField(30);
        rememberBox = new JCheckBox("Remember password");
        propTableField = new JTextField(30);
        errorLabel = new JLabel(" ");
        errorLabel.setForeground(Color.RED);
        connectButton = new JButton("Connect");
        connectButton.setActionCommand("Connect");
        cancelButton = new JButton(cancelLabel);
        cancelButton.setActionCommand("Exit");

        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(2, 4, 2, 4);
        gc.fill = GridBagConstraints.HORIZONTAL;
        // Labels and fields pair by position, one grid row each; the empty label leaves the
        // checkbox row unlabeled.
        String[] labels = {"Driver:", "Driver class:", "URL:", "Login:", "Password:", "",
            "Property table:"};
        JComponent[] fields = {driverCombo, driverField, urlField, loginField, passwordField,
            rememberBox, propTableField};
        for (int i = 0; i < labels.length; i++) {
            gc.gridy = i;
            gc.gridx = 0;
            gc.weightx = 0;
            p.add(new JLabel(labels[i]), gc);
            gc.gridx = 1;
            gc.weightx = 1;
            p.add(fields[i], gc);
        }
        // The error label and the buttons take the two rows below the fields, spanning both
        // columns; gridwidth stays 2 for the button row.
        gc.gridy = labels.length;
        gc.gridx = 0;
        gc.gridwidth = 2;
        p.add(errorLabel, gc);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(connectButton);
        buttons.add(cancelButton);
        gc.gridy++;
        p.add(buttons, gc);
        setContentPane(p);
        // Closing the window is routed through the cancel button, so the same Exit action reaches
        // the action listeners as a click would.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelButton.doClick();
            }
        });
    }

    /** Fills the fields from the connection parameters and lays the dialog out. */
    public void setUp() {
        int index = conp.getDriverIndex();
        // The combo holds the known drivers plus the new-driver item, so a stored index at or past
        // that count selects the new-driver item: with 3 drivers, index 5 selects item 3.
        driverCombo.setSelectedIndex(Math.min(index, conp.getDriverCount()));
        driverField.setText(conp.getDriver());
        // Only a hand-typed driver class can be edited.
        driverField.setEditable(index >= conp.getDriverCount());
        urlField.setText(conp.getURL());
        loginField.setText(conp.getLogin());
        passwordField.setText(conp.getPassword());
        rememberBox.setSelected(conp.getRememberPassword());
        propTableField.setText(conp.getPropertyTable());
        // pack sizes the window to the filled fields before it is centered on the owner.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /** The last error is cleared, Connect is disabled and the cursor waits until the attempt ends. */
    public void startWaiting() {
        errorLabel.setText(" ");
        connectButton.setEnabled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    private void stopWaiting() {
        connectButton.setEnabled(true);
        setCursor(Cursor.getDefaultCursor());
    }

    public String getDatabaseName() {
        // Item text, which for the extra item is the new-driver label rather than a database name.
        return (String)driverCombo.getSelectedItem();
    }

    public String getDriver() {
        return driverField.getText().trim();
    }

    public String getURL() {
        return urlField.getText().trim();
    }

    public String getLogin() {
        return loginField.getText().trim();
    }

    public String getPassword() {
        // Not trimmed, unlike the text fields, so leading or trailing spaces stay part of the
        // password.
        return new String(passwordField.getPassword());
    }

    public boolean getRememberPassword() {
        return rememberBox.isSelected();
    }

    public String getPropertyTable() {
        return propTableField.getText().trim();
    }

    public int getDriverIndex() {
        return driverCombo.getSelectedIndex();
    }

    public int getDriverCount() {
        return driverCombo.getItemCount();
    }

    /** The listener hears the driver combo, Connect and the cancel button. */
    public void addActionListener(ActionListener l) {
        // One listener gets the DatabaseNameChange, Connect and Exit commands and must tell them
        // apart by action command.
        driverCombo.addActionListener(l);
        connectButton.addActionListener(l);
        cancelButton.addActionListener(l);
    }

    /** Key listeners hear the typing in the text fields (Enter connects). */
    @Override
    public synchronized void addKeyListener(KeyListener l) {
        // The JDialog constructor may call this override before listeners is assigned; the
        // listener then goes to the window itself.
        if (listeners == null) { // during construction
            super.addKeyListener(l);
            return;
        }
        // Covers the combo, the fields, the checkbox and the Connect button, but not the cancel
        // button.
        JComponent[] fields = {driverCombo, driverField, urlField, loginField, passwordField,
            rememberBox, propTableField, connectButton};
        for (JComponent f : fields) {
            f.addKeyListener(l);
        }
    }

    /**
     * After construction the listener hears only the five outcomes of this dialog, not the
     * component's own bound properties.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (listeners == null) { // during construction
            super.addPropertyChangeListener(l);
        } else {
            listeners.addPropertyChangeListener(l);
        }
    }

    public void update(Observable o, Object arg) {
        ConnectionResult result = (ConnectionResult)arg;
        ConnectionHandler conh = result.getConnectionHandler();
        switch (result.getUpdate()) {
            case CLEAR_ERRORS:
                errorLabel.setText(" ");
                break;
            case SET_DRIVER:
                // Fills in the class and URL template of the driver just selected in the combo;
                // the class field is locked because the driver is known.
                int i = driverCombo.getSelectedIndex();
                driverField.setText(conp.getDriverClass(i));
                driverField.setEditable(false);
                urlField.setText(conp.getUrlTemplate(i));
                break;
            case SET_NEW_DRIVER:
                driverField.setText("");
                driverField.setEditable(true);
                break;
            case SHOW_ERROR:
                Exception e = result.getError();
                // Falls back to toString when the exception has no message, so the label is never
                // given null text.
                errorLabel.setText(e.getMessage() != null ? e.getMessage() : e.toString());
                stopWaiting();
                // Repacks because a long message can widen the dialog.
                pack();
                break;
            case RESET_PROPTABLE:
                // Reloads the property table from conp, dropping what was typed.
                propTableField.setText(conp.getPropertyTable());
                stopWaiting();
                break;
            case DISCONNECTED:
                stopWaiting();
                break;
            case CONNECTED_EXISTING:
                // A connection alone neither closes the dialog nor saves settings; only
                // UPDATE_PROCESSED and NEW_ENVIRONMENT_CREATED call finish.
                listeners.firePropertyChange("ConnectedToExisting", null, conh);
                break;
            case CONNECTED_NEW:
                listeners.firePropertyChange("ConnectedToNew", null, conh);
                break;
            case UPDATE_PROCESSED:
                // finish runs first, so listeners see conp updated and the dialog hidden.
                finish(conh);
                listeners.firePropertyChange("UpdateProcessed", null, conh);
                break;
            case NEW_ENVIRONMENT_CREATED:
                finish(conh);
                listeners.firePropertyChange("NewEnvironmentCreated", null, conh);
                break;
            case EXIT:
                // Exit only fires the event; the dialog is not hidden here.
                listeners.firePropertyChange("Exited", null, null);
                break;
        }
    }

    /** A connection is made: the settings are kept for next time and the dialog closes. */
    private void finish(ConnectionHandler conh) {
        stopWaiting();
        // The combo index is saved as is; setUp maps an index past the known drivers back to the
        // new-driver item.
        conp.setDriverIndex(driverCombo.getSelectedIndex());
        // Driver, URL, login and property table come from the handler rather than from the fields.
        conp.setDriver(conh.getDriver());
        conp.setURL(conh.getUrl());
        conp.setLogin(conh.getLoginName());
        conp.setRememberPassword(conh.getRememberPassword());
        // The password comes from the field and is stored only when the handler says to remember
        // it; otherwise an empty string replaces any saved one.
        conp.setPassword(conh.getRememberPassword() ? getPassword() : "");
        conp.setPropertyTable(conh.getPropertyTable());
        // Hiding a modal dialog returns control to the code that showed it.
        setVisible(false);
    }
}
