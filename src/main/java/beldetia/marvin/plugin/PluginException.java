package beldetia.marvin.plugin;

/**
 * Thrown when a calculator plug-in cannot be loaded, set up or run.
 */
public class PluginException extends Exception {
    private static final long serialVersionUID = 1L;

    public PluginException(String message) {
        super(message);
    }

    public PluginException(Throwable cause) {
        super(cause);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
