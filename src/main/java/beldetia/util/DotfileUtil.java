package beldetia.util;

import java.io.File;

/**
 * Files in the user's settings directory (".beldetia" in the home directory).
 */
public final class DotfileUtil {

    private DotfileUtil() {
    }

    /** The file at the relative path in the settings directory, or null without a home directory. */
    public static File getDotFile(String path) {
        String home = System.getProperty("user.home");
        return home == null ? null : new File(new File(home, ".beldetia"), path);
    }
}
