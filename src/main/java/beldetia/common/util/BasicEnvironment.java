package beldetia.common.util;

/**
 * The operating system the program runs on.
 */
public class BasicEnvironment {

    private BasicEnvironment() {
    }

    private static String osName() {
        return System.getProperty("os.name", "").toLowerCase();
    }

    public static boolean isMacOs() {
        return osName().startsWith("mac");
    }

    public static boolean isLinux() {
        return osName().startsWith("linux");
    }
}
