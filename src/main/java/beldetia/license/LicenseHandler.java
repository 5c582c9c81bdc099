package beldetia.license;

/**
 * The licence handler of the programs. It only records which licence environment a program names;
 * it grants no licence and offers no way to make a key.
 */
public class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private String environment;

    private LicenseHandler() {
    }

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /** Names the licence environment of the running program; nothing more. */
    public void setGlobalLicenseEnvironment(String env) {
        environment = env;
    }

    public String getGlobalLicenseEnvironment() {
        return environment;
    }
}
