/*
 * Reads rows of a structure table into in-memory StructureRecord lists, then hands them out
 * through an iterator that does no further database work. The id-list form splits the ids into
 * batches of MAX_IN, each batch turned into one parameterised IN query. The query for a batch, for
 * all rows, or for an ordered page is built by read(), which joins descriptor tables and the
 * indexed table as the requested column names call for. Cell values are converted by JDBC column
 * type.
 */
package beldetia.jchem.base.persist.impl.sql;

import beldetia.common.util.IntVector;
import beldetia.jchem.base.persist.ComplexStructureRecordRetriever;
import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.acceptor.IdAcceptor;
import beldetia.jchem.base.persist.impl.StructureRecordImpl;
import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.base.persist.util.CloseableExIterator;
import beldetia.jchem.db.DatabaseProperties;
import beldetia.jchem.db.MDTableHandler;
import beldetia.jchem.db.MarkushTableInfo;
import beldetia.util.ConnectionHandler;
import beldetia.util.DatabaseTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads rows of a structure table as records, in cd_id order. Ids are asked for with
 * "cd_id IN (?, ...)", at most 1000 a statement. Column names are given in upper case; a
 * descriptor column is "N.MD_DATA" (the N-th Markush descriptor) or "TABLE.N.MD_DATA", read from
 * its descriptor table when that exists; a column of the indexed table is "INDEXEDTABLE.COLUMN",
 * read from the indexed table's row whose ROWID the index row keeps in rid; no column list reads
 * every column of the table.
 */
public class SqlStructureRecordRetriever implements ComplexStructureRecordRetriever {

    /** ids in one IN list */
    static final int MAX_IN = 1000;

    /**
     * Not final: setConnectionHandler may swap it, and each read takes its connection from
     * whichever handler is current at that time.
     */
    private ConnectionHandler connectionHandler;
    private final String tableName;
    /**
     * May be null; then column names with a table prefix that are not descriptor columns are
     * skipped.
     */
    private final String indexedTableName;

    public SqlStructureRecordRetriever(ConnectionHandler connectionHandler, String tableName) {
        this(connectionHandler, tableName, null);
    }

    public SqlStructureRecordRetriever(ConnectionHandler connectionHandler, String tableName,
            String indexedTableName) {
        this.connectionHandler = connectionHandler;
        this.tableName = tableName;
        this.indexedTableName = indexedTableName;
    }

    @Override
    public void setConnectionHandler(ConnectionHandler connectionHandler) {
        this.connectionHandler = connectionHandler;
    }

