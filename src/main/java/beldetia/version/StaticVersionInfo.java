package beldetia.version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * <code>StaticVersionInfo</code> gives access to version information.
 * To get the Marvin version use
 * <cite>beldetia.version.StaticVersionInfo.MARVIN_VERSION</cite>.
 * The Marvin major version number is accessible through
 * <cite>beldetia.version.StaticVersionInfo.MARVIN_MAJOR_VERSION</cite>.
 * If <code>main</code> is invoked with the given arguments the
 * Marvin version or major version number can also be printed:
 * <ul>
 *   <li>java beldetia.version.StaticVersionInfo</li>
 *   <li>java beldetia.version.StaticVersionInfo -version</li>
 *   <li>java beldetia.version.StaticVersionInfo -major_version</li>
 * </ul>
 *
 */
public class StaticVersionInfo {

    /** Marvin version string */
    public static final String MARVIN_VERSION;

    /** Marvin major version string */
    public static final String MARVIN_MAJOR_VERSION;

    /** name of the file containing the version string */
    private static final String versionFileName = "version.properties";

    static {
        String ver = null;
        String mver = null;
        InputStream is = null;

        try {
            is = StaticVersionInfo.class.getResourceAsStream(versionFileName);
            Properties p = new Properties();
            p.load(is);
            ver = p.getProperty("VERSION");
            mver = p.getProperty("MAJOR_VERSION");
        } catch (Throwable thw) {
        } finally {
            if (is != null) {
                // Close errors are ignored because the properties have already been read or have
                // failed.
                try { is.close(); } catch (IOException ioex) {}
            }
        }

        // A missing file and a missing key are treated the same. Both final fields are always
        // assigned exactly once and are never null.
        if (ver == null) ver = "unknown";
        if (mver == null) mver = "unknown";
        MARVIN_VERSION = ver;
        MARVIN_MAJOR_VERSION = mver;
        is = null;
    }


    /**
     * Run a java application to find out Marvin version.
     * @param args run without command line arguments to display Marvin version,
     *             run with <code>-version</code> to get Marvin version,
     *             run with <code>-major_version</code> to get Marvin
     *             major version
     */
    public static void main(String[] args) {
        // Only the first argument is inspected. Anything unrecognised falls through to the
        // labelled full-version output.
        if (0 < args.length) {
            if (args[0].equals("-major_version")) {
                System.out.println(MARVIN_MAJOR_VERSION);
                return;
            }
            if (args[0].equals("-version")) {
                System.out.println(MARVIN_VERSION);
                return;
            }
        }
        System.out.println("\nMarvin version: "+MARVIN_VERSION);
    }


    /**
     * True if the Java version is supported.
     */
    public static final boolean IS_SUPPORTED_JAVA =
        System.getProperty("java.version").compareTo("1.5") >= 0
        && (System.getProperty("java.vendor").equals("Sun Microsystems Inc.") ||
            (System.getProperty("os.name").equals("Mac OS X") &&
            System.getProperty("java.vendor").equals("Apple Computer, Inc.")));
}
