package beldetia.jchem.cartridge.dbsession;

import java.sql.Connection;
import java.sql.SQLException;

import sqlj.runtime.RuntimeContext;

/**
 * The session of a Java stored procedure: one per thread, on the default connection of the
 * database the procedure runs in.
 */
public class JavaStoredProcSession extends DbSessionBase {

    private static final ThreadLocal<JavaStoredProcSession> sessions = new ThreadLocal<JavaStoredProcSession>();

    private JavaStoredProcSession() {
    }

    public static JavaStoredProcSession instance() {
        JavaStoredProcSession session = sessions.get();
        if (session == null) {
            session = new JavaStoredProcSession();
            sessions.set(session);
        }
        return session;
    }

    /** The session of this thread, made if there is none. */
    public static JavaStoredProcSession getCurrent() {
        return instance();
    }

    public Connection getConnection() throws SQLException {
        return RuntimeContext.getRuntime().getDefaultConnection();
    }

    public boolean isOnServerSide() {
        return true;
    }
}
