/*
 * Writes indexing errors to a per-index error table through one shared instance. addError always
 * logs the message first, then, if the indexing info names an error table, validates that name
 * with the database and inserts a row on a connection taken from the connection manager. If the
 * insert fails because the table is missing, the table is created and the insert retried once.
 * Exceptions are logged and rolled back rather than passed to the caller, and resources are closed
 * in statement, connection, handler order.
 */
package beldetia.jchem.cartridge.servlets.indexing.errorhandling.impl;

import beldetia.jchem.cartridge.servlets.JccConnectionManager;
import beldetia.jchem.cartridge.servlets.indexing.errorhandling.IndexError;
import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class to help to log indexing errors.
 *
 */
public class IndexErrorImpl implements IndexError {

	/**
	 * Singleton holder. initialized at the first use of the class name
	 */
	private static class SingletonHolder {
		/**
		 * Created when instance() first touches the holder class, so construction is lazy without
		 * explicit locking.
		 */
		public static final IndexErrorImpl instance = new IndexErrorImpl();
	}
	
	private IndexErrorImpl() {
		
	}
	
	public static IndexErrorImpl instance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Checks with the database that the given name is a valid (optionally qualified) SQL name.
	 */
	private static String qualifiedSqlName(Connection conn, String name) throws SQLException {
		// The table name cannot be a bind parameter, so the database checks it here before it is
		// concatenated into SQL text.
		PreparedStatement psCheck = conn.prepareStatement("SELECT DBMS_ASSERT.QUALIFIED_SQL_NAME(?) FROM DUAL");
		try {
			psCheck.setString(1, name);
			ResultSet rs = psCheck.executeQuery();
			try {
				rs.next();
				return rs.getString(1);
			}
			finally {
				rs.close();
			}
		}
		finally {
			psCheck.close();
		}
	}
	
	/**
	 * Logs error to error table
	 */
	@Override
	public synchronized void addError(IndexingInfo ii, String rowid, String errorMessage, Logger logger) {
		// The caller's logger gets the message even when no error table is configured.
		if (logger.isLoggable(Level.SEVERE)) {
			logger.severe(errorMessage);
		}
		String errorTableName = ii.getErrorTableName();
		// A null or empty table name means errors are only logged, never stored.
		if (errorTableName == null || errorTableName.length() <= 0) 
			return;
		ConnectionHandler ch = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			ch = JccConnectionManager.getInstance().getConnectionHandler(ii);
			conn = ch.getConnection();

			final String checkedTableName = qualifiedSqlName(conn, errorTableName);

			String sqlInsert = "INSERT INTO " + checkedTableName + 
				" (INSERT_DATE, INDEX_NAME, RID, MESSAGE) VALUES (SYSDATE,?,CHARTOROWID(?),?)";
			
			ps = conn.prepareCall(sqlInsert);
			// Schema and index are joined with a dot, e.g. "S" and "IDX" give "S.IDX".
			ps.setString(1, ii.getIndexSchemaName() + "." + ii.getIndexName());
			if (rowid == null) {
				ps.setNull(2, Types.VARCHAR);
			}
			else {
				ps.setString(2, rowid);
			}
			if (errorMessage == null) {
				ps.setNull(3, Types.VARCHAR);
			}
			else {
				// Trimmed to the 4000-character MESSAGE column, so a 5000-character message keeps
				// its first 4000 characters.
				ps.setString(3, errorMessage.substring(0, Math.min(4000, errorMessage.length())));
			}

			try {
				ps.executeUpdate();		
			}
			catch (SQLException sqlE) {
				//errortable does not exist
				if (sqlE.getErrorCode() == 942) { 
					PreparedStatement psCreate = null;
					try {
						String sqlCreate = "CREATE TABLE " + checkedTableName + 
							" (INSERT_DATE DATE NOT NULL, INDEX_NAME VARCHAR2(70) NOT NULL," + 
							"RID ROWID, MESSAGE VARCHAR2(4000))";

						// After creation the already bound insert statement is rerun; a second
						// failure goes to the outer catch.
						psCreate = conn.prepareCall(sqlCreate);
						psCreate.execute();
						
						//create ok, second try insert
						ps.executeUpdate();
					}
					finally {
						if (psCreate != null) psCreate.close();
					}
				}
				else {
					// Any other SQL error also ends in the outer catch, which rolls back and logs
					// a warning.
					throw sqlE;
				}
			}
			
			//commit insert succeeded operation
			conn.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
			//error during insert into error table
			try { 
				if (conn != null)
					conn.rollback(); 
			}
			catch (SQLException sqlE) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "error on connection rollback", sqlE);
				}
			}
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "error writing into error table", e);
			}
		}
		finally {
			// Each close has its own try so one failure does not skip the later closes.
			try {
				if (ps != null) 
					ps.close();
			}
			catch (SQLException sqlE) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "error closing call", sqlE);
				}
			}
			try {
				if (conn != null) 
					conn.close();
			}
			catch (SQLException sqlE) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "error closing connection", sqlE);
				}
			}
			try {
				if (ch != null)
					ch.close();
			}
			catch (SQLException sqlE) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "error closing connection handler", sqlE);
				}
			}
		}
	}	
}
