/*
 * Creates the property table in a background worker and returns NEW_ENVIRONMENT_CREATED with the
 * handler on success.
 */
package beldetia.jchem.connection;

import beldetia.jchem.db.DatabaseProperties;
import beldetia.util.ConnectionHandler;

import java.sql.SQLException;

import javax.swing.SwingWorker;

public class NewEnvironmentCreator extends SwingWorker<ConnectionResult, Void> {

    private final ConnectionHandler conh;
    
    public NewEnvironmentCreator(ConnectionHandler conh) {
        this.conh = conh;
    }
    
    @Override
    protected ConnectionResult doInBackground() throws Exception {
        try {
            DatabaseProperties.createPropertyTable(conh);
            return new ConnectionResult(ConnectionUpdate.NEW_ENVIRONMENT_CREATED, conh);
        } catch (SQLException e) {
            // The connection is closed before the SQLException propagates; get then throws it
            // wrapped in ExecutionException.
            conh.close();
            throw e;
        }
        
    }

}
