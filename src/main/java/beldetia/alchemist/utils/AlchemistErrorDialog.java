package beldetia.alchemist.utils;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows an error of a program to the user: the message and the cause's text.
 */
public final class AlchemistErrorDialog {

    private AlchemistErrorDialog() {
    }

    /** Shows the error dialog on the event dispatch thread (from any thread). */
    public static void showError(final Component parent, final String message, final Throwable cause) {
        final String text = cause == null || cause.getMessage() == null ? message : message + "\n" + cause.getMessage();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(parent, text, "Error", JOptionPane.ERROR_MESSAGE);
            }
        });
    }
}
