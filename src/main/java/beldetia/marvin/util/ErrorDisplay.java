package beldetia.marvin.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Shows the warnings and errors of a module to the user, in a message box over the parent
 * component (printed to standard error when there is no display).
 */
public class ErrorDisplay {

    private final Component parent;

    /** @param parent the component the messages are shown over, or null */
    public ErrorDisplay(Component parent) {
        this.parent = parent;
    }

    /**
     * Shows a warning.
     *
     * @param message the text
     * @param title the title of the message box, or null for "Warning"
     */
    public void warning(String message, String title) {
        show(message, title != null ? title : "Warning", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Tells that the security manager (e.g. a browser's) refused what the module tried.
     *
     * @param e the refusal
     * @param title the title of the message box, or null for "Security error"
     */
    public void firewallError(SecurityException e, String title) {
        show("The operation is not allowed here:\n" + e.getMessage(),
            title != null ? title : "Security error", JOptionPane.ERROR_MESSAGE);
    }

    private void show(String message, String title, int type) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(title + ": " + message);
        } else {
            JOptionPane.showMessageDialog(parent, message, title, type);
        }
    }
}
