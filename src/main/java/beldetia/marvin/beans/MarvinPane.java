package beldetia.marvin.beans;

import beldetia.version.StaticVersionInfo;

import java.util.ResourceBundle;

/**
 * Common constants and helpers of the Marvin panes.
 */
public class MarvinPane {

    /** The version of the panes. */
    public static final String VERSION = StaticVersionInfo.MARVIN_VERSION;

    private MarvinPane() {
    }

    /**
     * The resource bundle of a class, by the class name (the properties file beside the class).
     *
     * @throws java.util.MissingResourceException if there is none
     */
    public static ResourceBundle getResourceBundle(String name) {
        return ResourceBundle.getBundle(name);
    }
}
