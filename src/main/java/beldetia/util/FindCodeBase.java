package beldetia.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;

/**
 * Finds the code base: the folder of the class-path entry that holds the program's classes
 * (a classes folder, or the folder of the jar).
 */
public class FindCodeBase {

    /** The code base of these classes. */
    public static String getCodeBaseDir() {
        return getCodeBaseDir(FindCodeBase.class);
    }

    /** The code base of the named class, or null if it is not known. */
    public static String getCodeBaseDir(String className) {
        if (className == null) {
            return null;
        }
        try {
            return getCodeBaseDir(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String getCodeBaseDir(Class<?> cls) {
        CodeSource cs = cls.getProtectionDomain().getCodeSource();
        URL loc = cs == null ? null : cs.getLocation();
        if (loc == null) {
            return null;
        }
        if ("file".equals(loc.getProtocol())) {
            File f;
            try {
                f = new File(loc.toURI());
            } catch (URISyntaxException e) {
                f = new File(loc.getPath());
            }
            return f.isDirectory() ? f.getPath() : f.getParent();
        }
        // a remote jar: the URL of its folder
        String s = loc.toString();
        return s.endsWith("/") ? s : s.substring(0, s.lastIndexOf('/') + 1);
    }

    /** Whether the code base is a URL rather than a local path. */
    public static boolean isURL(String codeBase) {
        if (codeBase == null) {
            return false;
        }
        try {
            new URL(codeBase);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
