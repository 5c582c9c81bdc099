package beldetia.jchem.cartridge.dbsession;

import beldetia.jchem.cartridge.tunnel.SessionInfo;
import beldetia.jchem.cartridge.tunnel.UserInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A database session of the cartridge: a connection and the statements prepared on it.
 */
public interface DbSession {

    /**
     * Returns the statement prepared for this SQL text, preparing it on first use (or when the
     * cached one was closed).
     */
    PreparedStatement prepareStatement(String sql) throws SQLException;

    /** Prepares a statement that the session does not keep; the caller closes it. */
    PreparedStatement prepareStatementNoCache(String sql) throws SQLException;

    /**
     * Closes the result set and the statement unless the statement is one the session keeps.
     * Either may be null.
     */
    void close(ResultSet rs, Statement stmt) throws SQLException;

    Connection getConnection() throws SQLException;

    /** Closes and forgets the statement kept for this SQL text. */
    void invalidate(String sql) throws SQLException;

    /** True inside the database's own Java VM, false for a client connection. */
    boolean isOnServerSide();

    /** The user logged in to the session. */
    String getRealUser() throws SQLException;

    /** The user whose schema the session works in. */
    String getImpersonatedUser() throws SQLException;

    /** The schema that owns the cartridge. */
    String getJccOwner() throws SQLException;

    SessionInfo getSessionInfo() throws SQLException;

    UserInfo getUserInfo() throws SQLException;
}
