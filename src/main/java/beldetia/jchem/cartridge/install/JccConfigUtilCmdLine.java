/*
 * Command-line tool that prints Oracle SQL scripts for setting up JChem Cartridge: owner
 * privileges, per-user grants, DBA setup before and after install, staging-schema grants and
 * public-synonym calls. main picks a command from the first argument, parseCmdLine fills
 * InstallParameters from option flags, and the console prompts ask for whatever is still missing.
 * Each answered parameter is recorded in allUserInput, replacing any earlier one of the same name,
 * and prompt and help texts are built from that list. Statements are collected as strings and
 * printed to standard error, with semicolons added by printSqlList.
 */
package beldetia.jchem.cartridge.install;

import beldetia.jchem.cartridge.install.params.ConfigurationParameter;
import beldetia.jchem.cartridge.install.params.InstallParameters;
import beldetia.jchem.cartridge.install.params.UpgradeParameters;
import beldetia.jchem.cartridge.util.connection.ConnectUtil;
import beldetia.util.MaskingCmdLinePasswdReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A single instance carries the prompt state for one run, so every prompt in a command sees the
 * answers given earlier in that run.
 */
public class JccConfigUtilCmdLine {
    private static final Logger logger = Logger.getLogger(JccConfigUtilCmdLine.class.getName());

    /**
     * Holds at most one parameter per name; updateUserInput keeps this by removing an entry before
     * adding its replacement.
     */
    private List<ConfigurationParameter> allUserInput = new ArrayList<ConfigurationParameter>();
    
    public JccConfigUtilCmdLine() {
    }
    
    /**
     * Clears any staging schema value first, so the prompt proposes only the parameter's default
     * and the user always gives the schema.
     */
    private List<String> listPrivilegesRequiredForStagingSchemaInterActive() throws Exception {
        UpgradeParameters up = new UpgradeParameters();
        up.stagingSchema.setUserInput(null);
        promptForInput(up.stagingSchema);
        return listPrivilegesRequiredForStagingSchema(up);
    }
    
    /**
     * Builds one grant per entry of JCHEM_OWNER_PRIVILEGES, all to the same grantee after
     * InstallUtil.trimSYSLogin; two privileges p1 and p2 for schema S give "grant p1 to S" and
     * "grant p2 to S".
     */
    public static List<String> listPrivilegesRequiredForStagingSchema(UpgradeParameters up) throws Exception {
        List<String> sqlList = new ArrayList<String>();
        String[] privs = InstallParameters.JCHEM_OWNER_PRIVILEGES;
        for (int ix = 0; ix < privs.length; ix++) {
            String priv = privs[ix];
            sqlList.add("grant " + priv + " to " + InstallUtil.trimSYSLogin(up.stagingSchema.getUserInput()));
        }
        return sqlList;
    }
    
    /**
     * Owner login, server host and port must be non-blank: values missing from the command line
     * are prompted for until given, and given values are still registered so later prompts can
     * refer to them.
     */
    private void printPrivilegesRequiredForJccOwner(String[] args) throws Exception {
        InstallParameters iparams = new InstallParameters();
        parseCmdLine(args, iparams);
        ConfigurationParameter[] params = new ConfigurationParameter[]{
                iparams.jccOwnerLogin,
                iparams.jchemServerHost, 
                iparams.jchemServerPort};
        for (ConfigurationParameter p : params) {
            if (!p.hasUserInput()) {
                promptCheckInput(p);
            } else {
                updateUserInput(p); // a value from the command line fills placeholders too
            }
        }
        // The version is asked for only when --oracle-version was absent or parsed to null.
        if (iparams.databaseVersion == null) {
            promptForDbVersion(iparams);
        }

        List<String> sqlList = iparams.stmtsToSetupJccOwnerPrivilegesAsDba();

        printSqlList(sqlList);
    }
    
