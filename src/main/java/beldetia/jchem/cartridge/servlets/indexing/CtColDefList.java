package beldetia.jchem.cartridge.servlets.indexing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chemical-term columns of an index table, from the definitions of the index parameters.
 * A definition is {@code name=expression}: with column names the name is the column's name,
 * optionally followed by its SQL type ({@code logp NUMBER=logp()}); without column names it is
 * the SQL type alone ({@code NUMBER=logp()}) and the column is named CHEMTERM1, CHEMTERM2 ...,
 * skipping the names already taken. A definition without '=' is an expression alone; the type
 * then is NUMBER.
 */
public class CtColDefList {

    public static final String COLNAME_PREFIX = "CHEMTERM";

    public static final String DEFAULT_COLTYPE = "NUMBER";

    /**
     * One chemical-term column.
     */
    public static class CtColDef {

        private final String colName;
        private final String colType;
        private final String expression;

        CtColDef(String colName, String colType, String expression) {
            this.colName = colName;
            this.colType = colType;
            this.expression = expression;
        }

        public String getColName() {
            return colName;
        }

        public String getColType() {
            return colType;
        }

        public String getExpression() {
            return expression;
        }
    }

    private final List<CtColDef> defs = new ArrayList<CtColDef>();

    /** upper-cased column names in use */
    private final Set<String> usedNames = new HashSet<String>();

    public CtColDefList() {
    }

    /**
     * @param existingColNames the column names the table already has
     */
    public CtColDefList(Set existingColNames) {
        for (Object name : existingColNames) {
            usedNames.add(name.toString().toUpperCase());
        }
    }

    /**
     * Adds the definitions.
     * @param defStrings the definitions, null for none
     * @param withColNames whether the definitions name their columns
     */
    public void addDefListStrings(String[] defStrings, boolean withColNames) {
        if (defStrings == null) {
            return;
        }
        for (String def : defStrings) {
            addDefString(def, withColNames);
        }
    }

    private void addDefString(String def, boolean withColNames) {
        int eq = def.indexOf('=');
        String spec = eq < 0 ? "" : def.substring(0, eq).trim();
        String expression = def.substring(eq + 1).trim();
        if (expression.length() == 0) {
            throw new IllegalArgumentException("No chemical term expression in \"" + def + "\"");
        }
        String colName;
        String colType;
        if (withColNames) {
            int sp = spec.indexOf(' ');
            colName = sp < 0 ? spec : spec.substring(0, sp);
            colType = sp < 0 ? DEFAULT_COLTYPE : spec.substring(sp + 1).trim();
            if (colName.length() == 0) {
                throw new IllegalArgumentException("No column name in \"" + def + "\"");
            }
            if (!usedNames.add(colName.toUpperCase())) {
                throw new IllegalArgumentException("Column " + colName + " already exists");
            }
        } else {
            colType = spec.length() == 0 ? DEFAULT_COLTYPE : spec;
            int n = 1;
            while (usedNames.contains(COLNAME_PREFIX + n)) {
                n++;
            }
            colName = COLNAME_PREFIX + n;
            usedNames.add(colName);
        }
        defs.add(new CtColDef(colName, colType, expression));
    }

    /**
     * @return the columns in the order of their definitions
     */
    public CtColDef[] toArray() {
        return defs.toArray(new CtColDef[defs.size()]);
    }

    /**
     * @return column name to chemical-term expression, in the order of the definitions
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (CtColDef def : defs) {
            map.put(def.getColName(), def.getExpression());
        }
        return map;
    }
}
