package beldetia.jchem.db;

import beldetia.jchem.version.VersionInfo;
import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.impl.sql.SqlStructureCollectionMetaData;
import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The property table: a name/value table holding the version of the database tools and the
 * settings of the structure tables.
 */
public class DatabaseProperties {

    /** name of the property table when none is given */
    public static final String DEFAULT_PROPERTY_TABLE = "JChemProperties";

    /** name of the entry that holds the version the tables were made with */
    public static final String VERSION_PROPERTY = "version";

    /** entry holding the id of the property table (the caches' keys start with it) */
    public static final String PROPERTY_TABLE_ID_PROPERTY = "propertyTable.id";

    private final ConnectionHandler conh;

    private final boolean indexTable;

    private DatabaseProperties() {
        conh = null;
        indexTable = false;
    }

    /**
     * The entries of the handler's property table. indexTable: the structure tables are index
     * tables of the cartridge (their entries are "idxtable.NAME.key").
     */
    public DatabaseProperties(ConnectionHandler conh, boolean indexTable) {
        this.conh = conh;
        this.indexTable = indexTable;
    }

    public boolean isIndexTable() {
        return indexTable;
    }

    /** The prefix of a structure table's entries: "table.NAME." or "idxtable.NAME.". */
    public String getTablePrefix(String table) {
        return indexTable ? "idxtable." + table.toUpperCase() + "." : "table." + table + ".";
    }

    /** Removes the chemical term of a column of the table. */
    public void deleteChemTermForColumn(String table, String column) throws SQLException {
        try {
            new SqlStructureCollectionMetaData(this, table).deleteChemTermForColumn(column);
        } catch (PersistenceException e) {
            throw new SQLException(e);
        }
    }

    /** the entries read by {@link #snapshot()}, null when they are read from the table */
    private Map<String, String> entries;