    /**
     * Prints two sections: Java permission grants that a DBA runs for the target user, then role
     * statements that the owner runs, headed by the owner login.
     */
    private void printPrivilegesRequiredForJccUser(String[] args) throws Exception {
        InstallParameters iparams = new InstallParameters();
        parseCmdLine(args, iparams);
        String userToConfigure = parseUserToConfigre(args);
        
        ConfigurationParameter[] params = new ConfigurationParameter[]{
                iparams.jccOwnerLogin, 
                iparams.jchemServerHost, 
                iparams.jchemServerPort};
        for (ConfigurationParameter p : params) {
            if (!p.hasUserInput()) {
                promptCheckInput(p);
            } else {
                updateUserInput(p); // a value from the command line fills placeholders too
            }
        }
        if (iparams.databaseVersion == null) {
            promptForDbVersion(iparams);
        }
        // The user is prompted for only when --user-to-configure is absent from the arguments.
        if (userToConfigure == null) {
            userToConfigure = promptForUserToConfigure(iparams);
        }

        List<String> sqlList = new ArrayList<String>();
        
        sqlList.add("-- To be executed as DBA:");
        sqlList.addAll(
                InstallUtil.getJavaPermGrantStmts(
                        userToConfigure, 
                        iparams.jchemServerHost.getUserInput(),
                        iparams.jchemServerPort.getUserInput(),
                        iparams.databaseVersion));
        sqlList.add("");
        sqlList.add("-- To be executed as " + iparams.jccOwnerLogin.getUserInput() + ":");
        sqlList.addAll(iparams.stmtsToConfigureBasicJccRoleAsJccOwner(userToConfigure));
        
        printSqlList(sqlList);
    }
    
    /**
     * Also requires the basic role name, because the before-install statements create and grant
     * that role; the result is the before-install list followed by the after-install list.
     */
    private List<String> listDbaSqlsInterActive(String[] args) throws Exception {
        InstallParameters iparams = new InstallParameters();
        parseCmdLine(args, iparams);
        
        ConfigurationParameter[] params = new ConfigurationParameter[]{
                iparams.jccOwnerLogin, 
                iparams.jchemServerHost, 
                iparams.jchemServerPort,
                iparams.basicJccRole};
        for (ConfigurationParameter p : params) {
            if (!p.hasUserInput()) {
                promptCheckInput(p);
            } else {
                updateUserInput(p); // a value from the command line fills placeholders too
            }
        }
        if (iparams.databaseVersion == null) {
            promptForDbVersion(iparams);
        }

        List<String> dbaSqls = listDbaSqlsBeforeInstall(iparams);        
        dbaSqls.addAll(listDbaSqlsAfterInstall(iparams));
        
        return dbaSqls;
    }
    
    /**
     * Reads only the user inputs already in iparams and prompts for nothing, so the caller must
     * fill the owner login, role, host, port and database version first.
     */
    public static List<String> listDbaSqlsBeforeInstall(InstallParameters iparams) {

        String roleName = iparams.basicJccRole.getUserInput();
        
        List<String> sqlList = new ArrayList<String>();

        sqlList.add("");
        sqlList.add("-- --------------------------------------------------------------------");
        sqlList.add("-- Before installation:");
        sqlList.add("-- --------------------------------------------------------------------");

        sqlList.add("");
        sqlList.add("-- -------------------------- JChem Owner -----------------------------");
        // The password is left as the literal text <password> for the DBA to replace before
        // running the script.
        sqlList.add("create user " + iparams.jccOwnerLogin.getUserInput() + " identified by <password>");
        sqlList.add("--   For simplicity, UNLIMITED TABLESPACE is granted by default, but 100MB should be enough");
        sqlList.add("--   on the tablespace which is made the JChem owner's default tablespace");
        sqlList.addAll(iparams.stmtsToSetupJccOwnerPrivilegesAsDba());
        
        sqlList.add("");
        sqlList.add("-- -------------- Basic JChem Cartridge user role ---------------------");
        sqlList.add("create role " + roleName);
        sqlList.addAll(
                InstallUtil.getJavaPermGrantStmts(
                        roleName, 
                        iparams.jchemServerHost.getUserInput(),
                        iparams.jchemServerPort.getUserInput(),
                        iparams.databaseVersion));
        // WITH ADMIN OPTION lets the owner grant this role on to other users.
        sqlList.add("grant " + roleName + " to " + iparams.jccOwnerLogin.getUserInput() + " with admin option");
        
        return sqlList;
    }
    
