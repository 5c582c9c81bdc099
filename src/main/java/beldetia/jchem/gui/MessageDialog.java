package beldetia.jchem.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Modal message boxes of the database tools.
 */
public class MessageDialog {

    private MessageDialog() {
    }

    /** Shows the message in a modal box over the parent and waits until it is closed. */
    public static void showMessage(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, "Message", JOptionPane.ERROR_MESSAGE);
    }
}
