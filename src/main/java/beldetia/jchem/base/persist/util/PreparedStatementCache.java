package beldetia.jchem.base.persist.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Prepared statements kept by their SQL for reuse, until cleared.
 */
public class PreparedStatementCache {

    private final Map<String, PreparedStatement> statements = new HashMap<String, PreparedStatement>();

    public synchronized PreparedStatement get(Connection con, String sql) throws SQLException {
        PreparedStatement ps = statements.get(sql);
        if (ps == null || ps.isClosed()) {
            ps = con.prepareStatement(sql);
            statements.put(sql, ps);
        }
        return ps;
    }

    /** Closes the statements (errors ignored) and forgets them. */
    public synchronized void clear() {
        for (PreparedStatement ps : statements.values()) {
            try {
                ps.close();
            } catch (SQLException e) {
                // closing only
            }
        }
        statements.clear();
    }
}
