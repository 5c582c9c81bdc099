package beldetia.jchem.cartridge.install;

/**
 * Messages of the command-line install tools.
 */
public class InstallCmdLine {

    public static void warn(String message) {
        System.err.println(message);
    }
}
