package beldetia.jchem.cartridge.servlets;

import beldetia.jchem.cartridge.tunnel.TableOpInfo;
import beldetia.jchem.cartridge.util.JccConfig;
import beldetia.util.ConnectionHandler;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives the cartridge server's operations their connections to the database that the server's
 * configuration names: the settings {@code jcart.db.url}, {@code jcart.db.user},
 * {@code jcart.db.password} and {@code jcart.db.driver} of the configuration file, else the
 * system properties of the same names. Each connection is new, with auto-commit off, and its
 * property table is the request's.
 */
public class JccConnectionManager {

    private static final Logger logger = Logger.getLogger(JccConnectionManager.class.getName());

    /** Setting that turns on the session SQL trace of the operations (Oracle only). */
    public static final String SQL_TRACE_KEY = "sql.trace";

    private static final JccConnectionManager INSTANCE = new JccConnectionManager();

    private JccConnectionManager() {
    }

    public static JccConnectionManager getInstance() {
        return INSTANCE;
    }

    private static String setting(String key) throws IOException {
        String value = JccConfig.getInstance().getProperty(key);
        return value != null ? value : System.getProperty(key);
    }

    /**
     * A new connection for the request.
     * @param info the table operation (its property table is used)
     */
    public ConnectionHandler getConnectionHandler(TableOpInfo info) throws Exception {
        ConnectionHandler ch = new ConnectionHandler();
        String driver = setting("jcart.db.driver");
        ch.setDriver(driver != null ? driver : "org.mariadb.jdbc.Driver");
        ch.setUrl(setting("jcart.db.url"));
        ch.setLoginName(setting("jcart.db.user"));
        ch.setPassword(setting("jcart.db.password"));
        if (info.getJcpropTableName() != null) {
            ch.setPropertyTable(info.getJcpropTableName());
        }
        ch.connect();
        ch.getConnection().setAutoCommit(false);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Connected for " + info.getSessionInfo());
        }
        return ch;
    }

    /** Closes the connection of the handler. */
    public void close(ConnectionHandler ch) throws SQLException {
        if (ch != null) {
            ch.close();
        }
    }

    /**
     * Turns the session SQL trace on or off, when the configuration asks for it (off by
     * default).
     */
    public static void setSqlTrace(Connection conn, boolean on) throws SQLException {
        boolean enabled;
        try {
            enabled = JccConfig.getInstance().getBoolean(SQL_TRACE_KEY, false);
        } catch (IOException e) {
            throw new SQLException(e);
        }
        if (enabled) {
            Statement st = conn.createStatement();
            try {
                st.execute("ALTER SESSION SET SQL_TRACE = " + (on ? "TRUE" : "FALSE"));
            } finally {
                st.close();
            }
        }
    }
}
