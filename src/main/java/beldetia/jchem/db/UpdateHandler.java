package beldetia.jchem.db;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.jchem.base.persist.impl.StructureRecordImpl;
import beldetia.jchem.base.persist.impl.sql.SqlStructureCollectionMetaData;
import beldetia.jchem.base.search.structurerecord.StructureRecordMaker;
import beldetia.struc.Molecule;
import beldetia.util.ConnectionHandler;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates and drops structure tables: the table itself, its log table and its entries in the
 * property table. An instance writes the rows of one structure table (an index table of the
 * cartridge too): the values computed from a structure as the table's entries say, its id, the
 * ROWID of the row it comes from and the values of the additional columns.
 */
public class UpdateHandler {

    /** Mode: insert, the id is the largest plus one. */
    public static final int INSERT = 1;

    /** Mode: insert with the id given by {@link #setID(int)}. */
    public static final int INSERT_WITH_ID = 2;

    /** Mode: the row of the id given by {@link #setID(int)} gets the values. */
    public static final int UPDATE = 3;

    /** Default fingerprint settings of a new table, by table type (0 molecules .. 4 queries). */
    public static final int[] FP_DEFAULT_LENGTH_IN_INTS = {16, 16, 16, 16, 16};
    public static final int[] FP_DEFAULT_BITS_PER_PATTERN = {2, 2, 2, 2, 2};
    public static final int[] FP_DEFAULT_PATTERN_LENGTH = {5, 5, 5, 5, 5};

    /**
     * The values computed from one structure, ready to be written.
     */
    public static class RowData implements Serializable {

        private static final long serialVersionUID = 1L;

        /** the structure as given */
        public byte[] molString;

        /** column (upper case) to value */
        final Map<String, Object> values;

        RowData(byte[] molString, Map<String, Object> values) {
            this.molString = molString;
            this.values = values;
        }
    }

    private static final String[] STRUCTURE_COLUMN_TYPES = {"BLOB", "CLOB"};

    /** keys of a structure table's entries in the property table, after "table.NAME." */
    private static final String[] TABLE_PROPERTIES = {
        "type", "fp.numberOfBits", "fp.numberOfOnes", "fp.numberOfEdges",
        "standardizerConfig", "tautomerDuplicateChecking"
    };

    private UpdateHandler() {
    }

    /** A column value of a structure table row: its name, SQL type and value. */
    public static class Field {

        public String name;

        public int type;

        public Object value;

        public Field(String name, int type, Object value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Creates the structure table (cd_id key, structure, SMILES, formula, weight, hash, flags,
     * time stamp, fingerprint columns cd_fp1..N, cd_markush for Markush tables, cd_smarts for
     * query tables, the {@link CdTableField} columns, then the extra column definitions as given),
     * its log table and its property entries.
     */
    public static void createStructureTable(ConnectionHandler conh, StructureTableOptions options)
            throws SQLException {
        String name = options.getName();
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name).append(" (")
                .append("cd_id INTEGER NOT NULL PRIMARY KEY, ")
                .append("cd_structure ").append(STRUCTURE_COLUMN_TYPES[options.getStructureColumnType()])
                .append(" NOT NULL, ")
                .append("cd_smiles VARCHAR(4000), cd_formula VARCHAR(100), cd_molweight DOUBLE PRECISION, ")
                .append("cd_hash INTEGER NOT NULL, cd_flags VARCHAR(20), cd_timestamp TIMESTAMP NOT NULL");
        for (int i = 1; i <= options.getFpNumberOfInts(); i++) {
            sql.append(", cd_fp").append(i).append(" INTEGER NOT NULL");
        }
        if (options.getTableType() == 3) {
            sql.append(", cd_markush BLOB");
        }
        if (options.getTableType() == 4) {
            sql.append(", cd_smarts VARCHAR(4000)");
        }
        for (CdTableField f : CdTableField.values()) {
            sql.append(", ").append(f.getFieldName()).append(" ").append(f.getSqlType());
        }
        if (options.getExtraColumnDefinitions() != null) {
            sql.append(options.getExtraColumnDefinitions());
        }
        sql.append(")");
        Statement st = conh.getConnection().createStatement();
        try {
            st.executeUpdate(sql.toString());
            st.executeUpdate("CREATE TABLE " + TableInfo.getLogTableName(name)
                    + " (update_id INTEGER NOT NULL PRIMARY KEY, update_info VARCHAR(120) NOT NULL,"
                    + " cache_id VARCHAR(32) NOT NULL)");
        } finally {
            st.close();
        }
        String[] values = {
            String.valueOf(options.getTableType()), String.valueOf(options.getFpNumberOfInts() * 32),
            String.valueOf(options.getFpNumberOfOnes()), String.valueOf(options.getFpNumberOfEdges()),
            options.getStandardizerConfig(), String.valueOf(options.isTautomerDuplicateChecking())
        };
        for (int i = 0; i < TABLE_PROPERTIES.length; i++) {
            if (values[i] != null) {
                DatabaseProperties.setProperty(conh, "table." + name + "." + TABLE_PROPERTIES[i], values[i]);
            }
        }
    }

