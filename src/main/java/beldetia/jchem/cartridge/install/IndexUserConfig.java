/*
 * Configures one database user for the cartridge from the command line. Values given as arguments
 * are kept, and the rest are prompted for in a fixed order. The Oracle version is asked until it
 * parses. Then the Java permission grants and the basic role grants are collected into a list, and
 * each is run as the DBA.
 */
package beldetia.jchem.cartridge.install;

import beldetia.jchem.cartridge.install.params.ConfigurationParameter;
import beldetia.jchem.cartridge.install.params.InstallParameters;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The config-index-user command: asks for the Oracle connection, a DBA login, the cartridge
 * owner, the JChem Server, the Oracle version and the user to configure, connects as the DBA and
 * runs the statements that list-sqls-for-jcc-user-privs prints (the user's Java permissions and
 * the basic role granted to the user).
 */
public class IndexUserConfig {
    private static final Logger logger = Logger.getLogger(IndexUserConfig.class.getName());

    public static void main(String[] args) throws Exception {
        JccConfigUtilCmdLine cmd = new JccConfigUtilCmdLine();
        InstallParameters iparams = new InstallParameters();
        // With null args nothing is parsed, so every parameter below is prompted for.
        if (args != null) {
            JccConfigUtilCmdLine.parseCmdLine(args, iparams);
        }
        ConfigurationParameter dbaLogin = ConfigurationParameter.create(
                "dba.login",
                "An Oracle user with DBA rights, e.g. sys as sysdba",
                "DBA login",
                null,
                "system");
        ConfigurationParameter dbaPassword = ConfigurationParameter.createPassword(
                "dba.password",
                "The password of the DBA login",
                "Password of {dba.login}");
        ConfigurationParameter user = ConfigurationParameter.create(
                "jcc.user",
                "The Oracle user to be configured for using JChem Cartridge installed in {jcc.owner}",
                "The target Oracle user",
                null,
                "zazie");
        ConfigurationParameter[] params = new ConfigurationParameter[]{
                iparams.oracleHost,
                iparams.oracleListenerPort,
                iparams.oracleInstanceName,
                iparams.oracleConnectionType,
                dbaLogin,
                dbaPassword,
                iparams.jccOwnerLogin,
                iparams.jchemServerHost,
                iparams.jchemServerPort};
        for (ConfigurationParameter p : params) {
            // Only parameters still lacking input are asked, so command-line values are kept.
            if (!p.hasUserInput()) {
                cmd.promptCheckInput(p);
            }
        }
        // The loop repeats until parseDbVersion accepts the text. A rejected value only prints the
        // exception's message as a warning, and the version is asked again.
        while (iparams.databaseVersion == null) {
            ConfigurationParameter pDbVer = ConfigurationParameter.create(
                    "oracle.version",
                    "Target Oracle version specified as <major-version>.<minor-version>",
                    "Target Oracle version",
                    null,
                    "19.3");
            cmd.promptCheckInput(pDbVer);
            try {
                iparams.databaseVersion = InstallParameters.parseDbVersion(pDbVer.getUserInput());
            } catch (IllegalArgumentException iae) {
                InstallCmdLine.warn(iae.getMessage());
            }
        }
        // The target user is asked every time, without the hasUserInput check used above.
        cmd.promptCheckInput(user);

        // Permission grants come first and role grants second. All statements are built before any
        // connection is opened.
        List<String> sqlList = new ArrayList<String>();
        sqlList.addAll(InstallUtil.getJavaPermGrantStmts(user.getUserInput(),
                iparams.jchemServerHost.getUserInput(), iparams.jchemServerPort.getUserInput(),
                iparams.databaseVersion));
        sqlList.addAll(iparams.stmtsToConfigureBasicJccRoleAsJccOwner(user.getUserInput()));

        // The connection uses the DBA login, not the cartridge owner, since these are grants.
        Connection conn = JccConfigUtilCmdLine.createConnection(iparams,
                dbaLogin.getUserInput(), dbaPassword.getUserInput());
        try {
            Statement stmt = conn.createStatement();
            try {
                // Each statement is logged before it runs. The first failure stops the loop, and
                // earlier statements are not undone by this code. The statement and the connection
                // are still closed by the finally blocks.
                for (String sql : sqlList) {
                    logger.info(sql);
                    stmt.execute(sql);
                }
            } finally {
                stmt.close();
            }
        } finally {
            conn.close();
        }
        System.err.println("User " + user.getUserInput() + " configured.");
    }
}
