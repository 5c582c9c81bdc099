/*
 * Sets up a new environment on an open connection once the user confirms, and reports the outcome
 * to observers. process asks for confirmation and then either starts a NewEnvironmentCreator
 * worker or closes the connection and sends RESET_PROPTABLE. When the worker reaches DONE,
 * propertyChange shows a success or error message, notifies observers and clears the worker so
 * that process can run again.
 */
package beldetia.jchem.connection;

import beldetia.util.ConnectionHandler;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.util.Observable;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CreateNewEnvironmentModel extends Observable implements PropertyChangeListener {

    private static final Log log = LogFactory.getLog(CreateNewEnvironmentModel.class);
    private volatile NewEnvironmentCreator creator = null;
    private final ConnectionHandler conh;
    private final UpdateMessageReporter messageReporter; 

    public CreateNewEnvironmentModel(Component owner, ConnectionHandler conh) {
        this.conh = conh;
        this.messageReporter = new UpdateMessageReporter(owner);
    }

    
    //No no-empty blocks warning 
    //The empty catch clause is intentional, the return value is not 
    //important, if this one cannot be closed.
    @SuppressWarnings({"EmptyCatchBlock", "UseSpecificCatch"})
    void process() {
        if (creator != null) throw new IllegalStateException("Cannot create new environment: previous process is in progress!");
        String propTableName = conh.getPropertyTable();
        // The confirmation prompt names the property table the handler is set to.
        if (messageReporter.getNewEnvironmentConfirmation(propTableName)) {
            creator = new NewEnvironmentCreator(conh);
            creator.addPropertyChangeListener(this);
            creator.execute();
        } else {
            //Clean up
            try {
                conh.close();
            } catch (SQLException e) {}
            setChanged();
            notifyObservers(ConnectionResult.RESET_PROPTABLE);
        }
    }

    
    
    public void propertyChange(PropertyChangeEvent evt) {
        if (log.isTraceEnabled()) log.trace("CreateNewEnvironmentModel.propertyChange() : "+evt.getPropertyName()+" "+evt.getNewValue());
        String name = evt.getPropertyName();
        if (name.equals("state")) {
            SwingWorker.StateValue value = (SwingWorker.StateValue)evt.getNewValue();
            if (value.equals(SwingWorker.StateValue.DONE)) {
                ConnectionResult result = null;
                try {
                    result = creator.get();
                    // The success message appears only when get returns normally, after the table
                    // was created.
                    messageReporter.showNewEnvironmentCreatedMessage(conh.getPropertyTable());
                } catch (ExecutionException e) {
                    // A creation failure shows its cause and sends RESET_PROPTABLE, the same
                    // result as declining the confirmation.
                    messageReporter.showErrorMessage(e.getCause());
                    result = ConnectionResult.RESET_PROPTABLE;
                } catch (InterruptedException e) {  //should not happen
                    log.trace("Database connection interrupted.");
                    result = ConnectionResult.DISCONNECTED;
                }
                setChanged();
                notifyObservers(result);
                // Cleared only after observers have run, so a process call made during this
                // notification still throws.
                creator = null;
            }
        }
    }

    

}
