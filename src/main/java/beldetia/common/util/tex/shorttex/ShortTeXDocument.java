package beldetia.common.util.tex.shorttex;

/**
 * The short TeX notation of labels, where formatting commands are written with one letter
 * ({@code \b{..}}, {@code \i{..}}, {@code \s{..}}).
 */
public class ShortTeXDocument {

    /**
     * Maps a short command name to the name of another notation.
     */
    public interface TokenExchanger {
        String exchange(String token);
    }

    /**
     * Replaces the command names of a short TeX text through the exchanger; escaped characters
     * and the text stay as they are.
     */
    public static String replaceTokens(TokenExchanger exchanger, String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 8);
        int n = text.length();
        int i = 0;
        while (i < n) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < n && Character.isLetter(text.charAt(i + 1))) {
                int j = i + 1;
                while (j < n && Character.isLetter(text.charAt(j))) {
                    ++j;
                }
                sb.append('\\').append(exchanger.exchange(text.substring(i + 1, j)));
                i = j;
            } else if (c == '\\' && i + 1 < n) {
                sb.append(c).append(text.charAt(i + 1));
                i += 2;
            } else {
                sb.append(c);
                ++i;
            }
        }
        return sb.toString();
    }
}
