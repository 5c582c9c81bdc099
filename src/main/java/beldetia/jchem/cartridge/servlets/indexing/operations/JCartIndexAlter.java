package beldetia.jchem.cartridge.servlets.indexing.operations;

import beldetia.jchem.cartridge.ctcol.ChemTermColSupport;
import beldetia.jchem.cartridge.dbsession.ClientSideSession;
import beldetia.jchem.cartridge.dbsession.DbSession;
import beldetia.jchem.cartridge.servlets.JccConnectionManager;
import beldetia.jchem.cartridge.servlets.indexing.CtColDefList;
import beldetia.jchem.cartridge.tunnel.index.AlterIndexInfo;
import beldetia.jchem.db.CTColumnRegenerator;
import beldetia.jchem.db.DatabaseProperties;
import beldetia.jchem.db.PropertyNotSetException;
import beldetia.jchem.db.RecalculationException;
import beldetia.jchem.db.TableInfo;
import beldetia.jchem.file.ProgressWriter;
import beldetia.jchem.interop.InteropUtil;
import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Contains alter index operations.
 *
 */
public class JCartIndexAlter {
	/**
	 * Logger for this class.
	 */
	private static final Logger logger = Logger.getLogger(JCartIndexAlter.class.getName());

	/*------------------------------------------------------------------------*\
	 *								 Variables
	 *------------------------------------------------------------------------*/

	private AlterIndexInfo aii;
	private DbSession dbSession;


	/*------------------------------------------------------------------------*\
	 *								Construction
	 *------------------------------------------------------------------------*/

	/**
	 * Constructs a new instance.
	 * @param ii
	 */
	public JCartIndexAlter(AlterIndexInfo ii) {
		aii = ii;
	}


	/*------------------------------------------------------------------------*\
	 *								 Methods
	 *------------------------------------------------------------------------*/

	//{{{ Methods

	//<editor-fold defaultstate="collapsed" desc="Methods">

