package beldetia.jchem.cartridge.sharedorajcsrv;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StringAndIntAndFormatterUtils {

    /**
     * Splits the text at each separator; parts are trimmed and empty ones dropped.
     */
    public static String[] parseStringList(String text, String sep) {
        List<String> parts = new ArrayList<String>();
        for (String part : text.split(Pattern.quote(sep))) {
            part = part.trim();
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[parts.size()]);
    }
}
