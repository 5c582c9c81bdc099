/*
 * Holds one set of database connection settings and the live java.sql.Connection made from them.
 * Callers set the driver, URL, login and password through the setters before calling connect() or
 * connectToDatabase(); connect() loads the driver class and asks DriverManager for a connection,
 * which getConnection() then hands out. setConnection() lets a connection made elsewhere take its
 * place, and close() ends whichever one is held. The driver name, property table and remember flag
 * are only stored here and play no part in connecting.
 */
package beldetia.util;

import beldetia.jchem.db.DatabaseProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Holds the settings of one database connection (driver, URL, login, property table) and the
 * connection made from them.
 */
public class ConnectionHandler {

    private String driverName;
    private String driver;
    private String url;
    private String loginName;
    private String password;
    private boolean rememberPassword;
    /**
     * Starts at the default table, and setPropertyTable falls back to the same value, so this
     * field is never blank.
     */
    private String propertyTable = DatabaseProperties.DEFAULT_PROPERTY_TABLE;
    private Connection connection;

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getDriver() {
        return driver;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    public boolean getRememberPassword() {
        return rememberPassword;
    }

    /**
     * An empty name or null gives the default property table.
     */
    public void setPropertyTable(String propertyTable) {
        // For example, " MYPROPS " is stored as "MYPROPS", while "   " or null restores
        // DatabaseProperties.DEFAULT_PROPERTY_TABLE.
        this.propertyTable = propertyTable == null || propertyTable.trim().length() == 0
                ? DatabaseProperties.DEFAULT_PROPERTY_TABLE : propertyTable.trim();
    }

    public String getPropertyTable() {
        return propertyTable;
    }

    /**
     * Loads the driver class and connects with the URL, login and password set.
     */
    public void connect() throws SQLException, ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        // Class.forName runs the driver's static initializer, which is how a JDBC driver registers
        // itself with DriverManager; a null or empty driver skips this step and relies on drivers
        // that are already registered.
        if (driver != null && driver.length() > 0) {
            Class.forName(driver).newInstance();
        }
        // The field is assigned only when getConnection returns, so a failed attempt leaves the
        // earlier connection field unchanged.
        connection = DriverManager.getConnection(url, loginName, password);
    }

    public void connectToDatabase() throws SQLException, ClassNotFoundException,
            InstantiationException, IllegalAccessException {
        connect();
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Closes the connection if there is one; a second call does nothing.
     */
    public void close() throws SQLException {
        Connection c = connection;
        // The field is cleared before close() is called, so even if close throws, the handler no
        // longer holds the connection and a later call returns at once.
        connection = null;
        if (c != null) {
            c.close();
        }
    }

    @Override
    public String toString() {
        // The password is left out of this text.
        return "driver=" + driver + ", url=" + url + ", login=" + loginName
                + ", property table=" + propertyTable;
    }
}
