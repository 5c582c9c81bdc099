package beldetia.jchem.interop;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number formats and text forms of values passed to the database.
 */
public class InteropUtil {

    private InteropUtil() {
    }

    /** Decimal point, no grouping, up to 15 fraction digits. */
    public static NumberFormat getNumberFormat() {
        return getDecimalFormat('.');
    }

    public static DecimalFormat getDecimalFormat(char decimalSeparator) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setDecimalSeparator(decimalSeparator);
        DecimalFormat format = new DecimalFormat("0.###############", symbols);
        format.setGroupingUsed(false);
        return format;
    }

    /** "[a=b, c=d]" for name-value pairs; "null" for none. */
    public static String flattenStringArrays(String[][] arrays) {
        if (arrays == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < arrays.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            String[] a = arrays[i];
            for (int j = 0; a != null && j < a.length; j++) {
                sb.append(j > 0 ? "=" : "").append(a[j]);
            }
        }
        return sb.append("]").toString();
    }

    /** The name of a table without its schema ("S.T" gives "T"). */
    public static String getTableBaseName(String tableQName) {
        return tableQName.substring(tableQName.lastIndexOf('.') + 1);
    }
}
