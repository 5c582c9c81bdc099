/*
 * Tests the JccConfigUtilCmdLine install helper in two ways. Some tests call it directly, filling
 * InstallParameters or UpgradeParameters through parseCmdLine or setUserInput and checking the SQL
 * lists it returns. Others run it as a child process through runMain, feeding prompt answers on
 * standard input and matching the exit code and printed SQL. The prompt test swaps System.in, out
 * and err, and restores them in finally. runMain is public and static, so other test classes start
 * their own main classes with it too.
 */
package beldetia.jchem.cartridge.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.jchem.cartridge.install.params.ConfigurationParameter;
import beldetia.jchem.cartridge.install.params.InstallParameters;
import beldetia.jchem.cartridge.install.params.UpgradeParameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

public class JccConfigUtilCmdLineTest {

    /**
     * Shared owner options; they are split on single spaces, so no value may contain a space.
     */
    static final String OWNER_ARGS =
            "--jcc-owner JCC --jchem-server-host localhost --jchem-server-port 1099 --oracle-version 19.3";

    /** Runs a main class in a child JVM; returns the exit code followed by the output. */
    public static String runMain(String stdin, String mainClass, String... args) throws Exception {
        // The four leading slots hold the java binary, -cp, the class path and the main class,
        // followed by the caller's arguments.
        String[] cmd = new String[args.length + 4];
        // Uses the running JVM's java.home and class path, so the child can load the same classes
        // as the test.
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = mainClass;
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Standard error is merged into the output, so stack traces and log lines appear in the
        // returned text.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        OutputStream in = p.getOutputStream();
        // The answers are written and then stdin is closed, so the child reads end of input after
        // the last answer.
        in.write(stdin.getBytes());
        in.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream is = p.getInputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at the end of the stream.
        for (int n; (n = is.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // For example, a run that fails yields "1\n" followed by its output, which the tests check
        // with startsWith.
        return p.waitFor() + "\n" + out;
    }

    private static String run(String stdin, String args) throws Exception {
        // Splits the whole argument string on single spaces.
        return runMain(stdin, JccConfigUtilCmdLine.class.getName(), args.split(" "));
    }

    @Test
    public void usageForNoOrUnknownCommand() throws Exception {
        // With no arguments the tool exits with 1 and lists its commands in the usage text.
        String out = runMain("", JccConfigUtilCmdLine.class.getName());
        assertTrue(out, out.startsWith("1\n"));
        assertTrue(out, out.contains("list-sqls-for-jcc-owner-privs, list-sqls-for-jcc-user-privs,"
                + " list-sqls-for-creating-pub-syns, list-sqls-for-dropping-pub-syns, list-dba-sqls,"
                + " list-sqls-for-staging-schema, config-index-user"));
        out = run("", "list-everything");
        assertTrue(out, out.startsWith("1\n") && out.contains("where command may be"));
    }

    @Test
    public void ownerPrivilegesFromTheCommandLine() throws Exception {
        InstallParameters ip = new InstallParameters();
        JccConfigUtilCmdLine.parseCmdLine(("list-sqls-for-jcc-owner-privs " + OWNER_ARGS).split(" "), ip);
        List<String> sqls = ip.stmtsToSetupJccOwnerPrivilegesAsDba();
        // Two statements beyond the privilege list: create session comes first and the socket
        // permission comes last.
        assertEquals(InstallParameters.JCHEM_OWNER_PRIVILEGES.length + 2, sqls.size());
        assertEquals("grant create session to JCC", sqls.get(0));
        assertTrue(sqls.contains("grant create indextype to JCC"));
        assertTrue(sqls.contains("grant unlimited tablespace to JCC"));
        assertEquals("call dbms_java.grant_permission('JCC', 'SYS:java.net.SocketPermission',"
                + " 'localhost:1099', 'connect,resolve')", sqls.get(sqls.size() - 1));

        String out = run("", "list-sqls-for-jcc-owner-privs " + OWNER_ARGS);
        assertTrue(out, out.startsWith("0\n"));
        // In the printed form each statement ends with a semicolon, and the block sits between CUT
        // HERE lines.
        assertTrue(out, out.matches("(?s).*CUT HERE.*grant create session to JCC;.*"
                + "grant unlimited tablespace to JCC;.*'localhost:1099', 'connect,resolve'\\);\n-+ CUT HERE.*"));

        // A version that cannot be read makes the run exit with 1 and log a SEVERE line, with no
        // grant printed.
        out = run("", "list-sqls-for-jcc-owner-privs --jcc-owner JCC --oracle-version eleven");
        assertTrue(out, out.startsWith("1\n") && out.contains("SEVERE") && !out.contains("grant"));
    }

    @Test
    public void promptShowsHelpAndTakesTheBracketedValue() throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        try {
            // "?" shows the help, "JCC" answers the owner, and an empty line takes the bracketed
            // default localhost for the host.
            System.setIn(new ByteArrayInputStream("?\nJCC\n\n".getBytes()));
            System.setOut(new PrintStream(shown));
            System.setErr(new PrintStream(shown));
            JccConfigUtilCmdLine cmd = new JccConfigUtilCmdLine();
            InstallParameters ip = new InstallParameters();
            cmd.promptForInput(ip.jccOwnerLogin);
            cmd.promptForInput(ip.jchemServerHost);
            assertEquals("JCC", ip.jccOwnerLogin.getUserInput());
            assertEquals("localhost", ip.jchemServerHost.getUserInput());
            // "{jcc.owner}" in a description takes the answer given before
            assertTrue(cmd.checkValue(ip.jchemServerHost, "?").contains("the database of JCC"));
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        // The screen must show, in this order: the owner prompt with its help, the owner prompt
        // again, then the host prompt with its default in brackets.
        assertTrue(shown.toString(), shown.toString().matches("(?s)\nJChem Cartridge owner: "
                + "The Oracle user owning.*\nJChem Cartridge owner: \nJChem Server host \\[localhost\\]: "));
    }

    /** "?" fills "{jcc.owner}" from --jcc-owner too, not only from answers typed at a prompt. */
    @Test
    public void helpTakesTheOwnerGivenOnTheCommandLine() throws Exception {
        // The answers include a "?", whose help must name JCC, taken only from --jcc-owner.
        String out = run("\n\n?\n\n19.3\n", "list-dba-sqls --jcc-owner JCC");
        assertTrue(out, out.startsWith("0\n"));
        assertTrue(out, out.contains("JChem Cartridge installed in JCC (for example: JCC_BASIC_ROLE)"));
    }

    @Test
    public void checkValueKeepsToTheAllowedValues() {
        JccConfigUtilCmdLine cmd = new JccConfigUtilCmdLine();
        ConfigurationParameter yn = ConfigurationParameter.createYesNo("Go on?", true);
        // A trailing space is allowed in "n ", an empty answer is allowed for this yes/no with its
        // default, and anything else is rejected with the allowed values.
        assertNull(cmd.checkValue(yn, "n "));
        assertNull(cmd.checkValue(yn, ""));
        assertEquals("Invalid value: maybe. Allowed values: y, n", cmd.checkValue(yn, "maybe"));
        ConfigurationParameter type = new InstallParameters().oracleConnectionType;
        // The connection type accepts no empty value, while checkValue lets an empty owner login
        // through.
        assertEquals("Invalid value: . Allowed values: sid, service", cmd.checkValue(type, ""));
        assertNull(cmd.checkValue(new InstallParameters().jccOwnerLogin, ""));
    }

    /** A version that cannot be read and an empty user name are asked for again. */
    @Test
    public void badVersionAndEmptyUserAreAskedAgain() throws Exception {
        // "eleven" is rejected and replaced by 19.3, then the empty line is rejected and replaced
        // by SCOTT.
        String out = run("eleven\n19.3\n\nSCOTT\n", "list-sqls-for-jcc-user-privs --jcc-owner JCC"
                + " --jchem-server-host localhost --jchem-server-port 1099");
        assertTrue(out, out.startsWith("0\n") && out.contains("grant JCC_BASIC_ROLE to SCOTT;\n"));
    }

    @Test
    public void userPrivilegesInTwoBlocks() throws Exception {
        String out = run("", "list-sqls-for-jcc-user-privs " + OWNER_ARGS + " --user-to-configure SCOTT");
        assertTrue(out, out.startsWith("0\n"));
        // The DBA block holds the socket permission for SCOTT and the JCC block holds the role
        // grant, separated by a blank line.
        assertTrue(out, out.contains("-- To be executed as DBA:\ncall dbms_java.grant_permission('SCOTT',"
                + " 'SYS:java.net.SocketPermission', 'localhost:1099', 'connect,resolve');\n\n"
                + "-- To be executed as JCC:\ngrant JCC_BASIC_ROLE to SCOTT;\n"));
    }

    @Test
    public void dbaSqlsCreateOwnerAndRole() {
        InstallParameters ip = new InstallParameters();
        JccConfigUtilCmdLine.parseCmdLine(OWNER_ARGS.split(" "), ip);
        // Replaces the default role name, so every role statement below uses JCC_ROLE.
        ip.basicJccRole.setUserInput("JCC_ROLE");
        List<String> sqls = JccConfigUtilCmdLine.listDbaSqlsBeforeInstall(ip);
        sqls.addAll(JccConfigUtilCmdLine.listDbaSqlsAfterInstall(ip));
        String all = String.join("\n", sqls);
        assertTrue(all, all.contains("create user JCC identified by <password>\n"));
        assertTrue(all, all.contains("grant unlimited tablespace to JCC\n"));
        assertTrue(all, all.contains("create role JCC_ROLE\ncall dbms_java.grant_permission('JCC_ROLE', "
                + "'SYS:java.net.SocketPermission', 'localhost:1099', 'connect,resolve')\n"
                + "grant JCC_ROLE to JCC with admin option\n"));
        // The after-install list ends with the call that creates the public synonyms.
        assertTrue(all, all.endsWith("call JCC.privman_pkg.public_syns_for_jcobjs('JCC')"));
    }

    @Test
    public void synonymsAndStagingSchema() throws Exception {
        String out = run("", "list-sqls-for-dropping-pub-syns");
        assertTrue(out, out.startsWith("0\n") && out.contains(
                "call <jcc-owner-schema>.privman_pkg.drop_public_syns_for_jcobjs('<jcc-owner-schema>')"));
        UpgradeParameters up = new UpgradeParameters();
        // "sys as SYSDBA" is cut down to sys in the grants. The list has exactly as many
        // statements as JCHEM_OWNER_PRIVILEGES, two fewer than the owner list.
        up.stagingSchema.setUserInput("sys as SYSDBA");
        List<String> sqls = JccConfigUtilCmdLine.listPrivilegesRequiredForStagingSchema(up);
        assertEquals("grant create session to sys", sqls.get(0));
        assertEquals(InstallParameters.JCHEM_OWNER_PRIVILEGES.length, sqls.size());
    }

    @Test
    public void configIndexUserConnectsToTheHostGiven() throws Exception {
        // The answers walk through the prompts up to the user to configure. The password prompt
        // names the DBA user, system, and connecting to localhost on port 1521 then fails with
        // ORA-12541.
        String answers = "localhost\n1521\nORCL\nsid\nsystem\nsecret\nJCC\n\n\n19.3\nSCOTT\n";
        String out = run(answers, "config-index-user");
        assertTrue(out, out.startsWith("1\n"));
        assertTrue(out, out.contains("Password of system: "));
        assertTrue(out, out.contains("ORA-12541"));
    }

    @Test
    public void dbVersionIsMajorDotMinor() {
        assertEquals("19.3", InstallParameters.parseDbVersion("19.3").toString());
        // Only major.minor is accepted: words, a bare major, three parts and an empty string all
        // throw IllegalArgumentException.
        for (String bad : new String[]{"eleven", "19", "19.3.0", ""}) {
            try {
                InstallParameters.parseDbVersion(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        // For version 9.2 the first permission statement has no "SYS:" prefix, unlike the 19.3
        // statements checked above.
        assertFalse(InstallUtil.getJavaPermGrantStmts("u", "h", "1", InstallParameters.parseDbVersion("9.2"))
                .get(0).contains("SYS:"));
    }
}
