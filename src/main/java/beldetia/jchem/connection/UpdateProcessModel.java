package beldetia.jchem.connection;

import beldetia.jchem.db.DatabaseProperties;
import beldetia.jchem.version.VersionInfo;
import beldetia.util.ConnectionHandler;

import java.awt.Component;
import java.sql.SQLException;
import java.util.Observable;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * The step after connecting to an existing environment: brings the version recorded in the
 * property table up to the current one, then reports UPDATE_PROCESSED with the handler. On an
 * SQL error it shows the error, closes the connection and reports DISCONNECTED.
 */
public class UpdateProcessModel extends Observable {

    private final ConnectionHandler conh;
    private final UpdateMessageReporter messageReporter;

    public UpdateProcessModel(Component owner, ConnectionHandler conh) {
        this.conh = conh;
        this.messageReporter = new UpdateMessageReporter(owner);
    }

    void process() {
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws SQLException {
                String version = DatabaseProperties.getProperty(conh,
                        DatabaseProperties.VERSION_PROPERTY);
                if (!VersionInfo.JCHEM_VERSION.equals(version)) {
                    DatabaseProperties.setProperty(conh, DatabaseProperties.VERSION_PROPERTY,
                            VersionInfo.JCHEM_VERSION);
                }
                return null;
            }

            @Override
            protected void done() {
                ConnectionResult result;
                try {
                    get();
                    result = new ConnectionResult(ConnectionUpdate.UPDATE_PROCESSED, conh);
                } catch (ExecutionException e) {
                    messageReporter.showErrorMessage(e.getCause());
                    try {
                        conh.close();
                    } catch (SQLException e1) {
                        // the error shown above is the one that counts
                    }
                    result = ConnectionResult.DISCONNECTED;
                } catch (InterruptedException e) {
                    result = ConnectionResult.DISCONNECTED;
                }
                setChanged();
                notifyObservers(result);
            }
        }.execute();
    }
}
