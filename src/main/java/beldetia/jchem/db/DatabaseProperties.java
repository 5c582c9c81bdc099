package beldetia.jchem.db;

import beldetia.jchem.version.VersionInfo;
import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The property table: a name/value table holding the version of the database tools and the
 * settings of the structure tables.
 */
public class DatabaseProperties {

    /** name of the property table when none is given */
    public static final String DEFAULT_PROPERTY_TABLE = "JChemProperties";

    /** name of the entry that holds the version the tables were made with */
    public static final String VERSION_PROPERTY = "version";

    private DatabaseProperties() {
    }

    /**
     * Tells whether the handler's property table exists (its name is looked up as given, in upper
     * and in lower case).
     */
    public static boolean propertyTableExists(ConnectionHandler conh) throws SQLException {
        return tableExists(conh.getConnection(), conh.getPropertyTable());
    }

    static boolean tableExists(Connection con, String name) throws SQLException {
        DatabaseMetaData md = con.getMetaData();
        String[] names = {name, name.toUpperCase(), name.toLowerCase()};
        for (String n : names) {
            ResultSet rs = md.getTables(con.getCatalog(), null, n, new String[] {"TABLE"});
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
