/*
 * Pairs a ConnectionUpdate kind with an optional argument sent to observers. The shared constants
 * cover the kinds that need no argument. The typed getters return the argument only for kinds that
 * carry that type and null for all others, so callers need not cast it themselves.
 */
package beldetia.jchem.connection;

import beldetia.util.ConnectionHandler;

public class ConnectionResult {
    
    public static final ConnectionResult RESET_PROPTABLE = new ConnectionResult(ConnectionUpdate.RESET_PROPTABLE);
    public static final ConnectionResult CLEAR_ERRORS = new ConnectionResult(ConnectionUpdate.CLEAR_ERRORS);
    public static final ConnectionResult SET_NEW_DRIVER = new ConnectionResult(ConnectionUpdate.SET_NEW_DRIVER);
    public static final ConnectionResult SET_DRIVER = new ConnectionResult(ConnectionUpdate.SET_DRIVER);
    public static final ConnectionResult DISCONNECTED = new ConnectionResult(ConnectionUpdate.DISCONNECTED);
    public static final ConnectionResult EXIT = new ConnectionResult(ConnectionUpdate.EXIT);

    private final ConnectionUpdate update;
    private final Object argument;

    public ConnectionResult(ConnectionUpdate update) {
        this(update, null);
    }
    public ConnectionResult(ConnectionUpdate update, Object argument) {
        this.update = update;
        this.argument = argument;
    }

    public ConnectionUpdate getUpdate() {
        return update;
    }
    
    /**
     * Returns the handler for CONNECTED_EXISTING, CONNECTED_NEW, UPDATE_PROCESSED and
     * NEW_ENVIRONMENT_CREATED; a SHOW_ERROR result, for example, gives null here.
     */
    public ConnectionHandler getConnectionHandler() {
        return (update == ConnectionUpdate.CONNECTED_EXISTING 
                || update == ConnectionUpdate.CONNECTED_NEW 
                || update == ConnectionUpdate.UPDATE_PROCESSED 
                || update == ConnectionUpdate.NEW_ENVIRONMENT_CREATED) ? (ConnectionHandler)argument : null;
    }
    
    /**
     * Only SHOW_ERROR carries an exception; every other kind yields null.
     */
    public Exception getError() {
        return update == ConnectionUpdate.SHOW_ERROR ? (Exception)argument : null;
    }
    
    @Override public String toString() {
        return update+" - "+argument;
    }
}