    /** rowNums: the cd_ids to read, null for all; dbCache is not used (nothing is cached here). */
    @Override
    public CloseableExIterator<StructureRecord, PersistenceException> getRecordIterator(IntVector rowNums,
            List<String> columnNames, IdAcceptor idAcceptor, boolean dbCache) throws PersistenceException {
        try {
            List<StructureRecord> records = new ArrayList<StructureRecord>();
            if (rowNums == null) {
                read(columnNames, null, "", records, idAcceptor);
            } else {
                // For example, 2500 ids run three queries of 1000, 1000 and 500 ids. Records are
                // appended batch by batch, so each batch is sorted by cd_id, but the batches keep
                // the order of rowNums.
                for (int from = 0; from < rowNums.size(); from += MAX_IN) {
                    int to = Math.min(rowNums.size(), from + MAX_IN);
                    StringBuilder in = new StringBuilder(" WHERE t.cd_id IN (");
                    List<Object> params = new ArrayList<Object>();
                    for (int i = from; i < to; i++) {
                        in.append(i == from ? "?" : ", ?");
                        params.add(rowNums.get(i));
                    }
                    read(columnNames, params, in.append(")").toString(), records, idAcceptor);
                }
            }
            // All rows have been read by now, so the iterator holds no statement, and the rows are
            // all held in memory.
            return iterator(records);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    @Override
    public CloseableExIterator<StructureRecord, PersistenceException> getRecordIterator(IntVector rowNums,
            List<String> columnNames, boolean dbCache, boolean enablePreexecution) throws PersistenceException {
        return getRecordIterator(rowNums, columnNames, null, dbCache);
    }

    @Override
    public CloseableExIterator<StructureRecord, PersistenceException> getRecordIterator(IntVector rowNums,
            List<String> columnNames, boolean dbCache, IdAcceptor idAcceptor, boolean enablePreexecution)
            throws PersistenceException {
        return getRecordIterator(rowNums, columnNames, idAcceptor, dbCache);
    }

    /** limitCount 0: no limit. */
    @Override
    public CloseableExIterator<StructureRecord, PersistenceException> getRecordIterator(List<String> columnNames,
            String orderBy, int limitCount, int limitOffset) throws PersistenceException {
        try {
            List<StructureRecord> records = new ArrayList<StructureRecord>();
            // orderBy is put straight into the SQL after "t.", and read() adds no cd_id ordering
            // because the condition already contains ORDER BY.
            read(columnNames, null, " ORDER BY t." + orderBy, records, null);
            // Paging is done in memory after every row is read. For example, 12 rows with offset
            // 10 and count 5 give rows 10 and 11; an offset past the end gives an empty list.
            int from = Math.min(limitOffset, records.size());
            int to = limitCount > 0 ? Math.min(records.size(), from + limitCount) : records.size();
            return iterator(records.subList(from, to));
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    private void read(List<String> columnNames, List<Object> params, String condition,
            List<StructureRecord> records, IdAcceptor acceptor) throws SQLException {
        // The connection belongs to the handler and is not closed here; only the statement is.
        Connection con = connectionHandler.getConnection();
        StringBuilder select = new StringBuilder("SELECT t.cd_id");
        StringBuilder from = new StringBuilder(" FROM " + tableName + " t");
        // keys.get(i) is the record key of result column i + 2; a column that is skipped adds
        // neither a select item nor a key, which keeps the two in step.
        List<String> keys = new ArrayList<String>();
        if (columnNames == null) {
            select.append(", t.*");
        } else {
            for (String c : columnNames) {
                // "LOGP" is read from the table itself, "3.MD_DATA" from the table of Markush
                // descriptor 3, "MDTAB.3.MD_DATA" from MDTAB, and "INDEXEDTABLE.COLUMN" through
                // the index row's rid.
                String[] parts = c.split("\\.");
                if (parts.length == 1) {
                    select.append(", t.").append(c);
                } else if (c.toUpperCase().endsWith(".MD_DATA")) {
                    String md = parts.length > 2 ? parts[0]
                            : MDTableHandler.getMDTableName(tableName,
                                    MarkushTableInfo.getMarkushDescriptorNames()[Integer.parseInt(parts[0])]);
                    // A descriptor table that does not exist gives no key, so the record has no
                    // value for that name at all, not even null.
                    if (!DatabaseProperties.tableExists(con, md)) {
                        continue;
                    }
                    // The alias comes from keys.size(), so every joined table gets its own alias,
                    // such as m0 or x2.
                    String alias = "m" + keys.size();
                    select.append(", ").append(alias).append(".md_data");
                    // Outer joins keep rows that have no descriptor or indexed row; their values
                    // read as SQL NULL.
                    from.append(" LEFT OUTER JOIN ").append(md).append(" ").append(alias)
                            .append(" ON ").append(alias).append(".cd_id = t.cd_id");
                } else if (indexedTableName != null && c.startsWith(indexedTableName + ".")) {
                    String alias = "x" + keys.size();
                    select.append(", ").append(alias).append(".").append(c.substring(indexedTableName.length() + 1));
                    from.append(" LEFT OUTER JOIN ").append(indexedTableName).append(" ").append(alias)
                            .append(" ON ").append(alias).append(".ROWID = t.rid");
                } else {
                    continue; // a column of another table: there is none here
                }
                keys.add(c);
            }
        }
        // The ORDER BY test lets the paging method set its own order; otherwise rows come back
        // sorted by cd_id.
        String orderBy = condition.contains(" ORDER BY ") ? "" : " ORDER BY t.cd_id";
        PreparedStatement ps = con.prepareStatement(select.toString() + from + condition + orderBy);
        try {
            for (int i = 0; params != null && i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                long id = rs.getLong(1);
                // Filtering happens in Java after the fetch, so rejected rows are still
                // transferred; a null acceptor takes every row.
                if (acceptor != null && !acceptor.isAccepted(id)) {
                    continue;
                }
                StructureRecordImpl r = new StructureRecordImpl();
                r.setId(id);
                for (int col = 2; col <= md.getColumnCount(); col++) {
                    // With no column list, each column after the first is keyed by its upper-cased
                    // label, and that includes the table's own cd_id column from t.*.
                    String key = columnNames == null ? md.getColumnLabel(col).toUpperCase() : keys.get(col - 2);
                    r.setValue(key, value(rs, md, col), true);
                }
                records.add(r);
            }
        } finally {
            // Closing the statement also closes its ResultSet.
            ps.close();
        }
    }

    private static Object value(ResultSet rs, ResultSetMetaData md, int col) throws SQLException {
        // Binary and LOB columns are read whole, as byte arrays or strings, so a record holds no
        // reference to the open ResultSet.
        switch (md.getColumnType(col)) {
            case Types.BLOB:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return DatabaseTools.readBytes(rs, col);
            case Types.CLOB:
            case Types.NCLOB:
                return DatabaseTools.readString(rs, col);
            default:
                return rs.getObject(col);
        }
    }

    /**
     * close() has nothing to release, because read() has already closed its statement.
     */
    private static CloseableExIterator<StructureRecord, PersistenceException> iterator(List<StructureRecord> list) {
        final Iterator<StructureRecord> it = list.iterator();
        return new CloseableExIterator<StructureRecord, PersistenceException>() {
            public StructureRecord next() {
                return it.next();
            }

            public boolean hasNext() {
                return it.hasNext();
            }

            public void close() {
            }
        };
    }
}
