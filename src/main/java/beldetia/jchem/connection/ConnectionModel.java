/*
 * Runs a database connection attempt off the event thread and reports the outcome to observers as
 * ConnectionResult values. connect starts a Connector worker with this model as its listener; when
 * the worker reaches DONE, propertyChange turns its result or failure into a ConnectionResult,
 * notifies observers and clears the worker so that the next connect may start.
 */
package beldetia.jchem.connection;

import beldetia.util.ConnectionHandler;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionModel extends Observable implements PropertyChangeListener{

    private static final Log log = LogFactory.getLog(ConnectionModel.class);
    private volatile Connector connector = null;
    private final UpdateMessageReporter messageReporter;
    
    public ConnectionModel(Component owner) {
        this.messageReporter = new UpdateMessageReporter(owner);
    }

    
    /**
     * Sends CLEAR_ERRORS first, then the driver kind; with count 3, index 2 or -1 gives
     * SET_NEW_DRIVER and index 0 or 1 gives SET_DRIVER. setChanged is repeated because Observable
     * clears the changed flag after each notification.
     */
    void connDriverChanged(int index, int count) {
        setChanged();
        notifyObservers(ConnectionResult.CLEAR_ERRORS);
        setChanged();
        if (index == count-1 || index == -1) {
            notifyObservers(ConnectionResult.SET_NEW_DRIVER);
        } else {
            notifyObservers(ConnectionResult.SET_DRIVER);
        }
    }

    void connect(ConnectionHandler conh) {
        if (connector != null) throw new IllegalStateException("Cannot connect: previous connection is in progress!");
        if (log.isDebugEnabled()) log.debug("Connecting to database:\n"+conh);
        connector = new Connector(conh);
        connector.addPropertyChangeListener(this);
        connector.execute();
    }
    
    void exit() {
        if (log.isTraceEnabled()) {
            log.trace("------> ConnectionModel.exit()");
            log.trace("Event thread: "+SwingUtilities.isEventDispatchThread());
        }
        assert connector == null;
        
        setChanged();
        notifyObservers(ConnectionResult.EXIT);
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
        if (log.isTraceEnabled()) log.trace("ConnectionModel.propertyChange() : "+evt.getPropertyName()+" "+evt.getNewValue());
        String name = evt.getPropertyName();
        if (name.equals("state")) {
            SwingWorker.StateValue value = (SwingWorker.StateValue)evt.getNewValue();
            if (value.equals(SwingWorker.StateValue.DONE)) {
                ConnectionResult result = null;
                try {
                    // A failure thrown by the worker arrives wrapped in ExecutionException; its
                    // cause is shown and observers get DISCONNECTED. An SQLException comes back
                    // instead as a SHOW_ERROR result.
                    result = connector.get();
                } catch (ExecutionException e) {
                    messageReporter.showErrorMessage(e.getCause());
                    result = ConnectionResult.DISCONNECTED;
                } catch (InterruptedException e) {  //should not happen
                    log.trace("Database connection interrupted.");
                    result = ConnectionResult.DISCONNECTED;
                }
                setChanged();
                notifyObservers(result);
                // Cleared only after observers have run, so a connect issued from an observer
                // during this notification is still rejected.
                connector = null;
            }
        }
    }

    
    
}//class ConnectionModel
