/*
 * Kinds of notification passed from the connection models to the dialog inside ConnectionResult.
 */
package beldetia.jchem.connection;

public enum ConnectionUpdate {
    CLEAR_ERRORS, SET_NEW_DRIVER, SET_DRIVER, SHOW_ERROR, RESET_PROPTABLE,
    CONNECTED_EXISTING, CONNECTED_NEW, UPDATE_PROCESSED, NEW_ENVIRONMENT_CREATED, DISCONNECTED, EXIT
}
