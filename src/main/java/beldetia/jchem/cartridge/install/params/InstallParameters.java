package beldetia.jchem.cartridge.install.params;

import beldetia.jchem.cartridge.install.InstallUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * What the install tools ask for: the cartridge owner, the JChem Server, the basic role, the
 * Oracle connection and the Oracle version.
 */
public class InstallParameters {

    /** The privileges the owner needs for the objects the cartridge creates. */
    public static final String[] JCHEM_OWNER_PRIVILEGES = {
            "create session",
            "create table",
            "create view",
            "create sequence",
            "create trigger",
            "create type",
            "create procedure",
            "create operator",
            "create indextype",
            "create materialized view",
            "create public synonym",
            "drop public synonym"};

    public final ConfigurationParameter jccOwnerLogin = ConfigurationParameter.create(
            "jcc.owner",
            "The Oracle user owning the JChem Cartridge objects",
            "JChem Cartridge owner",
            null,
            "JCHEM");

    public final ConfigurationParameter jchemServerHost = ConfigurationParameter.create(
            "jchem.server.host",
            "The host where the JChem Server runs; the database of {jcc.owner} connects to it",
            "JChem Server host",
            "localhost",
            "jcserver.example.com");

    public final ConfigurationParameter jchemServerPort = ConfigurationParameter.create(
            "jchem.server.port",
            "The RMI port of the JChem Server",
            "JChem Server port",
            "1099",
            "1099");

    public final ConfigurationParameter basicJccRole = ConfigurationParameter.create(
            "jcc.basic.role",
            "The role granted to the users of the JChem Cartridge installed in {jcc.owner}",
            "Basic JChem Cartridge role",
            "JCC_BASIC_ROLE",
            "JCC_BASIC_ROLE");

    public final ConfigurationParameter oracleHost = ConfigurationParameter.create(
            "oracle.host",
            "The host where the Oracle listener runs",
            "Oracle host",
            null,
            "dbhost.example.com");

    public final ConfigurationParameter oracleListenerPort = ConfigurationParameter.create(
            "oracle.listener.port",
            "The port of the Oracle listener",
            "Oracle listener port",
            "1521",
            "1521");

    public final ConfigurationParameter oracleInstanceName = ConfigurationParameter.create(
            "oracle.instance.name",
            "The SID or the service name of the Oracle database",
            "Oracle SID or service name",
            null,
            "ORCL");

    public final ConfigurationParameter oracleConnectionType = ConfigurationParameter.create(
            "oracle.connection.type",
            "sid when the Oracle instance name is a SID, service when it is a service name",
            "Oracle connection type",
            null,
            "sid",
            "sid", "service");

    public DbVersion databaseVersion;

    /** An Oracle version: major and minor number. */
    public static class DbVersion {
        public final int major;
        public final int minor;

        public DbVersion(int major, int minor) {
            this.major = major;
            this.minor = minor;
        }

        public String toString() {
            return major + "." + minor;
        }
    }

    /**
     * Parses "<major>.<minor>" (e.g. 19.3); any other text throws IllegalArgumentException.
     */
    public static DbVersion parseDbVersion(String version) {
        if (version == null || !version.trim().matches("\\d+\\.\\d+")) {
            throw new IllegalArgumentException(
                    "Oracle version must be <major-version>.<minor-version>: " + version);
        }
        String[] parts = version.trim().split("\\.");
        return new DbVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    /**
     * The grants a DBA runs for the owner: each owner privilege, unlimited tablespace and the
     * owner's Java permissions to reach the JChem Server.
     */
    public List<String> stmtsToSetupJccOwnerPrivilegesAsDba() {
        String owner = jccOwnerLogin.getUserInput();
        List<String> sqlList = new ArrayList<String>();
        for (String priv : JCHEM_OWNER_PRIVILEGES) {
            sqlList.add("grant " + priv + " to " + owner);
        }
        sqlList.add("grant unlimited tablespace to " + owner);
        sqlList.addAll(InstallUtil.getJavaPermGrantStmts(owner,
                jchemServerHost.getUserInput(), jchemServerPort.getUserInput(), databaseVersion));
        return sqlList;
    }

    /**
     * What the owner runs so that the user may use the cartridge: the basic role (the input, or
     * the default when none was asked for) granted to the user.
     */
    public List<String> stmtsToConfigureBasicJccRoleAsJccOwner(String user) {
        String role = basicJccRole.hasUserInput()
                ? basicJccRole.getUserInput() : basicJccRole.getDefaultValue();
        List<String> sqlList = new ArrayList<String>();
        sqlList.add("grant " + role + " to " + user);
        return sqlList;
    }
}
