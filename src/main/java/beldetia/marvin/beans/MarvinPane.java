package beldetia.marvin.beans;

import beldetia.version.StaticVersionInfo;

import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.UIManager;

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

    /** Pane parameters: "name=value" lines (or ';'-separated). */
    static Properties parseParams(String params) {
        Properties p = new Properties();
        for (String line : params.split("[\\n;]")) {
            int i = line.indexOf('=');
            if (i > 0) {
                p.setProperty(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
        }
        return p;
    }

    /**
     * The "skin" parameter names a look and feel class; one that cannot be loaded (such as "..")
     * leaves the look as it is.
     */
    static void applySkin(Properties params) {
        String skin = params.getProperty("skin");
        if (skin == null) {
            return;
        }
        try {
            UIManager.setLookAndFeel(skin);
        } catch (Exception ex) {
            // not a look and feel class here: the current look stays
        }
    }
}
