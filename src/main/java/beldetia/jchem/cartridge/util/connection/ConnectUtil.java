package beldetia.jchem.cartridge.util.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a connection to an Oracle database with the thin driver.
 */
public class ConnectUtil {

    public static final String DRIVER = "oracle.jdbc.OracleDriver";

    /**
     * @param type "sid" when name is the instance's SID, "service" when it is a service name
     */
    public static Connection getConnection(String host, String port, String name,
            String user, String password, String type)
            throws NumberFormatException, ClassNotFoundException, SQLException {
        Class.forName(DRIVER);
        return DriverManager.getConnection(getUrl(host, port, name, type), user, password);
    }

    public static String getUrl(String host, String port, String name, String type) {
        int portNumber = Integer.parseInt(port);
        if ("sid".equals(type)) {
            return "jdbc:oracle:thin:@" + host + ":" + portNumber + ":" + name;
        } else if ("service".equals(type)) {
            return "jdbc:oracle:thin:@//" + host + ":" + portNumber + "/" + name;
        }
        throw new IllegalArgumentException("Unknown connection type: " + type
                + " (sid or service)");
    }
}
