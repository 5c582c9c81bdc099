/*
 * Wraps one prepared statement with its connection so that each execute commits right away unless
 * the connection is in auto-commit mode; the commit rule itself lives in
 * CommitableStatement.commit.
 */
package beldetia.jchem.db;

import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A prepared statement committed after each execution when the connection does not commit
 * itself.
 */
class CommitablePreparedStatement {

    private final Connection con;
    private final PreparedStatement stmt;

    private CommitablePreparedStatement(Connection con, String sql) throws SQLException {
        this.con = con;
        stmt = con.prepareStatement(sql);
    }

    static CommitablePreparedStatement create(ConnectionHandler conh, String sql) throws SQLException {
        return new CommitablePreparedStatement(conh.getConnection(), sql);
    }

    void setString(int index, String value) throws SQLException {
        stmt.setString(index, value);
    }

    /**
     * The commit runs only after execute returns; if execute throws, no commit is made and the
     * exception passes on.
     */
    boolean execute() throws SQLException {
        boolean r = stmt.execute();
        CommitableStatement.commit(con);
        return r;
    }

    void close() throws SQLException {
        stmt.close();
    }
}