    /**
     * Drops the structure table, its log table and its property entries. Throws SQLException if
     * the table does not exist.
     */
    public static void dropStructureTable(ConnectionHandler conh, String name) throws SQLException {
        Statement st = conh.getConnection().createStatement();
        try {
            st.executeUpdate("DROP TABLE " + name);
            try {
                st.executeUpdate("DROP TABLE " + TableInfo.getLogTableName(name));
            } catch (SQLException e) {
                // a table without log table is dropped all the same
            }
        } finally {
            st.close();
        }
        for (String key : TABLE_PROPERTIES) {
            DatabaseProperties.removeProperty(conh, "table." + name + "." + key);
        }
    }

    private ConnectionHandler conh;
    private int mode;
    private String tableName;
    private String[] additionalColumns;
    private Set<String> tableColumns;
    private StructureRecordMaker recordMaker;
    private Object[] additionalValues;
    private boolean emptyStructuresAllowed;
    private boolean ignoreChemicalTermsExceptions;
    private boolean loggingEnabled = true;
    private boolean duplicateFiltering;
    private Integer id;
    private String rowid;
    private RowData rowData;

    /**
     * A handler writing rows of a structure table.
     * @param conh the connection, its property table holds the table's entries
     * @param mode {@link #INSERT} or {@link #INSERT_WITH_ID}
     * @param tableName the structure table
     * @param additionalColumns comma-separated columns set by
     *        {@link #setValueForAdditionalColumn(int, Object)} (1 is the first), or null
     * @param srcTable the table the structures come from, or null
     * @param srcColumn its structure column, or null
     */
    public UpdateHandler(ConnectionHandler conh, int mode, String tableName, String additionalColumns,
            String srcTable, String srcColumn) throws SQLException {
        this.conh = conh;
        this.mode = mode;
        this.tableName = tableName;
        this.additionalColumns = additionalColumns == null || additionalColumns.trim().length() == 0
                ? new String[0] : additionalColumns.split(",");
        additionalValues = new Object[this.additionalColumns.length];
        tableColumns = new HashSet<String>();
        Statement st = conh.getConnection().createStatement();
        try {
            ResultSetMetaData md = st.executeQuery("SELECT * FROM " + tableName + " WHERE 1 = 0").getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                tableColumns.add(md.getColumnName(i).toUpperCase());
            }
        } finally {
            st.close();
        }
        // a table filled from a source table is an index table (cartridge mode)
        // the table's entries are read now: row data may be made after the connection is closed
        recordMaker = new StructureRecordMaker(new SqlStructureCollectionMetaData(
                new DatabaseProperties(conh, srcTable != null).snapshot(), tableName));
    }

    public void setEmptyStructuresAllowed(boolean allowed) {
        emptyStructuresAllowed = allowed;
        recordMaker.setEmptyStructuresAllowed(allowed);
    }

    /** Chemical-term columns are not calculated here; the setting is kept. */
    public void setIgnoreChemicalTermsExceptions(boolean ignore) {
        ignoreChemicalTermsExceptions = ignore;
    }

    /** Whether changes are logged for the caches (rows of the log table). */
    public void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    /** Whether a structure already stored is refused ({@link #execute} gives minus its id). */
    public void setDuplicateFiltering(boolean filtering) {
        duplicateFiltering = filtering;
    }

    public void setID(int id) {
        this.id = id;
    }

    /** The ROWID of the source row, written into the rid column. */
    public void setROWID(String rowid) {
        this.rowid = rowid;
    }

    /**
     * Computes the values of the structure.
     * @throws MolFormatException if it cannot be read
     */
    public void setStructure(byte[] structure) throws Exception {
        rowData = createRowData(structure);
    }

    public void setRowData(RowData rowData) {
        this.rowData = rowData;
    }

    /**
     * The values of a structure as the table's entries say (standardized, fingerprints ...).
     * @throws MolFormatException if it cannot be read, or it is empty and empty structures are
     *         not allowed
     */
    public RowData createRowData(byte[] structure) throws Exception {
        Molecule mol = structure == null || structure.length == 0 ? new Molecule()
                : MolImporter.importMol(structure);
        if (mol.getAtomCount() == 0 && !emptyStructuresAllowed) {
            throw new MolFormatException("Empty structure");
        }
        StructureRecordImpl record = new StructureRecordImpl();
        recordMaker.insertRecord(mol, record);
        return new RowData(structure, new LinkedHashMap<String, Object>(record.getValues()));
    }