    /**
     * Produces one call to a procedure in the owner's schema, passing the owner name as its
     * argument; for owner JC the statement is call JC.privman_pkg.public_syns_for_jcobjs('JC').
     */
    public static List<String> listDbaSqlsAfterInstall(InstallParameters iparams) {

        List<String> sqlList = new ArrayList<String>();
        sqlList.add("");
        sqlList.add("-- --------------------------------------------------------------------");
        sqlList.add("-- After installation:");
        sqlList.add("-- --------------------------------------------------------------------");
        sqlList.add(
                "call " + iparams.jccOwnerLogin.getUserInput() + ".privman_pkg.public_syns_for_jcobjs('"
                + iparams.jccOwnerLogin.getUserInput() + "')");

        return sqlList;
    }

    /**
     * Each recognised flag takes the following argument as its value and skips past it;
     * unrecognised arguments, including the command word itself, are ignored, and a repeated flag
     * keeps its last value.
     */
    public static void parseCmdLine(String[] args, InstallParameters iparams) {
        for (int ix = 0; ix < args.length; ix++) {
            if (args[ix].equals("--jcc-owner")) {
                iparams.jccOwnerLogin.setUserInput(args[++ix]);
            } else if (args[ix].equals("--jchem-server-host")) {
                iparams.jchemServerHost.setUserInput(args[++ix]);
            } else if (args[ix].equals("--jchem-server-port")) {
                iparams.jchemServerPort.setUserInput(args[++ix]);
            } else if (args[ix].equals("--oracle-version")) {
                iparams.databaseVersion = InstallParameters.parseDbVersion(args[++ix]);
            }
        }
    }
    
    /**
     * Returns the argument after the first --user-to-configure, or null when that flag is absent.
     */
    public static String parseUserToConfigre(String[] args) {
        for (int ix = 0; ix < args.length; ix++) {
            if (args[ix].equals("--user-to-configure")) {
                return args[++ix];
            }
        }
        return null;
    }
    
    private static void printSqlList(List<String> sqlList) {
        printSqlList(sqlList, /*withCutLine*/true);
    }
    
    /**
     * A semicolon is appended to every line except empty ones and SQL comments, so "create role R"
     * prints as "create role R;" while "-- After installation:" prints unchanged.
     */
    private static void printSqlList(List<String> sqlList, boolean withCutLine) {
        System.err.println("");
        if (withCutLine) {
            System.err.println("-------------------------- CUT HERE ----------------------------");
        }
        for (String cmd : sqlList) {
            System.err.println(cmd + (cmd.length() == 0 || cmd.startsWith("--") ? "" : ";"));
        }
        if (withCutLine) {
            System.err.println("-------------------------- CUT HERE ----------------------------");
        }
        System.err.println("");
    }
    
    /**
     * Only the exact answer "y" counts as yes; any other stored value means no.
     */
    public boolean promptForYesNo(ConfigurationParameter pp) throws IOException {
        promptForInput(pp);
        return pp.getUserInput().equals("y");
    }
    
    public boolean promptForYesNo(String message, boolean def) throws IOException {
        ConfigurationParameter pp = ConfigurationParameter.createYesNo(message, def);
        return promptForYesNo(pp);
    }
    
    public static String readStdIn() throws IOException {
        // One line only: a reader buffering ahead would take the next answers from the stream.
        return MaskingCmdLinePasswdReader.readLine(System.in);
    }
    
    /**
     * promptCheckInput returns only after a non-blank answer; an IllegalArgumentException thrown
     * while prompting is ignored and the question is asked again.
     */
    private String promptForUserToConfigure(InstallParameters iparams) throws IOException {
        ConfigurationParameter jccUser = 
            ConfigurationParameter.create(
                    "jcc.user",
                    "The Oracle user to be configured for using JChem Cartridge installed in " + iparams.jccOwnerLogin.getUserInput(),
                    "The target Oracle user",
                    /*defaultValue*/null,
                    "zazie");
        while (!jccUser.hasUserInput()) {
            try {
                promptCheckInput(jccUser);
                return jccUser.getUserInput();
            } catch (IllegalArgumentException iae) {}
        }
        // Reached only if the loop ends without returning, that is when the parameter already
        // holds input.
        throw new RuntimeException("No user to configure");         
    }
    
