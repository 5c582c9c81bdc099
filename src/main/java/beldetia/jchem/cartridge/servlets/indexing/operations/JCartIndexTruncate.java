/*
 * Empties the tables behind a cartridge index. The static helpers do the work: truncateAll empties
 * the MD tables, then the main index table, then the update log, and finally resets the table
 * validity timestamp and commits. The main table is truncated with the foreign keys that reference
 * it disabled, and re-enabled afterwards. The instance methods wrap a helper in an anonymous
 * JCartIndexBase whose payload runs synchronously and which is disposed even on failure.
 */
package beldetia.jchem.cartridge.servlets.indexing.operations;

import beldetia.jchem.cartridge.dbsession.DbSession;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.MdMetaData;
import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.jchem.db.DatabaseProperties;
import beldetia.jchem.db.TableInfo;
import beldetia.util.ConnectionHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JCartIndexTruncate {

    private static final Logger logger = Logger.getLogger(JCartIndexTruncate.class.getName());


    /**
     * Kept only to build the JCartIndexBase wrappers used by the instance methods.
     */
    public JCartIndexTruncate(IndexingInfo ii) {

        this.ii = ii;

    }



    public void all()
                 throws Exception {

        // The anonymous subclass supplies the connection handler and index descriptor through its
        // base class. executeSynch runs the payload, and dispose in finally releases the wrapper
        // whether or not truncation fails.
        JCartIndexBase all =
                new JCartIndexBase(ii) {


                    @Override
                    protected void executePayLoad() throws Exception {

                        JCartIndexTruncate.truncateAll(ch, getIndexDescriptor());

                    }
                };

        try {
            all.executeSynch();
        } finally {
            all.dispose();
        }

    }



    public void updateLogTable()
                 throws Exception {

        JCartIndexBase updateLogTable =
                new JCartIndexBase(ii) {


                    @Override
                    protected void executePayLoad() throws Exception {

                        JCartIndexTruncate.truncateUpdateLogTable(
                                getIndexDescriptor());

                    }
                };

        try {
            updateLogTable.executeSynch();
        } finally {
            updateLogTable.dispose();
        }

    }



    public static void truncateAll(ConnectionHandler ch, JCartIndexDescriptor idxDesc)
                            throws Exception {

        //truncate md tables
        JCartIndexTruncate.truncateMdTables(idxDesc.getDbSession(), idxDesc);
        //truncate main indx table
        JCartIndexTruncate.truncateIdxTable(idxDesc.getDbSession(), idxDesc.getIndexSchemaName(), idxDesc.getIdxTableName());
        //truncate update log
        JCartIndexTruncate.truncateUpdateLogTable(idxDesc);

        // TRUNCATE is DDL and commits implicitly in Oracle; the explicit commit covers the
        // validity timestamp change written through the properties.
        DatabaseProperties dbProp = new DatabaseProperties(ch, true);
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Setting table validity timestamp");
        }
        TableInfo.resetTableValidityTimestamp(dbProp, idxDesc.getIdxTableQName());

        ch.getConnection().commit();

    }


    /**
     * Each MD table is truncated by its own statement, closed in finally; an exception stops the
     * loop, leaving later tables untouched. An empty metadata array truncates nothing.
     */
    public static void truncateMdTables(DbSession dbSession, JCartIndexDescriptor idxDesc) throws Exception {
        PreparedStatement pstmt;
        MdMetaData mdMetaData;
        MdMetaData mdata[] = idxDesc.getAllMdMetaData();
        for (int i = 0; i < mdata.length; i++) {
            mdMetaData = mdata[i];
            pstmt = dbSession.prepareStatement("TRUNCATE TABLE " + mdMetaData.tableName);
            try {
                pstmt.execute();
            } finally {
                dbSession.close(null, pstmt);
            }
        }

       
    }

    /**
     * Oracle refuses to truncate a table referenced by enabled foreign keys, so they are disabled
     * first and re-enabled in finally even when the truncate fails.
     */
    public static void truncateIdxTable(DbSession session, String owner , String tableName) throws SQLException {
        List<String[]> fkConstraints = getFkConstraints(session, owner, tableName);
        // disable the foreign key constraints in order to truncate the table
        enDisableFkConstraints(session, fkConstraints, false);
        try {
            PreparedStatement pstmt = session.prepareStatement("TRUNCATE TABLE " + 
                owner + "." + tableName);
            try {
                pstmt.execute();
            } finally {
                session.close(null, pstmt);
            }
        } finally {
            // reenable the foreign key constraints
            enDisableFkConstraints(session, fkConstraints, true);
        }
    }

    private static void enDisableFkConstraints(DbSession dbSession, List<String[]> fkConstraints, 
            boolean enable) throws SQLException {
        Iterator<String[]> i = fkConstraints.iterator();
        while(i.hasNext()) {
            String[] c = i.next();
            // Each entry holds owner, table and constraint name, giving for example "alter table
            // O.T disable constraint C". The first failing statement is logged and rethrown, so
            // later constraints keep their previous state.
            String sql = "alter table " + c[0] + "." + c[1] + " " +
                    (enable ? "enable" : "disable") + " constraint " + c[2];
            PreparedStatement pstmt = dbSession.prepareStatement(sql);
            try {
                pstmt.execute();
                if(logger.isLoggable(Level.INFO))
                    logger.info(sql + " executed.");
            } catch(SQLException sqlException) {
                if(logger.isLoggable(Level.SEVERE))
                    logger.severe("The following statement failed: " + sql);
                throw sqlException;
            } finally {
                dbSession.close(null, pstmt);
            }
        }
    }


    /**
     * Returns
     * <code>foreignOwner, foreignTableName, foreignConstraintName</code> data,
     * if there are foreign keys referencing the primary/unique key of the given
     * table, so that they can be disabled/enabled for the truncation.
     */
    private static List<String[]> getFkConstraints(DbSession dbSession, String owner,
            String idxTableName) throws SQLException {
        // Finds referential constraints of type R whose referenced constraint is a primary or
        // unique key of the given owner and table. The names are bound exactly as passed, with no
        // case conversion.
        String sql = "select owner, table_name, constraint_name from " + 
                "all_constraints where r_constraint_name in (select " + 
                "constraint_name from all_constraints where owner = ? and " + 
                "table_name = ? and (constraint_type = 'P' or " + 
                "constraint_type = 'U')) and constraint_type = 'R'";
        ResultSet rs = null;

        PreparedStatement pstmt = dbSession.prepareStatement(sql);
        try {
            pstmt.setString(1, owner);
            pstmt.setString(2, idxTableName);
            if (logger.isLoggable(Level.FINER))
                logger.finer("About to execute " + sql +
                        " [idxTableName=" + idxTableName + "]...");
            rs = pstmt.executeQuery();
            ArrayList<String[]> l = new ArrayList<String[]>();
            while (rs.next()) {
                l.add(new String[]{rs.getString("owner"),
                                   rs.getString("table_name"),
                                   rs.getString("constraint_name")});
            }
            return l;
        } finally {
            dbSession.close(rs, pstmt);
        }
    }


    public static void truncateUpdateLogTable(JCartIndexDescriptor idxDesc) throws Exception {

        String sql = "TRUNCATE TABLE " + idxDesc.getUpdateLogTableName();
        try {
            idxDesc.getMetaDataFunctions().execDDLStatement(sql);
        } catch (SQLException sqle) {
            // Error 942 is the Oracle error for a missing table or view; every other SQL error
            // propagates.
            if (sqle.getErrorCode() != 942) { // in case the table doesn't exist
                throw sqle;
            }
        }

    }


    private IndexingInfo ii;

}
