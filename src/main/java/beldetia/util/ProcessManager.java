package beldetia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.exec.environment.EnvironmentUtils;

/**
 * Runs an external program with extra environment variables, collecting its output.
 */
public class ProcessManager {

    private final CommandLine cmd;
    private final Map<String, String> extraEnv = new HashMap<String, String>();
    private final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
    private final ByteArrayOutputStream stderr = new ByteArrayOutputStream();

    public ProcessManager(CommandLine cmd) {
        this.cmd = cmd;
    }

    /** Sets a variable in the environment the program starts with (on top of this one's). */
    public void addEnvironment(String name, String value) {
        extraEnv.put(name, value);
    }

    /**
     * Runs the program and waits for it to end.
     * @param timeoutMs the time after which it is killed; 0 waits without limit
     * @return its exit code
     */
    public int waitFor(long timeoutMs) throws IOException, InterruptedException {
        DefaultExecutor executor = new DefaultExecutor();
        executor.setExitValues(null);
        executor.setStreamHandler(new PumpStreamHandler(stdout, stderr));
        if (timeoutMs > 0) {
            executor.setWatchdog(new ExecuteWatchdog(timeoutMs));
        }
        Map<String, String> env = EnvironmentUtils.getProcEnvironment();
        env.putAll(extraEnv);
        return executor.execute(cmd, env);
    }

    /** What the program wrote to its standard error. */
    public String getStderr() {
        return new String(stderr.toByteArray());
    }
}