    public void setValueForAdditionalColumn(int index, Object value) {
        additionalValues[index - 1] = value;
    }

    /** The SQL type (java.sql.Types) is taken from the value itself here. */
    public void setValueForAdditionalColumn(int index, Object value, int sqlType) {
        setValueForAdditionalColumn(index, value);
    }

    /** Writes the row and commits. */
    public int execute() throws SQLException {
        return execute(true);
    }

    /**
     * Writes the row of the structure set last.
     * @param commit whether to commit
     * @return the id of the row; with duplicate filtering, minus the id of the row that holds
     *         the same structure (nothing is written then)
     */
    public int execute(boolean commit) throws SQLException {
        Map<String, Object> values = new LinkedHashMap<String, Object>(rowData.values);
        if (duplicateFiltering) {
            int dup = findDuplicate(values);
            if (dup > 0) {
                return -dup;
            }
        }
        int cdId = mode != INSERT && id != null ? id : nextId();
        values.put("CD_ID", cdId);
        if (rowid != null) {
            values.put("RID", rowid);
        }
        values.put("CD_TIMESTAMP", new Timestamp(System.currentTimeMillis()));
        for (int i = 0; i < additionalColumns.length; i++) {
            values.put(additionalColumns[i].trim().toUpperCase(), additionalValues[i]);
        }
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (tableColumns.contains(e.getKey())) {
                cols.append(cols.length() == 0 ? "" : ", ").append(e.getKey());
                marks.append(marks.length() == 0 ? "?" : ", ?");
                params.add(e.getValue());
            }
        }
        String sql = "INSERT INTO " + tableName + " (" + cols + ") VALUES (" + marks + ")";
        if (mode == UPDATE) {
            sql = "UPDATE " + tableName + " SET " + cols.toString().replace(",", " = ?,") + " = ? WHERE cd_id = ?";
            params.add(cdId);
        }
        PreparedStatement ps = conh.getConnection().prepareStatement(sql);
        try {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        if (loggingEnabled) {
            logChange(mode == UPDATE ? "Update:" : "Insert:", cdId);
        }
        if (commit) {
            conh.getConnection().commit();
        }
        return cdId;
    }

    /** The id of a valid row of the same hash that holds the same structure, 0 if none. */
    private int findDuplicate(Map<String, Object> values) throws SQLException {
        String key = values.containsKey("CD_SMILES") ? "CD_SMILES" : "CD_SMARTS";
        String sql = "SELECT cd_id, " + key + " FROM " + tableName + " WHERE cd_hash = ?"
                + (tableColumns.contains("CD_INVALID") ? " AND cd_invalid = 0" : "");
        PreparedStatement ps = conh.getConnection().prepareStatement(sql);
        try {
            ps.setObject(1, values.get("CD_HASH"));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                if (values.get(key) != null
                        && DuplicateSearcher.sameStructure((String) values.get(key), rs.getString(2))) {
                    return rs.getInt(1);
                }
            }
            return 0;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException("Cannot compare the structure with the rows of " + tableName, e);
        } finally {
            ps.close();
        }
    }

    private int nextId() throws SQLException {
        Statement st = conh.getConnection().createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT MAX(cd_id) FROM " + tableName);
            return rs.next() ? rs.getInt(1) + 1 : 1;
        } finally {
            st.close();
        }
    }

    /** A log row ("Insert:id", "Update:id") per cache id registered for the property table. */
    private void logChange(String change, int cdId) throws SQLException {
        writeLog(conh.getConnection(), TableInfo.getLogTableName(tableName),
                DatabaseProperties.getRegisteredCacheIds(conh), change + cdId);
    }

    /** A row of the info per cache id in the log table, each under the next update id. */
    public static void writeLog(Connection con, String logTable, List<String> cacheIds, String info)
            throws SQLException {
        for (String cacheId : cacheIds) {
            Statement st = con.createStatement();
            long updateId;
            try {
                ResultSet rs = st.executeQuery("SELECT MAX(update_id) FROM " + logTable);
                updateId = rs.next() ? rs.getLong(1) + 1 : 1;
            } finally {
                st.close();
            }
            PreparedStatement ps = con.prepareStatement(
                    "INSERT INTO " + logTable + " (update_id, update_info, cache_id) VALUES (?, ?, ?)");
            try {
                ps.setLong(1, updateId);
                ps.setString(2, info);
                ps.setString(3, cacheId);
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        }
    }

    /** Ends the work of the handler; the connection stays open. */
    public void close() throws SQLException {
        rowData = null;
    }
}
