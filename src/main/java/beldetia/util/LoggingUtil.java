package beldetia.util;

import java.util.logging.Logger;

/**
 * Loggers of the program's classes.
 */
public class LoggingUtil {

    /** The logger named after the class. */
    public static Logger getLogger(Class<?> cls) {
        return Logger.getLogger(cls.getName());
    }
}
