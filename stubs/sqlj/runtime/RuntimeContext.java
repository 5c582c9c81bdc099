package sqlj.runtime;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for Oracle's in-database SQLJ runtime, whose default connection is the session that
 * called the Java stored procedure. Here each thread gets one connection to the database of the
 * settings (system properties) jcart.db.url, jcart.db.user and jcart.db.password: MariaDB with
 * sql_mode=ORACLE, where sequences, DUAL and SYSDATE run as the cartridge writes them. On first
 * connection it adds the one Oracle view that the entries read, nls_session_parameters.
 */
public class RuntimeContext {

    private static final RuntimeContext runtime = new RuntimeContext();

    private final ThreadLocal<Connection> connections = new ThreadLocal<Connection>();

    private RuntimeContext() {
    }

    public static RuntimeContext getRuntime() {
        return runtime;
    }

    public Connection getDefaultConnection() throws SQLException {
        Connection con = connections.get();
        if (con == null || con.isClosed()) {
            String url = System.getProperty("jcart.db.url");
            if (url == null) {
                throw new SQLException("No default connection: the setting jcart.db.url is not given");
            }
            con = DriverManager.getConnection(url, System.getProperty("jcart.db.user"),
                    System.getProperty("jcart.db.password"));
            Statement st = con.createStatement();
            try {
                st.executeUpdate("CREATE OR REPLACE VIEW nls_session_parameters AS"
                        + " SELECT 'NLS_NUMERIC_CHARACTERS' AS parameter, '.,' AS value FROM dual");
            } finally {
                st.close();
            }
            connections.set(con);
        }
        return con;
    }
}
