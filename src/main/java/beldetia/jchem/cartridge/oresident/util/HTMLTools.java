package beldetia.jchem.cartridge.oresident.util;

/**
 * Text for a JavaScript string literal in a web page.
 */
public class HTMLTools {

    private HTMLTools() {
    }

    /** Escapes backslashes and quotes and writes line breaks as \n. */
    public static String convertForJavaScript(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\': sb.append("\\\\"); break;
            case '"': sb.append("\\\""); break;
            case '\'': sb.append("\\'"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