	/**
	 * Executes the alter index operation.
	 * @throws Exception if a problem occurs.
	 */
	public void execute() throws Exception {
		ConnectionHandler ch = JccConnectionManager.getInstance().getConnectionHandler(aii);
		try {
			dbSession = new ClientSideSession(ch.getConnection());
			deleteCts(ch, aii);
			String[] ctColNamesToAdd = addCts(ch, aii);
			if (ctColNamesToAdd != null) {
				regenCtCols(aii, ch, ctColNamesToAdd);
			}
			DatabaseProperties dbProp = new DatabaseProperties(ch, true);
			TableInfo.resetTableValidityTimestamp(dbProp, aii.getIndexTableQName());
			ch.getConnection().commit();
		} catch (Throwable th) {
			try {
				ch.getConnection().rollback();
			} catch (SQLException ex) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "error", ex);
				}
			}
			if (th instanceof Exception) {
				throw (Exception) th;
			}
			throw new RuntimeException(th);
		} finally {
			JccConnectionManager.getInstance().close(ch);
		}
	}

	/**
	 * Deletes chemical term columns.
	 * @param ch
	 * @param aii
	 * @throws Exception if a problem occurs
	 */
	public void deleteCts(ConnectionHandler ch, AlterIndexInfo aii) throws Exception {
		String tableName = aii.getIndexTableQName().toUpperCase();
		DatabaseProperties dbProperties = new DatabaseProperties(ch, true);

		//
		// Delete ctcols with names
		//
		String[] delCts = aii.getDelCts();
		String[] ctColNames = getCtColNames(aii.getJcpropTableName(), tableName, delCts);
		checkColumnsExist(ch.getConnection(), aii, ctColNames);
		deleteCts(ch, dbProperties, tableName, ctColNames);

		//
		// Delete ctcols without names
		//
		ctColNames = aii.getDelCtsWcn();
		checkColumnsExist(ch.getConnection(), aii, ctColNames);
		deleteCts(ch, dbProperties, tableName, ctColNames);
	}

	/**
	 * Checks that the given columns exist in the index table.
	 * @param conn
	 * @param aii
	 * @param colNames names of the columns
	 * @throws Exception if a column does not exist or a problem occurs
	 */
	private static void checkColumnsExist(Connection conn, AlterIndexInfo aii, String[] colNames)
			throws Exception {
		if (colNames == null || colNames.length == 0) {
			return;
		}
		String owner = aii.getIndexSchemaName();
		String baseName = InteropUtil.getTableBaseName(aii.getIndexTableQName());
		String sql = "select count(*) from all_tab_columns"
				+ " where owner = ? and table_name = ? and column_name = ?";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < colNames.length; i++) {
				pstmt.setString(1, owner);
				pstmt.setString(2, baseName);
				pstmt.setString(3, colNames[i].toUpperCase());
				ResultSet rs = pstmt.executeQuery();
				try {
					if (!rs.next() || rs.getInt(1) == 0) {
						throw new IllegalArgumentException("No column " + colNames[i]);
					}
				} finally {
					rs.close();
				}
			}
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Drops the given chemical term columns and removes their properties.
	 * @param ch
	 * @param dbProperties
	 * @param tableName
	 * @param ctColNames names of the columns to delete
	 * @throws SQLException if a problem occurs.
	 */
	private void deleteCts(ConnectionHandler ch, DatabaseProperties dbProperties, String tableName,
		String[] ctColNames) throws SQLException {
		if (ctColNames == null || ctColNames.length == 0) {
			return;
		}
		for (int i = 0; i < ctColNames.length; i++) {
			dropColumn(ch.getConnection(), tableName, ctColNames[i]);
			dbProperties.deleteChemTermForColumn(tableName, ctColNames[i]);
		}
	}

	/**
	 * @param jcptName
	 * @param tableName
	 * @param delCts
	 * @return the column names of the given chemical terms, or null if delCts is null
	 */
	private String[] getCtColNames(String jcptName, String tableName, String[] delCts) throws Exception {
		if (delCts == null) {
			return null;
		}
		String[] ctColNames = new String[delCts.length];
		for (int i = 0; i < delCts.length; i++) {
			String delct = delCts[i];
			String ctColName = new ChemTermColSupport(dbSession).getChemTermColumn(
					jcptName, tableName, false, delct);
			if (ctColName == null) {
				throw new IllegalArgumentException("No autocalc column for " + delct);
			}
			ctColNames[i] = ctColName;
		}
		return ctColNames;
	}

	/**
	 * @param conn
	 * @param tableQName
	 * @param ctColName
	 * @throws SQLException if a problem occurs
	 */
	private void dropColumn(Connection conn, String tableQName, String ctColName) throws SQLException {
		String sql = "alter table " + tableQName + " drop column \""
				+ ctColName.toUpperCase().replace("\"", "\"\"") + "\"";
		Statement stmt = conn.createStatement();
		try {
			stmt.execute(sql);
		} finally {
			stmt.close();
		}
	}

	/**
	 * @param aii
	 * @return names of the added columns, or null if none were added.
	 */
	private String[] addCts(ConnectionHandler ch, AlterIndexInfo aii) throws Exception {
		Set existingCtColNames = getExistingCtColNames(dbSession, aii);
		CtColDefList ctColDefList = new CtColDefList(existingCtColNames);
		ctColDefList.addDefListStrings(aii.getAddCtsWcn(), true);
		ctColDefList.addDefListStrings(aii.getAddCts(), false);
		CtColDefList.CtColDef[] ctColDefs = ctColDefList.toArray();
		if (ctColDefs == null || ctColDefs.length == 0) {
			return null;
		}
		// alter table xxx  add (colfoo varchar2) add (colbar number) ...
		String[] ctColNamesToAdd = new String[ctColDefs.length];
		StringBuffer addClauses = new StringBuffer();
		for (int i = 0; i < ctColDefs.length; i++) {
			CtColDefList.CtColDef ctColDef = ctColDefs[i];
			addClauses.append(" add (").append(ctColDef.getColName())
					.append(" ").append(ctColDef.getColType()).append(")");
			ctColNamesToAdd[i] = ctColDef.getColName();
		}

		String sql = "alter table " + aii.getIndexTableQName()
				+ " " + addClauses.toString();
		Statement stmt = dbSession.getConnection().createStatement();
		try {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Executing " + sql + "...");
			}
			stmt.execute(sql);
		} finally {
			stmt.close();
		}

		// Save the expressions to jcproperty table
		ConnectionHandler conh = new ConnectionHandler();
		conh.setPropertyTable(aii.getJcpropTableName());
		conh.setConnection(dbSession.getConnection());
		DatabaseProperties dbProperties = new DatabaseProperties(conh, true);
		TableInfo.saveChemTermColNamesAndExprs(conh, dbProperties,
				aii.getIndexTableQName().toUpperCase(), ctColDefList.toMap());
		TableInfo.resetTableValidityTimestamp(dbProperties, aii.getIndexTableQName().toUpperCase());
		return ctColNamesToAdd;
	}

	/**
	 * @param dbSession
	 * @param aii
	 * @return names of the existing chemical term columns of the index table
	 */
	private static Set getExistingCtColNames(DbSession dbSession, AlterIndexInfo aii) throws Exception {
		String owner = aii.getIndexSchemaName();
		String tableName = InteropUtil.getTableBaseName(aii.getIndexTableQName());
		Set existingCtColNames = new HashSet();
		String sql = "select column_name from all_tab_columns"
				+ " where owner = ? and table_name = ? and column_name like 'CHEMTERM%'";
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Executing " + sql + " using " + owner + ", " + tableName + "...");
		}
		PreparedStatement pstmt = dbSession.prepareStatement(sql);
		int paramIdx = 1;
		pstmt.setString(paramIdx++, owner);
		pstmt.setString(paramIdx++, tableName);
		try {
			ResultSet rs = pstmt.executeQuery();
			try {
				while (rs.next()) {
					existingCtColNames.add(rs.getString(1));
				}
			} finally {
				rs.close();
			}
		} finally {
			pstmt.close();
		}
		return existingCtColNames;
	}

	/**
	 * @param aii
	 * @param ch
	 * @param addCtCols
	 * @throws SQLException
	 * @throws PropertyNotSetException
	 */
	public void regenCtCols(AlterIndexInfo aii, ConnectionHandler ch, String[] addCtCols)
			throws SQLException, PropertyNotSetException {
		final Log log = LogFactory.getLog(JCartIndexCreate.class);
		ProgressWriter pw = new ProgressWriter("Alter Index", 0L, 100L);
		pw.addLogger(new ProgressWriter.Logger() {
			@Override
			public void addMessage(int level, String message, Throwable exception) {
				switch (level) {
					case 0:
						if (log.isErrorEnabled()) {
							log.error(message, exception);
						}
						break;
					case 1:
						if (log.isWarnEnabled()) {
							log.warn(message, exception);
						}
						break;
					case 2:
						if (log.isInfoEnabled()) {
							log.info(message, exception);
						}
						break;
				}
			}
		});
		try {
			CTColumnRegenerator ctregen = new CTColumnRegenerator(ch, aii.getIndexTableQName(),
					addCtCols, pw, 0, aii.getBaseSchemaName() + "." + aii.getBaseTableName(),
					aii.getIndexedColumn()
			);
			ctregen.run();
		} catch (RecalculationException ex) {
			throw new RuntimeException(ex);
		}
	}

	//</editor-fold>

	//}}} Methods

}
