/*
 * Carries out a table regeneration request. It checks the operation and the table name, takes a
 * new connection from JccConnectionManager, and reads every cd_id and cd_structure into memory. It
 * then writes each structure back through an UpdateHandler so the row's values are computed again,
 * stores the current version property and commits. Any failure rolls the whole run back and is
 * rethrown, and the connection is closed in every case. A static helper maps a table type name to
 * its number.
 */
package beldetia.jchem.cartridge.rmi.impl;

import beldetia.jchem.cartridge.rmi.RmiTunnel;
import beldetia.jchem.cartridge.servlets.JccConnectionManager;
import beldetia.jchem.cartridge.tunnel.JcTableInfo;
import beldetia.jchem.cartridge.tunnel.TableOpInfo;
import beldetia.jchem.db.DatabaseProperties;
import beldetia.jchem.db.UpdateHandler;
import beldetia.jchem.interop.InteropOptions;
import beldetia.jchem.version.VersionInfo;
import beldetia.util.ConnectionHandler;
import beldetia.util.DatabaseTools;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The cartridge server's operations on JChem structure tables ("RmiTunnel").
 */
public class RmiTunnelImpl implements RmiTunnel {

    /** A plain or quoted identifier, optionally qualified with dots. */
    private static final Pattern TABLE_NAME = Pattern.compile(
            "(?:[A-Za-z_][A-Za-z0-9_$#]*|\"[^\"]+\")(?:\\.(?:[A-Za-z_][A-Za-z0-9_$#]*|\"[^\"]+\"))*");

    /** The table type of its name or number (0 molecules ... 4 queries); none given: molecules. */
    public static int tableTypeStringToInt(String tableType) {
        return tableType == null ? 0 : InteropOptions.tableTypeStringToInt(tableType);
    }

    /**
     * Runs the operation: {@link JcTableInfo#REGENERATE_TABLE} computes every row's values again from its
     * structure, as the table's entries say now, and records the current version.
     */
    @Override
    public void process(JcTableInfo info) throws Exception {
        if (info.operation != JcTableInfo.REGENERATE_TABLE) {
            throw new UnsupportedOperationException("Table operation " + info.operation);
        }
        // The name is spliced into SQL text below, so it must be dotted identifiers: SCHEMA."My
        // Table" passes, but a name holding a space outside quotes or a semicolon is refused.
        if (info.tableName == null || !TABLE_NAME.matcher(info.tableName).matches()) {
            throw new IllegalArgumentException("Invalid table name: " + info.tableName);
        }
        TableOpInfo opInfo = new TableOpInfo();
        opInfo.setIndexTableQName(info.tableName);
        opInfo.setJcpropTableName(info.jcPropTableName);
        opInfo.setSessionInfo(info.sessionInfo);
        ConnectionHandler ch = JccConnectionManager.getInstance().getConnectionHandler(opInfo);
        try {
            // All rows are read into memory, and the query statement is closed, before any update
            // is issued on the same table.
            List<Integer> ids = new ArrayList<Integer>();
            List<byte[]> structures = new ArrayList<byte[]>();
            Statement st = ch.getConnection().createStatement();
            try {
                ResultSet rs = st.executeQuery("SELECT cd_id, cd_structure FROM " + info.tableName);
                while (rs.next()) {
                    ids.add(rs.getInt(1));
                    structures.add(DatabaseTools.readBytes(rs, 2));
                }
            } finally {
                st.close();
            }
            UpdateHandler uh = new UpdateHandler(ch, UpdateHandler.UPDATE, info.tableName, "cd_structure",
                    null, null);
            try {
                uh.setEmptyStructuresAllowed(true);
                for (int i = 0; i < ids.size(); i++) {
                    uh.setID(ids.get(i));
                    uh.setStructure(structures.get(i));
                    // The handler's additional column, cd_structure, is given the same bytes, so
                    // the stored structure stays as read.
                    uh.setValueForAdditionalColumn(1, structures.get(i));
                    uh.execute(false);
                }
            } finally {
                uh.close();
            }
            DatabaseProperties.setProperty(ch, DatabaseProperties.VERSION_PROPERTY, VersionInfo.JCHEM_VERSION);
            // Auto-commit is off on these connections, so nothing is kept until this commit; an
            // error at any row undoes every earlier update and the version change.
            ch.getConnection().commit();
        } catch (Exception e) {
            ch.getConnection().rollback();
            throw e;
        } finally {
            JccConnectionManager.getInstance().close(ch);
        }
    }
}
