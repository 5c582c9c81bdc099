/*
 * Applies one modification at a time to a structure table over the handler's connection: an
 * insert, an update, a delete by id, or a delete of the rows an SQL condition selects. Each branch
 * collects the affected ids and picks a change prefix. When the modification asks for logging, one
 * log entry per id is written for every registered cache id. Values go in as statement parameters,
 * while the table name and the delete condition are put into the SQL text.
 */
package beldetia.jchem.base.persist.impl.sql;

import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.StructureCollection;
import beldetia.jchem.base.persist.impl.StructureCollectionDelete;
import beldetia.jchem.base.persist.impl.StructureCollectionDeleteMultiple;
import beldetia.jchem.base.persist.impl.StructureCollectionInsert;
import beldetia.jchem.base.persist.impl.StructureCollectionUpdate;
import beldetia.jchem.base.persist.update.StructureCollectionModification;
import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.db.DatabaseProperties;
import beldetia.jchem.db.TableInfo;
import beldetia.jchem.db.UpdateHandler;
import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A structure table taking inserts, updates and deletes of records (values as parameters). With
 * logging each change is written into the log table (&lt;table&gt;_UL) once for every cache id
 * registered for the property table: "Insert:&lt;id&gt;", "Update:&lt;id&gt;", "Deleted:&lt;id&gt;".
 */
public class SqlStructureCollectionImpl implements StructureCollection {

    private final ConnectionHandler connectionHandler;
    private final String collectionName;

    public SqlStructureCollectionImpl(ConnectionHandler connectionHandler, String collectionName) {
        this.connectionHandler = connectionHandler;
        this.collectionName = collectionName;
    }

    /** The schema table and column name where the structures come from (a registration schema). */
    public SqlStructureCollectionImpl(ConnectionHandler connectionHandler, String collectionName,
            String schemaTableName, String schemaColumnName) {
        // Delegates to the two-argument constructor; the schema names are not stored.
        this(connectionHandler, collectionName);
    }

    public SqlStructureCollectionImpl(ConnectionHandler connectionHandler, String collectionName,
            String schemaTableName, String schemaColumnName, String ignoredSuffix, boolean isRegenerateMode) {
        this(connectionHandler, collectionName);
    }

