package beldetia.marvin.modules;

/**
 * The licence manager. It holds no licences and grants nothing: getting it only names the
 * licence environment.
 */
public final class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    private LicenseManager() {
    }

    public static LicenseManager get() {
        return INSTANCE;
    }
}
