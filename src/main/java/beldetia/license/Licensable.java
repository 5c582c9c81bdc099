package beldetia.license;

/**
 * A licensed function: it answers whether it is licensed in the licence environment it is given.
 */
public interface Licensable {

    boolean isLicensed();

    void setLicenseEnvironment(String env);
}
