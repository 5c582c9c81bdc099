package beldetia.jchem.db;

import beldetia.util.ConnectionHandler;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates and drops structure tables: the table itself, its log table and its entries in the
 * property table.
 */
public class UpdateHandler {

    private static final String[] STRUCTURE_COLUMN_TYPES = {"BLOB", "CLOB"};

    /** keys of a structure table's entries in the property table, after "table.NAME." */
    private static final String[] TABLE_PROPERTIES = {
        "type", "fp.numberOfBits", "fp.numberOfOnes", "fp.numberOfEdges",
        "standardizerConfig", "tautomerDuplicateChecking"
    };

    private UpdateHandler() {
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
}
