package beldetia.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * What the programs know of the platform they run on: the operating system, whether they may
 * write files, whether Web Start started them and where their code base is.
 */
public class BasicEnvironment {

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    public static final boolean LINUX = OS_NAME.startsWith("linux");

    public static final boolean MSWINDOWS = OS_NAME.startsWith("windows");

    public static final boolean MACOS = OS_NAME.startsWith("mac");

    /** The programs run under Java Web Start (it sets the javawebstart.version property). */
    public static final boolean JAVAWEBSTART = System.getProperty("javawebstart.version") != null;

    /** A security manager forbids writing files (a sandboxed applet); false in a plain program. */
    public static final boolean UNTRUSTED = isUntrusted();

    private static boolean isUntrusted() {
        SecurityManager sm = System.getSecurityManager();
        if (sm == null) {
            return false;
        }
        try {
            sm.checkWrite(new File(System.getProperty("java.io.tmpdir"), "x").getPath());
            return false;
        } catch (SecurityException e) {
            return true;
        }
    }

    /**
     * The code base of an applet or Web Start program. The JDK has neither, so it is the URL in
     * the system property "beldetia.codebase", else null.
     */
    public static URL getCodeBase() {
        String cb = System.getProperty("beldetia.codebase");
        if (cb == null || cb.length() == 0) {
            return null;
        }
        try {
            return new URL(cb);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Copies the content at the URL into the file, making its folder.
     * @throws IOException also for an HTTP error status
     */
    public static void downloadURL(URL url, File file) throws IOException {
        URLConnection conn = url.openConnection();
        if (conn instanceof HttpURLConnection) {
            HttpURLConnection hc = (HttpURLConnection) conn;
            int code = hc.getResponseCode();
            if (code >= 400) {
                hc.disconnect();
                throw new IOException("Cannot download " + url + ": HTTP " + code + " "
                        + hc.getResponseMessage());
            }
        }
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        InputStream in = conn.getInputStream();
        try {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
    }

    public static boolean isMacOs() {
        return MACOS;
    }

    public static boolean isLinux() {
        return LINUX;
    }
}
