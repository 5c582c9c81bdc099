package beldetia.license;

/**
 * The licence handler of the programs. It records which licence environment a program names;
 * it grants no licence (every check is refused) and offers no way to make a key.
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

    /** Whether the product is licensed in the environment: never, no licence is held here. */
    public boolean isLicensed(String product, String env) {
        return false;
    }

    /**
     * Checks the licence of the product in the environment; no licence is held here, so this
     * always throws.
     *
     * @throws LicenseException naming the product
     */
    public void checkLicense(String product, String env) throws LicenseException {
        throw new LicenseException("No valid license found for " + product + ".");
    }
}
