package beldetia.marvin.common.swing;

/**
 * Helpers of the molecule panels for reading their parameters.
 */
public class MolPanel {

    private MolPanel() {
    }

    /** Whether a parameter value means true: "true", "on", "yes" or "1", in any case. */
    public static boolean isTrue(String s) {
        if (s == null) {
            return false;
        }
        String v = s.trim().toLowerCase();
        return v.equals("true") || v.equals("on") || v.equals("yes") || v.equals("1");
    }
}
