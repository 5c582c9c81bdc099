/*
 * Links the connection dialog to the models that do the work, and passes the final outcome to one
 * outside observer. Dialog actions and the Enter key start a connection, an exit or a driver
 * change through ConnectionModel, which reports back to the dialog. The dialog then fires property
 * changes: ConnectedToNew launches CreateNewEnvironmentModel and ConnectedToExisting launches
 * UpdateProcessModel, both reporting to the dialog. A finished update or creation, or an exit, is
 * forwarded to the outside observer as the ConnectionHandler or as null.
 */
package beldetia.jchem.connection;

import beldetia.jchem.gui.ConnectionDialog;
import beldetia.util.ConnectionHandler;
import beldetia.util.ConnectionParameters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionPresenter extends Observable 
                                    implements KeyListener, ActionListener, PropertyChangeListener {

    private static final Log log = LogFactory.getLog(ConnectionPresenter.class);
    
    private final ConnectionModel cmodel;
    private final ConnectionDialog view;
    
    public ConnectionPresenter(JFrame owner, ConnectionParameters conp, boolean start) {
        if (log.isTraceEnabled()) {
            log.trace("ConnectionPresenter - constructor");
            log.trace("Event thread: "+SwingUtilities.isEventDispatchThread());
        }
        this.cmodel = new ConnectionModel(owner);
        String cancelLabel = start ? "Exit" : "Cancel";
        this.view = new ConnectionDialog(owner, conp, cancelLabel);
    }

    /**
     * Must run before the dialog is used: it registers the caller's observer and the dialog as
     * model observer, attaches this presenter to the dialog, and shows the dialog only after all
     * listeners are in place.
     */
    public void setUp(Observer observer) {
        addObserver(observer);
        cmodel.addObserver(view);
        view.setUp();
        view.addKeyListener(this);
        view.addActionListener(this);
        view.addPropertyChangeListener(this);
        view.setVisible(true);
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            if (log.isTraceEnabled()) {
                log.trace("ConnectionPresenter.keyPressed() : ENTER");
                log.trace("Event thread: "+SwingUtilities.isEventDispatchThread());
            }
            connect();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
        if (log.isTraceEnabled()) log.trace("ConnectionPresenter.actionPerformed() : "+e);
        String command = e.getActionCommand();
        if (command.equals("Connect")) {
            connect();
        } else if (command.equals("Exit")) {
            exit();
        } else if (command.equals("DatabaseNameChange")) {
            connDriverChanged();
        }
    }

    /**
     * Puts the dialog into its waiting state and copies every form field into a new
     * ConnectionHandler for the model, which throws if an earlier attempt is still running.
     */
    private void connect() {
        view.startWaiting();
        ConnectionHandler conh = new ConnectionHandler();
        conh.setDriverName(view.getDatabaseName());
        conh.setDriver(view.getDriver());
        conh.setUrl(view.getURL());
        conh.setLoginName(view.getLogin());
        conh.setPassword(view.getPassword());
        conh.setRememberPassword(view.getRememberPassword());
        conh.setPropertyTable(view.getPropertyTable());
        cmodel.connect(conh);
    }
    
    /**
     * Hides the dialog before the model notifies its observers with EXIT.
     */
    private void exit() {
        log.trace("----> ConnectionPresenter.exit()");
        view.setVisible(false);
        cmodel.exit();
    }

    
    private void connDriverChanged() {
        cmodel.connDriverChanged(view.getDriverIndex(), view.getDriverCount());
    }
    
    
    
    /**
     * Events from any source other than the dialog are ignored.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (log.isTraceEnabled()) log.trace("ConnectionPresenter.propertyChange() : "+evt.getPropertyName()+" "+evt.getNewValue());
        if (evt.getSource() == view) {
            String name = evt.getPropertyName();
            // The cast runs before the name is checked, so every property the dialog fires, Exited
            // included, must carry a ConnectionHandler or null.
            ConnectionHandler conh = (ConnectionHandler)evt.getNewValue();
            if (name.equals("ConnectedToNew")) {
                assert conh != null;
                processNewEnvironment(conh);
            } else if (name.equals("ConnectedToExisting")) {
                assert conh != null;
                processUpdate(conh);
            } else if (name.equals("UpdateProcessed") || name.equals("NewEnvironmentCreated")) {
                assert conh != null;
                setChanged();
                notifyObservers(conh);
            } else if (name.equals("Exited")) {
                setChanged();
                // An exit reaches the outside observer as null, while success delivers the
                // connected handler, so a null check tells the two apart.
                notifyObservers(null);
            }
        }
    }

    /**
     * A fresh model is made for each request, with the dialog as its observer so the dialog sees
     * the outcome and can fire the next property change.
     */
    private void processNewEnvironment(ConnectionHandler conh) {
        CreateNewEnvironmentModel emodel = new CreateNewEnvironmentModel(view.getOwner(), conh);
        emodel.addObserver(view);
        emodel.process();
    }

    
    private void processUpdate(ConnectionHandler conh) {
        UpdateProcessModel umodel = new UpdateProcessModel(view.getOwner(), conh);
        umodel.addObserver(view);
        umodel.process();
    }

    

}//class
