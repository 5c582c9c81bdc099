package beldetia.marvin.io.formats.name.util;

/**
 * Text helpers of the name formats.
 */
public class TextUtils {

    private static final String OPENING = "([{\uff08\uff3b\uff5b\u3010\u3008\u300a\u300c\u300e\u3014\u3016";
    private static final String CLOSING = ")]}\uff09\uff3d\uff5d\u3011\u3009\u300b\u300d\u300f\u3015\u3017";

    /**
     * The closing bracket of an opening one: ASCII, full-width and CJK brackets; 0 for any other
     * character.
     */
    public static char correspondingClosingBracket(char open) {
        int i = OPENING.indexOf(open);
        return i < 0 ? 0 : CLOSING.charAt(i);
    }

    /**
     * Whether the text is a number of ASCII digits, with one decimal point between digits if
     * allowDecimal.
     */
    public static boolean isNumber(String s, boolean allowDecimal) {
        int digits = 0;
        int point = -1;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                digits++;
            } else if (c == '.' && allowDecimal && point < 0 && i > 0 && i < s.length() - 1) {
                point = i;
            } else {
                return false;
            }
        }
        return digits > 0;
    }
}
