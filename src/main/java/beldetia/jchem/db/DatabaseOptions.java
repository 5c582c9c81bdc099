package beldetia.jchem.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The database product behind a connection.
 */
public final class DatabaseOptions {

    private DatabaseOptions() {
    }

    /** 1 Oracle, 3 MySQL or MariaDB, 7 PostgreSQL, 8 HSQLDB, 0 other. */
    public static int getDBMSType(Connection con) throws SQLException {
        String name = con.getMetaData().getDatabaseProductName().toLowerCase();
        if (name.contains("oracle")) {
            return 1;
        } else if (name.contains("mysql") || name.contains("mariadb")) {
            return 3;
        } else if (name.contains("postgres")) {
            return 7;
        } else if (name.contains("hsql")) {
            return 8;
        }
        return 0;
    }

    /** The type of the handler's connection (see getDBMSType(Connection)); 0 when unknown. */
    public static int getDBMSType(beldetia.util.ConnectionHandler conh) {
        try {
            return getDBMSType(conh.getConnection());
        } catch (SQLException e) {
            return 0;
        }
    }

    /** Sets the rows fetched at a time. */
    public static void setFetchSize(Statement stmt, int size, int dbmsType) throws SQLException {
        stmt.setFetchSize(size);
    }

    /** Names the property table: its "propertytable.identifier" entry is the table's id. */
    public static void setPropertyTableIdentifier(DatabaseProperties dbProps) throws SQLException {
        dbProps.setProperty("propertytable.identifier", dbProps.getPropertyTableId());
    }
}
