package beldetia.marvin.logger;

import java.util.logging.Logger;

/**
 * The logger of the Marvin programs.
 */
public class MarvinLogger {

    private static final Logger LOGGER = Logger.getLogger("beldetia.marvin");

    public static Logger getMarvinLogger() {
        return LOGGER;
    }
}