    /**
     * Repeats the masked read until the reader returns a non-null value; the password is stored on
     * the parameter without being added to allUserInput.
     */
    public void promptForPassword(ConfigurationParameter password) throws IOException {
        String pwd = null;
        String prompt = password.getPromptMessage(allUserInput);
        while (pwd == null) {
            char[] pw = MaskingCmdLinePasswdReader.getPassword(System.in, prompt + ": ");
            if (pw == null) {
                InstallCmdLine.warn("Password is required!");
            } else {
                pwd = new String(pw);
                break;
            }
        }
        password.setUserInput(pwd);
    }
    
    /**
     * Returns null when the value is acceptable, otherwise a message to show. "?" returns the
     * description, which the prompt loop shows before asking again. With no allowed values
     * anything passes, including empty input. Empty input passes when a default exists. Otherwise
     * the trimmed value must be one of the allowed values; with allowed values y and n, " y "
     * passes but "yes" gets an error.
     */
    public String checkValue(ConfigurationParameter pp, String v) {
        if (v.equals("?")) {
            return pp.getDescription(allUserInput);
        }

        List<String> allowedValues = pp.getAllowedValues();
        if (allowedValues == null || allowedValues.size() == 0) {
            return null;
        }
        if (v.length() == 0 && pp.getDefaultValue() != null) {
            return null;
        }
        if (allowedValues.contains(v.trim())) {
            return null;
        }
        return "Invalid value: " + v + ". Allowed values: " + clean(allowedValues);
    }
    
    /**
     * Removes the brackets from List.toString, turning [y, n] into "y, n".
     */
    private static String clean(List<String> allowedValues) {
        String s = allowedValues.toString();
        s = s.substring(1, s.length() - 1);
        return s;
    }
    
    private void updateUserInput(ConfigurationParameter pp) {
        Iterator<ConfigurationParameter> iter = allUserInput.iterator();
        while (iter.hasNext()) {
            ConfigurationParameter p = iter.next();
            if (p.getName().equals(pp.getName())) {
                iter.remove();
            }
        }
        allUserInput.add(pp);
    }
    
    /**
     * parseDbVersion throws IllegalArgumentException for text it cannot parse; the answer is then
     * cleared so the loop asks again, and a valid answer sets databaseVersion on iparams.
     */
    private void promptForDbVersion(InstallParameters iparams) throws IOException {
        ConfigurationParameter pDbVer = 
            ConfigurationParameter.create(
                    "oracle.version",
                    "Target Oracle version specified as <major-version>.<minor-version>",
                    "Target Oracle version",
                    /*defaultValue*/null,
                    "11.2");
        while (!pDbVer.hasUserInput()) {
            try {
                promptForInput(pDbVer);
                iparams.databaseVersion = InstallParameters.parseDbVersion(pDbVer.getUserInput());
                break;
            } catch (IllegalArgumentException iae) {
                pDbVer.setUserInput(null);
            }
        }
    }
    
    /**
     * Proposes the current input if there is one, else the default, shown in brackets. Input is
     * re-read until checkValue accepts it. An empty answer takes the proposed value, which may be
     * null. The raw, untrimmed answer is stored and then registered in allUserInput.
     */
    public void promptForInput(ConfigurationParameter p) throws IOException {
        if (p.isPassword()) {
            promptForPassword(p);
            return;
        }
        String prompt = "\n" + p.getPromptMessage(allUserInput);
        String proposedInput = null;
        if (p.getAllowedValues() != null) {
            String allowedValues = clean(p.getAllowedValues());
            prompt += " (" + allowedValues + ")";
        }
        if (p.hasUserInput()) {
            proposedInput = p.getUserInput();
        } else if (p.hasDefaultValue()) {
            proposedInput = p.getDefaultValue();
        }
        if (proposedInput != null) {
            prompt += " [" + proposedInput + "]";
        }
        prompt += ": ";
        System.out.print(prompt);
        String input = readStdIn();
        
        String errMsg = checkValue(p, input);
        while (errMsg != null) {
            InstallCmdLine.warn(errMsg);
            System.out.print(prompt);
            input = readStdIn();

            errMsg = checkValue(p, input);
        }

        if (input.length() == 0) {
            input = proposedInput;
        }
        p.setUserInput(input);
        updateUserInput(p);
    }
    
