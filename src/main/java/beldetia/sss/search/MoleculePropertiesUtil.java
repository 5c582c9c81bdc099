package beldetia.sss.search;

/**
 * Properties of molecules that matter for searching.
 */
public class MoleculePropertiesUtil {

    private MoleculePropertiesUtil() {
    }

    /**
     * Whether the input format (with or without options) is a Daylight one: SMILES, SMARTS or
     * their extended forms.
     */
    public static boolean isDaylightFormat(String format) {
        if (format == null) {
            return false;
        }
        int colon = format.indexOf(':');
        String f = (colon < 0 ? format : format.substring(0, colon)).trim().toLowerCase();
        return f.equals("smiles") || f.equals("cxsmiles") || f.equals("smarts") || f.equals("cxsmarts");
    }
}
