/*
 * Opens the database connection in a background worker and checks whether the connected database
 * already has a property table.
 */
package beldetia.jchem.connection;

import beldetia.jchem.db.DatabaseProperties;
import beldetia.util.ConnectionHandler;

import java.sql.SQLException;

import javax.swing.SwingWorker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Connector extends SwingWorker<ConnectionResult, Void> {

    private static final Log log = LogFactory.getLog(Connector.class);
    private final ConnectionHandler conh;

    public Connector(ConnectionHandler conh) {
        log.trace("------------> Connector - constructor");
        this.conh = conh;
    }

    ConnectionHandler getConnectionHandler() {
        return conh;
    }
    
    @Override
    public ConnectionResult doInBackground() throws Exception {
        try {
            conh.connectToDatabase();
            // An existing property table yields CONNECTED_EXISTING and a missing one
            // CONNECTED_NEW; both carry the open handler.
            return DatabaseProperties.propertyTableExists(conh) ?
                new ConnectionResult(ConnectionUpdate.CONNECTED_EXISTING, conh) :
                new ConnectionResult(ConnectionUpdate.CONNECTED_NEW, conh);
        } catch (SQLException e) {
            // SQL failures come back as a SHOW_ERROR result rather than being thrown. Other
            // exceptions also close the handler but propagate, and reach get() wrapped in
            // ExecutionException.
            close();
            return new ConnectionResult(ConnectionUpdate.SHOW_ERROR, e);
        } catch (Exception e) {
            close();
            throw e;
        }
    }

    private void close() {
        try {
            conh.close();
        } catch(SQLException e) {
            log.error("Could not close connection.", e);
        }
    }
    
    
    
}
