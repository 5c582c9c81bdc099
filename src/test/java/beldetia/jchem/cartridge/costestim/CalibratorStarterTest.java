/*
 * Runs CalibratorStarter's main in a child JVM through runMain and checks the exit code and
 * output. With complete arguments, given either one by one or in a properties file, the arguments
 * are read and the connection then fails with ORA-12541. Too few arguments, a non-numeric cost or
 * a missing file end with exit code 1 and the matching exception's stack trace.
 */
package beldetia.jchem.cartridge.costestim;

import static beldetia.jchem.cartridge.install.JccConfigUtilCmdLineTest.runMain;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class CalibratorStarterTest {

    private static final String MAIN = CalibratorStarter.class.getName();

    @Test
    public void argumentsReadThenTheConnectionFails() throws Exception {
        // Seventeen positional arguments, ending with the mode "both"; the output must start with
        // exit code 1.
        String out = runMain("", MAIN, "localhost", "1521", "ORCL", "scott", "pw", "sid",
                "select 1 from dual", "select 2 from dual", "1", "1", "1", "1", "1", "1", "both");
        assertTrue(out, out.startsWith("1\n") && out.contains("ORA-12541"));
        assertTrue(out, out.contains("at beldetia.jchem.cartridge.costestim.CalibratorStarter.main"));

        File props = File.createTempFile("calib", ".properties");
        props.deleteOnExit();
        FileWriter w = new FileWriter(props);
        // The same settings written as keys, here with mode idx and the service connection type.
        w.write("db.host=localhost\ndb.port=1521\ndb.name=ORCL\ndb.user=scott\ndb.password=pw\n"
                + "db.connectiontype=service\nidx.sql=select 1 from dual\nfunc.sql=select 2 from dual\n"
                + "idx.cpu.cost=1\nidx.io.cost=1\nidx.net.cost=1\n"
                + "func.cpu.cost=1\nfunc.io.cost=1\nfunc.net.cost=1\nmode=idx\n");
        w.close();
        out = runMain("", MAIN, props.getPath());
        assertTrue(out, out.startsWith("1\n") && out.contains("ORA-12541"));
    }

    @Test
    public void badArgumentsEndWithTheStackTrace() throws Exception {
        // Sixteen arguments, one fewer than above because the mode is left out, which gives
        // ArrayIndexOutOfBoundsException.
        String out = runMain("", MAIN, "localhost", "1521", "ORCL", "scott", "pw", "sid",
                "a", "b", "1", "1", "1", "1", "1", "1");
        assertTrue(out, out.startsWith("1\n") && out.contains("ArrayIndexOutOfBoundsException"));
        // "cheap" in a cost position cannot be parsed as a number.
        out = runMain("", MAIN, "localhost", "1521", "ORCL", "scott", "pw", "sid",
                "a", "b", "1", "cheap", "1", "1", "1", "1", "idx");
        assertTrue(out, out.startsWith("1\n") && out.contains("NumberFormatException"));
        // A single argument is read as the path of a properties file.
        out = runMain("", MAIN, "/no/such/calib.properties");
        assertTrue(out, out.startsWith("1\n") && out.contains("FileNotFoundException"));
    }
}
