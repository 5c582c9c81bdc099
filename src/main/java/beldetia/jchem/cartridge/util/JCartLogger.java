package beldetia.jchem.cartridge.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The cartridge's logger, over java.util.logging. Levels are set by number: 0 off, 1 error,
 * 2 warning, 3 info, 4 debug.
 */
public class JCartLogger {

    private static final Level[] LEVELS = {
            Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE};

    private final Logger logger;

    private JCartLogger(Logger logger) {
        this.logger = logger;
    }

    public static JCartLogger getLogger(Class<?> cls) {
        return getLogger(cls.getName());
    }

    public static JCartLogger getLogger(String name) {
        return new JCartLogger(Logger.getLogger(name));
    }

    /**
     * Sets the level of the named logger and of those under it. A number above 4 means debug,
     * below 0 off. The root handlers are opened down to the level, so debug lines are printed.
     */
    public static void setLevel(String name, int level) {
        Level l = LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))];
        Logger.getLogger(name).setLevel(l);
        for (Handler h : Logger.getLogger("").getHandlers()) {
            if (h.getLevel().intValue() > l.intValue()) {
                h.setLevel(l);
            }
        }
    }

    public static String stackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    public boolean isWarningEnabled() {
        return logger.isLoggable(Level.WARNING);
    }

    public boolean isErrorEnabled() {
        return logger.isLoggable(Level.SEVERE);
    }

    public void debug(String msg) {
        logger.fine(msg);
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void warning(String msg) {
        logger.warning(msg);
    }

    public void error(String msg) {
        logger.severe(msg);
    }

    public void error(Throwable t) {
        error(stackTrace(t));
    }

    public void error(String msg, Throwable t) {
        error(msg + "\n" + stackTrace(t));
    }
}
