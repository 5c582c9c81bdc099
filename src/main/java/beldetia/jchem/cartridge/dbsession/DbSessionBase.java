package beldetia.jchem.cartridge.dbsession;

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

    private static final ThreadLocal<DbSession> current = new ThreadLocal<DbSession>();

    private final Map<String, PreparedStatement> statements = new HashMap<String, PreparedStatement>();

    protected DbSessionBase() {
        current.set(this);
    }

    public static DbSession getCurrent() {
        return current.get();
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        PreparedStatement pstmt = statements.get(sql);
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
}
