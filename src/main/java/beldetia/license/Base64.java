package beldetia.license;

/**
 * Base64 text of binary data (a plain encoder; it has nothing to do with licences).
 */
public class Base64 {

    public static String encodeToString(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
