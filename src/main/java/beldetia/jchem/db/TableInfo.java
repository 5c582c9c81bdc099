package beldetia.jchem.db;

import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.impl.sql.SqlStructureCollectionMetaData;
import beldetia.jchem.version.VersionInfo;
import beldetia.util.ConnectionHandler;

import java.sql.SQLException;
import java.util.Map;

/**
 * Names of the helper tables that belong to a structure table.
 */
public class TableInfo {

    /** An empty structure, stored in place of one that cannot be read. */
    public static final byte[] EMPTY_STRUCTURE_AS_BYTES = new byte[0];

    private TableInfo() {
    }

    /** Marks the table changed: its "validityTimestamp" entry becomes now. */
    public static void resetTableValidityTimestamp(DatabaseProperties dbProp, String table) throws SQLException {
        dbProp.setProperty(dbProp.getTablePrefix(table) + "validityTimestamp",
                String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Adds the general entries a table needs that it lacks: the property table's identifier and
     * the version the property table was made with.
     */
    public static void ensureRequiredGeneralProperties(ConnectionHandler ch, boolean indexTable, String table)
            throws SQLException {
        DatabaseProperties dbProp = new DatabaseProperties(ch, indexTable);
        dbProp.getPropertyTableId();
        if (dbProp.getProperty(DatabaseProperties.VERSION_PROPERTY) == null) {
            dbProp.setProperty(DatabaseProperties.VERSION_PROPERTY, VersionInfo.JCHEM_VERSION);
        }
    }

    /** Saves the chemical terms of the table's columns (column name to expression). */
    public static void saveChemTermColNamesAndExprs(ConnectionHandler conh, DatabaseProperties dbProp, String table,
            Map<String, String> colNamesAndExprs) throws SQLException {
        SqlStructureCollectionMetaData md = new SqlStructureCollectionMetaData(dbProp, table);
        try {
            for (Map.Entry<String, String> e : colNamesAndExprs.entrySet()) {
                md.setChemTermForColumn(e.getKey(), e.getValue());
            }
        } catch (PersistenceException e) {
            throw new SQLException(e);
        }
    }

    /** The log table of a structure table: its name with "_UL" appended. */
    public static String getLogTableName(String tableName) {
        return tableName + "_UL";
    }
}
