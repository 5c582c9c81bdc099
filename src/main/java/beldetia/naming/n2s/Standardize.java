package beldetia.naming.n2s;

/**
 * Brings the variant characters of names to one form before they are read.
 */
public class Standardize {

    private static final String DASHES = "\u2010\u2011\u2012\u2013\u2014\u2015\u2212\ufe58\ufe63";
    private static final String SPACES = "\u00a0\u2007\u202f\u3000";

    /**
     * Full-width ASCII forms become ASCII, dash and minus variants '-', no-break and ideographic
     * spaces a space.
     */
    public static String get(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '\uff01' && c <= '\uff5e') {
                c = (char) (c - 0xfee0);
            }
            if (DASHES.indexOf(c) >= 0) {
                c = '-';
            } else if (SPACES.indexOf(c) >= 0) {
                c = ' ';
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
