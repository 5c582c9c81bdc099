/*
 * Wraps a plain statement: queries run as they are, while each update is followed by a commit when
 * the connection has auto-commit off; the static commit helper is also used by
 * CommitablePreparedStatement and by cache registration.
 */
package beldetia.jchem.db;

import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A statement whose updates are committed at once when the connection does not commit itself.
 */
class CommitableStatement {

    private final Connection con;
    private final Statement stmt;

    private CommitableStatement(Connection con) throws SQLException {
        this.con = con;
        stmt = con.createStatement();
    }

    static CommitableStatement create(ConnectionHandler conh) throws SQLException {
        return new CommitableStatement(conh.getConnection());
    }

    ResultSet executeQuery(String sql) throws SQLException {
        return stmt.executeQuery(sql);
    }

    int executeUpdate(String sql) throws SQLException {
        int n = stmt.executeUpdate(sql);
        commit(con);
        return n;
    }

    void close() throws SQLException {
        stmt.close();
    }

    /**
     * Skips the commit under auto-commit, where the driver has already committed each statement
     * and JDBC treats an explicit commit as an error.
     */
    static void commit(Connection con) throws SQLException {
        if (!con.getAutoCommit()) {
            con.commit();
        }
    }
}