    /**
     * Returns the list itself, so changes made by the caller affect later prompts.
     */
    public List<ConfigurationParameter> getAllUserInputs() {
        return allUserInput;
    }
    
    /**
     * Unlike promptForInput, this refuses null or blank results and repeats the prompt until a
     * non-blank value is given.
     */
    public void promptCheckInput(ConfigurationParameter pp) throws IOException {
        while (true) {
            promptForInput(pp);
            String i = pp.getUserInput();
            if (i == null || i.trim().length() == 0) {
                InstallCmdLine.warn("Required parameter:");
            } else {
                break;
            }
        }
    }

    /**
     * Exits with status 1, so main never reads args[0] when no arguments are given.
     */
    private static final void printUsageAndExit() {
        System.err.println("");
        System.err.println("Arguments: command [options]");
        System.err.println("");
        System.err.println("   where command may be list-sqls-for-jcc-owner-privs, list-sqls-for-jcc-user-privs, list-sqls-for-creating-pub-syns, list-sqls-for-dropping-pub-syns, list-dba-sqls, list-sqls-for-staging-schema, config-index-user");
        System.err.println("");
        System.exit(1);
    }

    /**
     * Any Throwable from a command is logged at SEVERE with its stack trace, and the process exits
     * with status 1.
     */
    public static final void main(String[] args) {
        try {
            if (args.length == 0) {
                printUsageAndExit();
            }
            JccConfigUtilCmdLine cmd = new JccConfigUtilCmdLine();
            if (args[0].equals("list-sqls-for-jcc-owner-privs")) {
                cmd.printPrivilegesRequiredForJccOwner(args);
            } else if (args[0].equals("list-sqls-for-jcc-user-privs")) {
                cmd.printPrivilegesRequiredForJccUser(args);
            } else if (args[0].equals("list-sqls-for-creating-pub-syns")) {
                // Prints a template with placeholders instead of SQL for a real schema, because
                // this command reads no options and asks nothing.
                System.err.println("call <jcc-owner-schema>.privman_pkg.public_syns_for_jcobjs('<jcc-owner-schema>')");
            } else if (args[0].equals("list-sqls-for-dropping-pub-syns")) {
                System.err.println("call <jcc-owner-schema>.privman_pkg.drop_public_syns_for_jcobjs('<jcc-owner-schema>')");
            } else if (args[0].equals("list-dba-sqls")) {
                // Printed without the cut lines, unlike the other commands that print SQL lists.
                printSqlList(cmd.listDbaSqlsInterActive(args), /*withCutLine*/false);
            } else if (args[0].equals("list-sqls-for-staging-schema")) {
                printSqlList(cmd.listPrivilegesRequiredForStagingSchemaInterActive());
            } else if (args[0].equals("config-index-user")) {
                IndexUserConfig.main(null);
            } else {
                printUsageAndExit();                
            }
        } catch (Throwable throwable) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, throwable.getMessage(), throwable);
            }
            System.exit(1); 
        } 
    }
    
    /**
     * Host, listener port, instance name and connection type come from iparams as entered; only
     * login and password are passed in separately, so one parameter set can open connections for
     * different accounts.
     */
    public static Connection createConnection(InstallParameters iparams, String login, String password) throws NumberFormatException, ClassNotFoundException, SQLException {
        return
            ConnectUtil.getConnection(
                    iparams.oracleHost.getUserInput(), 
                    iparams.oracleListenerPort.getUserInput(), 
                    iparams.oracleInstanceName.getUserInput(), 
                    login, 
                    password,
                    iparams.oracleConnectionType.getUserInput());            
    }
}