    /**
     * The entries as they stand now, read at once: reading them later needs no connection.
     */
    public DatabaseProperties snapshot() throws SQLException {
        DatabaseProperties copy = new DatabaseProperties(conh, indexTable);
        copy.entries = new HashMap<String, String>();
        Statement st = conh.getConnection().createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT prop_name, prop_value FROM " + conh.getPropertyTable());
            while (rs.next()) {
                copy.entries.put(rs.getString(1), rs.getString(2));
            }
        } finally {
            st.close();
        }
        return copy;
    }

    /** An entry of the property table, or null. */
    public String getProperty(String name) throws SQLException {
        return entries != null ? entries.get(name) : getProperty(conh, name);
    }

    public void setProperty(String name, String value) throws SQLException {
        setProperty(conh, name, value);
    }

    /** The table type (0 molecules, 1 reactions, 2 any, 3 Markush, 4 queries), -1 if unknown. */
    public int getTableType(String table) throws SQLException {
        String v = getProperty(getTablePrefix(table) + "type");
        return v == null ? -1 : Integer.parseInt(v);
    }

    /** An entry ("Type", "Settings") of a descriptor of the table, or null. */
    public String getMDTableProperty(String table, String descriptorName, String key) throws SQLException {
        return getProperty(getTablePrefix(table) + descriptorName + "." + key);
    }

    /** Whether the connection may not write. */
    public boolean isDatabaseReadonly() throws SQLException {
        return conh.getConnection().isReadOnly();
    }

    /** The structure tables that have entries. */
    public List<String> getStructureTableNames() throws SQLException {
        List<String> names = new ArrayList<String>();
        PreparedStatement ps = conh.getConnection().prepareStatement(
                "SELECT prop_name FROM " + conh.getPropertyTable() + " WHERE prop_name LIKE ?");
        try {
            ps.setString(1, "table.%.type");
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String n = rs.getString(1);
                names.add(n.substring(6, n.length() - 5));
            }
        } finally {
            ps.close();
        }
        return names;
    }

    /** The id of the property table, made on first use. */
    public String getPropertyTableId() throws SQLException {
        String id = getProperty(conh, PROPERTY_TABLE_ID_PROPERTY);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            setProperty(conh, PROPERTY_TABLE_ID_PROPERTY, id);
        }
        return id;
    }

    /** The names of the tables of the connection's database. */
    public static List<String> getExistingTables(ConnectionHandler conh) throws SQLException {
        List<String> names = new ArrayList<String>();
        Connection con = conh.getConnection();
        ResultSet rs = con.getMetaData().getTables(con.getCatalog(), null, "%", new String[] {"TABLE"});
        try {
            while (rs.next()) {
                names.add(rs.getString("TABLE_NAME"));
            }
        } finally {
            rs.close();
        }
        return names;
    }

    /**
     * The cache registration table of the property table: its name with "_CR" appended, made
     * when it does not exist (cache_id, registration_time, is_protected, property_table).
     */
    public static String getCacheRegistrationTableName(ConnectionHandler conh) throws SQLException {
        String name = conh.getPropertyTable() + "_CR";
        if (!tableExists(conh.getConnection(), name)) {
            Statement st = conh.getConnection().createStatement();
            try {
                st.executeUpdate("CREATE TABLE " + name + " (cache_id VARCHAR(32) NOT NULL PRIMARY KEY,"
                        + " registration_time TIMESTAMP NULL, is_protected INTEGER NOT NULL,"
                        + " property_table VARCHAR(200) NOT NULL)");
            } finally {
                st.close();
            }
        }
        return name;
    }

    /**
     * The cache ids registered for the handler's property table (each gets its own log rows),
     * however the registration names it (with or without its schema, in any case).
     */
    public static List<String> getRegisteredCacheIds(ConnectionHandler conh) throws SQLException {
        List<String> cacheIds = new ArrayList<String>();
        String name = conh.getPropertyTable().substring(conh.getPropertyTable().indexOf('.') + 1);
        PreparedStatement ps = conh.getConnection().prepareStatement(
                "SELECT cache_id, property_table FROM " + getCacheRegistrationTableName(conh));
        try {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String registered = rs.getString(2);
                if (registered.substring(registered.indexOf('.') + 1).equalsIgnoreCase(name)) {
                    cacheIds.add(rs.getString(1));
                }
            }
        } finally {
            ps.close();
        }
        return cacheIds;
    }

    /**
     * Tells whether the handler's property table exists (its name is looked up as given, in upper
     * and in lower case).
     */
    public static boolean propertyTableExists(ConnectionHandler conh) throws SQLException {
        return tableExists(conh.getConnection(), conh.getPropertyTable());
    }

    /** Whether the table ("SCHEMA.TABLE" or "TABLE"; the schema is MariaDB's catalog, Oracle's schema) exists. */
    public static boolean tableExists(Connection con, String name) throws SQLException {
        DatabaseMetaData md = con.getMetaData();
        int dot = name.indexOf('.');
        String schema = dot < 0 ? null : name.substring(0, dot);
        name = name.substring(dot + 1);
        boolean oracle = DatabaseOptions.getDBMSType(con) == 1;
        String[] names = {name, name.toUpperCase(), name.toLowerCase()};
        for (String n : names) {
            ResultSet rs = md.getTables(schema == null || oracle ? con.getCatalog() : schema,
                    schema != null && oracle ? schema.toUpperCase() : null, n, new String[] {"TABLE"});
            try {
                if (rs.next()) {
                    return true;
                }
            } finally {
                rs.close();
            }
        }
        return false;
    }

    /**
     * Creates the handler's property table and records the current version in it. Fails with
     * SQLException when the table exists.
     */
    public static void createPropertyTable(ConnectionHandler conh) throws SQLException {
        Statement st = conh.getConnection().createStatement();
        try {
            st.executeUpdate("CREATE TABLE " + conh.getPropertyTable()
                    + " (prop_name VARCHAR(200) NOT NULL PRIMARY KEY, prop_value VARCHAR(4000))");
        } finally {
            st.close();
        }
        setProperty(conh, VERSION_PROPERTY, VersionInfo.JCHEM_VERSION);
    }

    /** The value of a property, or null if it is not set. */
    public static String getProperty(ConnectionHandler conh, String name) throws SQLException {
        PreparedStatement ps = conh.getConnection().prepareStatement(
                "SELECT prop_value FROM " + conh.getPropertyTable() + " WHERE prop_name = ?");
        try {
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            ps.close();
        }
    }

    /** Sets a property, replacing its former value. */
    public static void setProperty(ConnectionHandler conh, String name, String value)
            throws SQLException {
        removeProperty(conh, name);
        PreparedStatement ps = conh.getConnection().prepareStatement(
                "INSERT INTO " + conh.getPropertyTable() + " (prop_name, prop_value) VALUES (?, ?)");
        try {
            ps.setString(1, name);
            ps.setString(2, value);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    public static void removeProperty(ConnectionHandler conh, String name) throws SQLException {
        PreparedStatement ps = conh.getConnection().prepareStatement(
                "DELETE FROM " + conh.getPropertyTable() + " WHERE prop_name = ?");
        try {
            ps.setString(1, name);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
