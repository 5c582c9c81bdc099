package beldetia.util;

import beldetia.jchem.db.DatabaseProperties;

/**
 * Connection settings offered by the connection dialog: the known JDBC drivers (name, class,
 * URL template) and the values of the last connection (driver, URL, login, property table).
 */
public class ConnectionParameters {

    private static final String[][] DRIVERS = {
        {"MariaDB", "org.mariadb.jdbc.Driver",
            "jdbc:mariadb://localhost:3306/database?sessionVariables=sql_mode=ORACLE,default_storage_engine=MyISAM"},
        {"PostgreSQL", "org.postgresql.Driver", "jdbc:postgresql://localhost:5432/database"},
    };

    private int driverIndex = 0;
    private String driverClass = DRIVERS[0][1];
    private String url = DRIVERS[0][2];
    private String login = "";
    private String password = "";
    private boolean rememberPassword = false;
    private String propertyTable = DatabaseProperties.DEFAULT_PROPERTY_TABLE;

    public int getDriverCount() {
        return DRIVERS.length;
    }

    public String getDriverName(int i) {
        return DRIVERS[i][0];
    }

    public String getDriverClass(int i) {
        return DRIVERS[i][1];
    }

    public String getUrlTemplate(int i) {
        return DRIVERS[i][2];
    }

    /** Index of the last driver; the driver count stands for a driver not in the list. */
    public int getDriverIndex() {
        return driverIndex;
    }

    public void setDriverIndex(int driverIndex) {
        this.driverIndex = driverIndex;
    }

    public String getDriver() {
        return driverClass;
    }

    public void setDriver(String driverClass) {
        this.driverClass = driverClass;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /** The password is kept only when it is to be remembered. */
    public String getPassword() {
        return rememberPassword ? password : "";
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getRememberPassword() {
        return rememberPassword;
    }

    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    public String getPropertyTable() {
        return propertyTable;
    }

    public void setPropertyTable(String propertyTable) {
        this.propertyTable = propertyTable;
    }
}
