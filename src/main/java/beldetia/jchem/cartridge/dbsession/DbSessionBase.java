/*
 * Handles statements over whatever connection a subclass supplies. prepareStatement keeps one
 * PreparedStatement per SQL text in a map, while prepareStatementNoCache gives the caller a
 * statement the session never keeps. close leaves kept statements open for reuse, and invalidate
 * closes one and drops it. The constructor makes each new session its thread's current one, and
 * the user and owner names come from the connection.
 */
package beldetia.jchem.cartridge.dbsession;

import beldetia.jchem.cartridge.tunnel.SessionInfo;
import beldetia.jchem.cartridge.tunnel.UserInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Statement cache per SQL text over the session's connection. The session created last on a
 * thread is that thread's current session.
 */
public abstract class DbSessionBase implements DbSession {

    /**
     * Each session built on a thread overwrites this, so the newest one is current.
     */
    private static final ThreadLocal<DbSession> current = new ThreadLocal<DbSession>();

    private final Map<String, PreparedStatement> statements = new HashMap<String, PreparedStatement>();

    /**
     * This runs before any subclass constructor body.
     */
    protected DbSessionBase() {
        current.set(this);
    }

    public static DbSession getCurrent() {
        return current.get();
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        PreparedStatement pstmt = statements.get(sql);
        // A kept statement that was closed elsewhere is prepared again and replaces the old map
        // entry.
        if (pstmt == null || pstmt.isClosed()) {
            pstmt = getConnection().prepareStatement(sql);
            statements.put(sql, pstmt);
        }
        return pstmt;
    }

    public PreparedStatement prepareStatementNoCache(String sql) throws SQLException {
        return getConnection().prepareStatement(sql);
    }

    public void close(ResultSet rs, Statement stmt) throws SQLException {
        try {
            if (rs != null) {
                rs.close();
            }
        } finally {
            // containsValue scans every kept statement, so a kept one stays open even when passed
            // here.
            if (stmt != null && !statements.containsValue(stmt)) {
                stmt.close();
            }
        }
    }

    public void invalidate(String sql) throws SQLException {
        PreparedStatement pstmt = statements.remove(sql);
        if (pstmt != null) {
            pstmt.close();
        }
    }

    /** The session user of the connection, in upper case as the dictionary names users. */
    public String getRealUser() throws SQLException {
        String user = getConnection().getMetaData().getUserName();
        // Drops anything from '@' on, so "scott@orcl" gives "SCOTT".
        int at = user.indexOf('@');
        return (at < 0 ? user : user.substring(0, at)).toUpperCase();
    }

    public String getImpersonatedUser() throws SQLException {
        return getJccOwner();
    }

    /** The current schema of the connection (its catalog where the driver has no schemas). */
    public String getJccOwner() throws SQLException {
        String schema = getConnection().getSchema();
        // getSchema may return null on drivers without schemas.
        return schema != null ? schema : getConnection().getCatalog();
    }

    public SessionInfo getSessionInfo() throws SQLException {
        return new SessionInfo(getRealUser(), getJccOwner());
    }

    public UserInfo getUserInfo() throws SQLException {
        return new UserInfo(getRealUser());
    }
}
