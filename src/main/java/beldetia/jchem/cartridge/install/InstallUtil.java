package beldetia.jchem.cartridge.install;

import beldetia.jchem.cartridge.install.params.InstallParameters;

import java.util.ArrayList;
import java.util.List;

public class InstallUtil {

    /**
     * Drops a trailing "as sysdba" or "as sysoper" from a login, leaving the user name.
     */
    public static String trimSYSLogin(String login) {
        if (login == null) {
            return null;
        }
        return login.replaceFirst("(?i)\\s+as\\s+(sysdba|sysoper)\\s*$", "").trim();
    }

    /**
     * The Java permission the user (or role) needs in the database to open connections to the
     * JChem Server: connect to and resolve host:port. Before Oracle 10 the permission type was
     * given without the policy schema ("SYS:").
     */
    public static List<String> getJavaPermGrantStmts(String user, String host, String port,
            InstallParameters.DbVersion version) {
        String permType = (version != null && version.major < 10 ? "" : "SYS:")
                + "java.net.SocketPermission";
        List<String> sqlList = new ArrayList<String>();
        sqlList.add("call dbms_java.grant_permission('" + user.toUpperCase() + "', '" + permType
                + "', '" + host + ":" + port + "', 'connect,resolve')");
        return sqlList;
    }
}