    @Override
    public void handleRecord(StructureCollectionModification m) throws PersistenceException {
        try {
            List<Long> ids = new ArrayList<Long>();
            String change;
            if (m instanceof StructureCollectionInsert) {
                StructureCollectionInsert insert = (StructureCollectionInsert) m;
                // Without returnId the record is cloned first, so the id and time stamp that
                // insert adds land in the clone and the caller's record is untouched. With
                // returnId they land in the caller's record.
                StructureRecord r = insert.isReturnId() ? insert.getStructureRecord() : insert.getStructureRecord().clone();
                insert(r);
                ids.add(r.getId());
                change = "Insert:";
            } else if (m instanceof StructureCollectionUpdate) {
                StructureRecord r = ((StructureCollectionUpdate) m).getStructureRecord();
                update(r);
                ids.add(r.getId());
                change = "Update:";
            } else if (m instanceof StructureCollectionDelete) {
                ids.add(((StructureCollectionDelete) m).getId());
                // A single-id delete goes through the same per-id loop as the multiple delete.
                delete(ids);
                change = "Deleted:";
            } else {
                // Any modification not matched above is cast to StructureCollectionDeleteMultiple.
                // Its ids are read first so that each can be deleted and logged by id. A condition
                // that matches no row deletes and logs nothing.
                Statement st = con().createStatement();
                try {
                    ResultSet rs = st.executeQuery("SELECT cd_id FROM " + collectionName + " WHERE "
                            + ((StructureCollectionDeleteMultiple) m).getCondition());
                    while (rs.next()) {
                        ids.add(rs.getLong(1));
                    }
                } finally {
                    st.close();
                }
                delete(ids);
                change = "Deleted:";
            }
            // Logging happens after the change and only if the change succeeded; an SQLException
            // anywhere is rethrown as PersistenceException.
            if (m.isLoggingEnabled()) {
                log(change, ids);
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    private Connection con() {
        return connectionHandler.getConnection();
    }

    /** Inserts the record's values (a missing id is the largest plus one; the time stamp is now). */
    private void insert(StructureRecord r) throws SQLException {
        if (r.getId() == null) {
            // MAX over an empty table is SQL NULL, which getLong reads as 0, so the first id is 1.
            // With ids up to 41, the new id is 42.
            r.setId(nextId("SELECT MAX(cd_id) FROM " + collectionName));
        }
        // Read after the id is set. For StructureRecordImpl this is the live map, so the id and
        // the time stamp added next are among the columns.
        Map<String, Object> values = r.getValues();
        if (!values.containsKey("CD_TIMESTAMP")) {
            r.setValue("CD_TIMESTAMP", new Timestamp(System.currentTimeMillis()), false);
        }
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        // Columns and placeholders are built in the same pass, so the nth column gets the nth
        // parameter. For example, {CD_ID=42, CD_SMILES="CCO"} gives "(CD_ID, CD_SMILES) VALUES (?,
        // ?)".
        for (Map.Entry<String, Object> e : values.entrySet()) {
            cols.append(cols.length() == 0 ? "" : ", ").append(e.getKey());
            marks.append(marks.length() == 0 ? "?" : ", ?");
            params.add(e.getValue());
        }
        execute("INSERT INTO " + collectionName + " (" + cols + ") VALUES (" + marks + ")", params);
    }

    /** Sets the changed values of the record's row. */
    private void update(StructureRecord r) throws SQLException {
        StringBuilder sets = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        for (Map.Entry<String, Object> e : r.getValues().entrySet()) {
            // The id is the WHERE key, and keys marked unchanged keep their database value, so
            // neither is set.
            if (!e.getKey().equals("CD_ID") && !r.isUnchanged(e.getKey())) {
                sets.append(sets.length() == 0 ? "" : ", ").append(e.getKey()).append(" = ?");
                params.add(e.getValue());
            }
        }
        // The time stamp is set to now unless the record brings a changed one, so the SET list is
        // never empty. For example, CD_ID 5, a changed CD_SMILES "CCO" and no time stamp give "SET
        // CD_SMILES = ?, CD_TIMESTAMP = ? WHERE cd_id = ?" bound to "CCO", now and 5.
        if (!r.getValues().containsKey("CD_TIMESTAMP") || r.isUnchanged("CD_TIMESTAMP")) {
            sets.append(sets.length() == 0 ? "" : ", ").append("CD_TIMESTAMP = ?");
            params.add(new Timestamp(System.currentTimeMillis()));
        }
        // Bound last to match the WHERE placeholder.
        params.add(r.getId());
        execute("UPDATE " + collectionName + " SET " + sets + " WHERE cd_id = ?", params);
    }

    private void delete(List<Long> ids) throws SQLException {
        for (Long id : ids) {
            List<Object> params = new ArrayList<Object>();
            params.add(id);
            execute("DELETE FROM " + collectionName + " WHERE cd_id = ?", params);
        }
    }

    /** A log row per change and registered cache id. */
    private void log(String change, List<Long> ids) throws SQLException {
        // The cache ids are read once and passed with each entry; entries look like "Deleted:12".
        List<String> cacheIds = DatabaseProperties.getRegisteredCacheIds(connectionHandler);
        String logTable = TableInfo.getLogTableName(collectionName);
        for (Long id : ids) {
            UpdateHandler.writeLog(con(), logTable, cacheIds, change + id);
        }
    }

    private long nextId(String maxSql) throws SQLException {
        Statement st = con().createStatement();
        try {
            ResultSet rs = st.executeQuery(maxSql);
            // Without a result row the id also starts at 1.
            return rs.next() ? rs.getLong(1) + 1 : 1;
        } finally {
            st.close();
        }
    }

    private void execute(String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = con().prepareStatement(sql);
        try {
            for (int i = 0; i < params.size(); i++) {
                // setObject leaves the SQL type to the driver, matching whatever Java type the
                // record holds.
                ps.setObject(i + 1, params.get(i));
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
