/*
 * Rebuilds an existing cartridge index by reusing the index-creation machinery and switching
 * between two modes on the skip-recalculation flag. In full mode it empties the index, MD tables
 * and update log and regenerates every row from the base table. In skip mode it keeps existing
 * rows, deletes invalid or empty ones, and indexes only base rows that have no index row, with new
 * ids continuing from the sequence. Both modes upgrade the index and log table columns, fill in
 * missing properties and stamp the version before building, then reset the validity timestamp and
 * commit. The overridden getSqlForStructures, recreateSequence and getStartIndexId hooks steer the
 * inherited buildIndex.
 */
package beldetia.jchem.cartridge.servlets.indexing.operations;

import beldetia.jchem.cartridge.ColumnDescriptor;
import beldetia.jchem.cartridge.IndexTableStruct;
import beldetia.jchem.cartridge.Indexing;
import beldetia.jchem.cartridge.rmi.impl.MiscellaniousImpl;
import beldetia.jchem.cartridge.rmi.impl.RmiTunnelImpl;
import beldetia.jchem.cartridge.servlets.indexing.LogTableStruct;
import beldetia.jchem.cartridge.servlets.indexing.TableStructChangeSupport;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.MdMetaData;
import beldetia.jchem.cartridge.tunnel.index.CreateMolDescInfo;
import beldetia.jchem.cartridge.tunnel.index.IndexRebuildInfo;
import beldetia.jchem.db.DatabaseOptions;
import beldetia.jchem.db.DatabaseProperties;
import beldetia.jchem.db.DbJccSupport;
import beldetia.jchem.db.TableInfo;
import beldetia.jchem.version.VersionInfo;
import beldetia.util.ConnectionHandler;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JCartIndexRebuild extends JCartIndexCreate {

    private static final Logger logger = Logger.getLogger(JCartIndexRebuild.class.getName());    


    /**
     * The usual constructor
     * 
     * @param ii The info object
     */
    public JCartIndexRebuild(IndexRebuildInfo ii) throws IOException {

        // The parent keeps the request as ii; iri below holds the same object with its
        // rebuild-specific type so the skip flag, standardizer config, tablespace and storage can
        // be read.
        super(ii);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("IndexRebuildInfo: " + ii.toString());
        }
        iri = ii;
        // Default first cd_id for a full rebuild, where the index is empty; in skip mode
        // setStartIndexId replaces it before buildIndex runs.
        startIndexId = 1;

    }



    /**
     * Truncates the original index (unless recalculation is skipped), and
     * builds it again from the base table.
     */
    @Override
    protected void executePayLoad() throws Exception {

        if (logger.isLoggable(Level.FINER))
            logger.finer("BEGIN");

        // Read once, this flag decides both whether the index is emptied first and which build
        // path runs afterwards.
        boolean skipRecalc = iri.isSkipRecalculation();

        // truncateAll empties the MD tables, index table and update log, resets the validity
        // timestamp and commits on its own. A new standardizer config is recorded only in this
        // branch, where every row is regenerated afterwards.
        if (!skipRecalc) {
            JCartIndexTruncate.truncateAll(ch, getIndexDescriptor());
            if (iri.getStdConfig() != null) {
                metaData.setJChemPropertyForIndex(ii.getJcpropTableName(),
                    iri.getIndexTableQName(),
                    false,
                    "standardizerConfig",
                    iri.getStdConfig());
            }
        }
        // Property setup comes before the version stamp, the structure upgrades and the build, so
        // these run against a properties table that already has its identifier and required
        // general entries.
        setJChemPropertiesIdMaybe();
        alterIdxTableMaybe(iri);
        addNewPropertiesBeforeRegen(ch, iri);
        metaData.setJChemPropertyForIndex(
            iri.getJcpropTableName(), 
            iri.getIndexTableQName(), 
            false, 
            "version", 
            String.valueOf(VersionInfo.JCHEM_TABLE_VERSION)); // set current JChem version
        // Column upgrades must precede buildIndex so that the rows it inserts find every current
        // column. The log table is truncated here in both modes.
        upgradeIndexTableStructure(ch);
        upgradeLogTableStructure(ch);
        addMscrTableMaybe(ch);
        // In full mode the cd hash index is dropped around the bulk load and recreated afterwards
        // in the requested tablespace.
        if (!skipRecalc) {
            Indexing.removeCdHashIndex(metaData, iri.getIndexTableQName());
            buildIndex(ch);
            Indexing.createCdHashIndex(metaData, 
                iri.getIndexTableQName(), 
                iri.getTableSpace());
        } else {
            // Order matters: deleting failing rows first leaves their base rows without index
            // rows, so the NOT EXISTS query in getSqlForStructures picks them up again. The start
            // id is read from the sequence before buildIndex assigns new cd_ids.
            removeFailingRows(ch);
            setStartIndexId(ch);
            buildIndex(ch);
        }

        addNewPropertiesAfterRegen(ch, iri.getIndexTableQName());

        // Final commit for the property and build work; truncateAll and removeFailingRows have
        // already committed their own changes.
        ch.getConnection().commit();
        if (logger.isLoggable(Level.FINER))
            logger.finer("END");
    }



    @Override
    protected String getSqlForStructures() {

        // Skip mode selects only base rows with no matching index row. For example, with base rows
        // A, B and C and index rows for A and C, only B is returned. A partition name P1 adds "
        // PARTITION (P1)" after the table name.
        if (iri.isSkipRecalculation()) {
            String tablePartition = ii.getTablePartition();
            String partitionClause = "";
            if (tablePartition != null) {
                partitionClause = " PARTITION (" + tablePartition + ")";
            }

            String sql = 
                "SELECT t.rowid, t." + ii.getIndexedColumn() + 
                " FROM " + ii.getBaseSchemaName() + "." + ii.getBaseTableName() +
                partitionClause + " t" +
                " WHERE NOT EXISTS (SELECT i.rid FROM " + 
                ii.getIndexTableQName() + " i WHERE t.rowid=i.rid)";
            return sql;
        }

        // Full mode uses the parent's query over the whole base table.
        return super.getSqlForStructures();

    }



    /**
     * Removes table rows having invalid structures or having null
     * <code>cd_smiles</code> and <code>cd_structure</code> while the base
     * table's structure is not null.
     */
    protected void removeFailingRows(ConnectionHandler ch) {

        // An index row is deleted if cd_invalid is 1, or if both cd_smiles and cd_structure are
        // null while its base row's structure column is not null. An empty index row whose base
        // structure is also null is kept, since there is nothing to index.
        String sql =
            "DELETE FROM " + ii.getIndexTableQName() + " i " +
            "WHERE ( " +
            " i.cd_invalid=1 " +
            " OR (i.cd_smiles is null and i.cd_structure is null " +
            " and EXISTS (SELECT i.rid" +
            " FROM " + ii.getBaseSchemaName() + "." + ii.getBaseTableName() + " t" +
            " WHERE t.rowid=i.rid AND t." + ii.getIndexedColumn() +
            " is not null ) ))";

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Removing failing rows: " + sql);
        }

        PreparedStatement ps = null;
        try {
            ps = ch.getConnection().prepareCall(sql);
            int cnt = ps.executeUpdate();
            // Committed at once, so the deletion persists even if a later rebuild step fails.
            ch.getConnection().commit();
            if (logger.isLoggable(Level.FINER))
                logger.log(Level.FINER, "Removed rowcount=" + cnt);
        } catch (SQLException sqle) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, 
                    "Failed removing failing rows: " + sql, sqle);
            }
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.log(Level.WARNING, "Failed closing statement", e);
                    }
                }
            }
        }
    }



    /**
     * Adds MD structure table if it doesn't exist yet, it is a Mol table
     *
     */
    private void addMscrTableMaybe(ConnectionHandler ch)
                             throws Exception {

        if (logger.isLoggable(Level.FINER))
            logger.finer("BEGIN");

        // Acts only when the table type string converts to code 3; for any other type the method
        // returns without changes.
        if (RmiTunnelImpl.tableTypeStringToInt(ii.getTableType()) == 3) {

            MiscellaniousImpl misc = new MiscellaniousImpl();
            MdMetaData[] mdMeta = misc.getMdMetaData(ii, false);
            // Returns early if an MD entry named MSCR already exists, so repeated rebuilds do not
            // add a second one.
            for (MdMetaData m : mdMeta) {
                if (m.name.equals("MSCR")) {
                    return;
                }
            }
            CreateMolDescInfo molDescInfo = new CreateMolDescInfo(
                JCartIndexDescriptor.get(dbSession, ii),
                ii.getSessionInfo(),
                ii.getUserAssignedId(),
                ii.getThreadCount(),
                1,
                "MSCR",
                ii.getErrorHandlingMode(),
                ii.getErrorTableName());

            // The MdDescManager call follows the rebuild mode: addMd when existing rows are kept,
            // createDefaultMdTableStructure when the index was truncated and is about to be
            // rebuilt.
            if (iri.isSkipRecalculation()) {
                MdDescManager.addMd(molDescInfo);
            } else {
                MdDescManager.createDefaultMdTableStructure(molDescInfo);
            }
        }
        if (logger.isLoggable(Level.FINER))
            logger.finer("END");

    }



    /**
     * Sets the property <code>propertytable.identifier</code>, if
     * it is not already set.
     */
    private void setJChemPropertiesIdMaybe() throws SQLException {

        DatabaseProperties dbProps = new DatabaseProperties(ch, true);
        // The identifier is set only when missing, so an existing value is never overwritten.
        if (dbProps.getProperty("propertytable.identifier") == null) {
            DatabaseOptions.setPropertyTableIdentifier(dbProps);
        }

    }



    /**
     * Adds table validity timestamp
     */
    private void addNewPropertiesAfterRegen(ConnectionHandler ch,
            String tableNameWithSchema)
                             throws Exception {

        if (logger.isLoggable(Level.FINER))
            logger.finer("BEGIN");

        DatabaseProperties dbProps = new DatabaseProperties(ch, true);
        DbJccSupport.updatePropertiesAfterRegen(dbProps, tableNameWithSchema);
        TableInfo.resetTableValidityTimestamp(dbProps, iri.getIndexTableQName());

        if (logger.isLoggable(Level.FINER))
            logger.finer("END");
    }



    /**
     * Adds JChem-specific properties, if they do not exist yet.
     */
    private void addNewPropertiesBeforeRegen(ConnectionHandler ch,
                                           IndexRebuildInfo ii)
                                    throws Exception {

        if (logger.isLoggable(Level.FINER))
            logger.finer("BEGIN");

        TableInfo.ensureRequiredGeneralProperties(ch, true, ii.getIndexTableQName());

        if (logger.isLoggable(Level.FINER))
            logger.finer("END");
    }



    /**
     * Alters index table, if a tablespace or storage was specified in the
     * input.
     */
    private void alterIdxTableMaybe(IndexRebuildInfo indexRebuildInfo)
                             throws Exception {

        if (logger.isLoggable(Level.FINER))
            logger.finer("BEGIN");

        // Both optional clauses are appended to one statement. For example, tablespace USERS and
        // storage "INITIAL 1M" give "alter table S.T MOVE TABLESPACE USERS STORAGE (INITIAL 1M)".
        // If neither is set, nothing is executed.
        String stmt = "alter table " +
                      indexRebuildInfo.getIndexTableQName();

        boolean doAlterTable = false;

        String ts = indexRebuildInfo.getTableSpace();
        if (ts != null) {
            stmt += " MOVE TABLESPACE " + ts;
            doAlterTable = true;
        }

        String st = indexRebuildInfo.getStorage();
        if (st != null) {
            stmt += " STORAGE (" + st + ")";
            doAlterTable = true;
        }

        if (doAlterTable) {

            PreparedStatement ps = dbSession.prepareStatementNoCache(stmt);
            try {
                ps.execute();
            } finally {
                ps.close();
            }
            // After the alter, every index on the index table is rebuilt, because Oracle leaves a
            // table's indexes unusable when the table is moved.
            ResultSet rset = null;
            stmt = "SELECT index_name " +
                       "FROM user_indexes " +
                       "WHERE table_owner = ? " +
                       "AND table_name = ?";
            ps = dbSession.prepareStatement(stmt);
            try {
                // Uppercased because the Oracle data dictionary stores unquoted names in
                // uppercase.
                ps.setString(1, indexRebuildInfo.getIndexSchemaName().toUpperCase());
                ps.setString(2, getIndexDescriptor().getIdxTableName().toUpperCase());
                rset = ps.executeQuery();
                while (rset.next()) {
                    String stmt1 = "ALTER INDEX " +
                                   rset.getString(1) +
                                   " REBUILD";

                    PreparedStatement ps1 = dbSession.prepareStatementNoCache(stmt1);
                    try {
                        ps1.execute();
                    } finally {
                        ps1.close();
                    }
                }
            } finally {
                dbSession.close(rset, ps);
            }

        }

        if (logger.isLoggable(Level.FINER))
            logger.finer("END");

    }



    /**
     * Upgrades structure of the index table if its structure is older than the
     * newest one.
     */
    private void upgradeIndexTableStructure(ConnectionHandler ch)
                                     throws Exception {

        if (logger.isLoggable(Level.FINER))
            logger.finer("BEGIN");

        JCartIndexDescriptor idesc = getIndexDescriptor();

        String owner = idesc.getIndexSchemaName();
        String tableName = idesc.getIdxTableName();
        Connection conn = idesc.getDbSession().getConnection();

        // Compares the table's current columns with the definitions expected for its table type,
        // structure column type and JChem flag. getRestructuringSqls yields the DDL that closes
        // the gap, executed in the order returned; an empty list leaves the table as it is.
        java.util.List<ColumnDescriptor> actualColList =
                TableStructChangeSupport.getActualColDefList(
                                            conn,
                                            owner,
                                            tableName);

        ColumnDescriptor[] newColDefs = IndexTableStruct.getMiscColumnDefs(
                                                idesc.getTableType(),
                                                idesc.getStructureColumnType(),
                                                idesc.isJChemTable());

        java.util.List<String> restructuringSqls =
                TableStructChangeSupport.getRestructuringSqls(
                                            idesc.getIdxTableQName(),
                                            actualColList,
                                            newColDefs);

        for (String sql : restructuringSqls) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("Executing \"" + sql + "\"");
            metaData.execDDLStatement(sql);
        }

        if (logger.isLoggable(Level.FINER))
            logger.finer("END");

    }



    /**
     * Truncates the update log table and upgrades its structure if it is
     * older than the newest one.
     */
    private void upgradeLogTableStructure(ConnectionHandler ch)
                                     throws Exception {

        JCartIndexDescriptor idesc = getIndexDescriptor();

        Statement stmt = ch.getConnection().createStatement();
        try {
            // The update log is emptied unconditionally, in skip mode too, before its columns are
            // compared.
            stmt.execute("truncate table " + idesc.getUpdateLogTableName());
        } finally {
            stmt.close();
        }

        String owner = idesc.getIndexSchemaName();
        String tableQName = idesc.getUpdateLogTableName();
        Connection conn = idesc.getDbSession().getConnection();

        // The log table name is qualified as owner.table, so the owner and the dot are stripped
        // for the column lookup; for owner "S", "S.T_UL" becomes "T_UL".
        java.util.List<ColumnDescriptor> actualColList =
                TableStructChangeSupport.getActualColDefList(
                        conn,
                        owner,
                        tableQName.substring(owner.length() + 1));

        List<String> restructuringSqls =
                TableStructChangeSupport.getRestructuringSqls(
                        tableQName,
                        actualColList,
                        LogTableStruct.columns);

        for (String sql : restructuringSqls) {
            System.err.println(sql);
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Executing \"" + sql + "\"");
            }
            metaData.execDDLStatement(sql);
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("END");
        }
    }



    /**
     * Only drops and re-creates the sequence if <code>skipRecalculation</code>
     * was specified upon creating this instance.
     */
    @Override
    protected void recreateSequence() throws Exception {

        // The sequence is replaced only in skip mode; in full mode this override does nothing. It
        // is named after the index table with an _SQ suffix, the same sequence that
        // setStartIndexId reads.
        if (iri.isSkipRecalculation()) {
            metaData.execDDLStatement("DROP SEQUENCE " + ii.getIndexTableQName() + "_SQ");
            super.recreateSequence();
        }

    }



    /**
     * Same object as the parent's ii, typed as a rebuild request.
     */
    private IndexRebuildInfo iri;
    /**
     * First cd_id given to newly built rows: 1 by default, the sequence's next value in skip mode.
     */
    private int startIndexId;



    @Override
    protected int getStartIndexId() {

        return startIndexId;

    }



    /**
     * Reading nextval consumes one sequence value; if it returns 501, new rows are numbered from
     * 501. Any failure is rethrown as a RuntimeException, so the rebuild stops instead of
     * numbering from 1 over existing ids.
     */
    protected void setStartIndexId(ConnectionHandler ch) {
        try {
            String sql = "SELECT " + getIndexDescriptor().getIdxTableQName() + "_SQ.nextval FROM dual";
            PreparedStatement ps = ch.getConnection().prepareStatement(sql);
            ResultSet rset = null;
            try {
                rset = ps.executeQuery();
                rset.next();
                startIndexId = rset.getInt(1);
            } finally {
                if (rset != null) {
                    rset.close();
                }
                if (ps != null) {
                    ps.close();
                }
            }
        } catch (Exception e) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "First free cd_id not found", e);
            }
            throw new RuntimeException("First free cd_id not found", e);
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "startIndexId=" + startIndexId);
        }

    }



    @Override
    public java.lang.String getOpName() {

        return "Rebuilding index " + ii.getIndexName();

    }



}
