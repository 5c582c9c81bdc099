package beldetia.jchem.connection;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Messages of the connection steps, shown over the owner: errors, the question whether to
 * create a new environment and the notice that it was created.
 */
public class UpdateMessageReporter {

    private final Component owner;

    public UpdateMessageReporter(Component owner) {
        this.owner = owner;
    }

    public void showErrorMessage(Throwable error) {
        String message = error.getMessage() != null ? error.getMessage() : error.toString();
        JOptionPane.showMessageDialog(owner, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /** Asks whether to create the property table; true for Yes. */
    public boolean getNewEnvironmentConfirmation(String propertyTable) {
        int answer = JOptionPane.showConfirmDialog(owner,
                "The property table " + propertyTable + " does not exist.\n"
                + "Create a new environment?", "New environment", JOptionPane.YES_NO_OPTION);
        return answer == JOptionPane.YES_OPTION;
    }

    public void showNewEnvironmentCreatedMessage(String propertyTable) {
        JOptionPane.showMessageDialog(owner, "The property table " + propertyTable + " was created.",
                "New environment", JOptionPane.INFORMATION_MESSAGE);
    }
}
