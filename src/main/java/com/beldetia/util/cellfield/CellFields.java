package com.beldetia.util.cellfield;

import com.beldetia.apidiscovery.util.ServiceUtil;

/**
 * Utility methods for CellFields.
 */
public class CellFields {

    /**
     * Converts a CellField to a tab-separated String representation.
     *
     * @param cellField the CellField
     * @param cols columns to include
     * @return string representation
     */
    public static String toTabSepString(CellField cellField, Column<?>... cols) {
        // The output is a header line of column names, then one line per row, and every line ends
        // with '\n'. Values are written with toString without quoting, and nulls become empty
        // fields. With no columns, every line is empty.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < cols.length; i++) {
            if (i > 0) {
                b.append('\t');
            }
            b.append(cols[i].getColumnName());
        }
        b.append('\n');
        for (Row r : cellField) {
            for (int i = 0; i < cols.length; i++) {
                if (i > 0) {
                    b.append('\t');
                }
                Object v = r.get(cols[i]);
                if (v!=null) b.append(v.toString());
            }
            b.append('\n');
        }
        return b.toString();
    }

    /**
     * Converts a CellField to a comma-separated String representation.
     *
     * @param cellField the CellField
     * @param cols columns to include
     * @return string representation
     */
    public static String toCommaSepString(CellField cellField, Column<?>... cols) {
        // This uses the same layout as toTabSepString, with " , " (spaces included) between
        // fields.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < cols.length; i++) {
            if (i > 0) {
                b.append(" , ");
            }
            b.append(cols[i].getColumnName());
        }
        b.append('\n');
        for (Row r : cellField) {
            for (int i = 0; i < cols.length; i++) {
                if (i > 0) {
                    b.append(" , ");
                }
                Object v = r.get(cols[i]);
                if (v!=null) b.append(v.toString());
            }
            b.append('\n');
        }
        return b.toString();
    }

    /**
     * Converts all (!) columns of a CellField to a tab-separated String representation.
     * @param cellField the CellField
     * @return string representation
     */
    public static String toTabSepStringAll(CellField cellField) {
        // Column order follows the iteration order of getColumns().
        return toTabSepString(cellField, cellField.getColumns().toArray(new Column<?>[cellField.getColumns().size()]));
    }

    /**
     * Converts all (!) columns of a CellField to a comma-separated String representation.
     * @param cellField the CellField
     * @return string representation
     */
    public static String toCommaSepStringAll(CellField cellField) {
        return toCommaSepString(cellField, cellField.getColumns().toArray(new Column<?>[cellField.getColumns().size()]));
    }

    /**
     * Creates a new CellField using the implementation loaded as a service.
     * @return the new CellField
     */
    public static CellField newCellField() {
        // Each call constructs a new CellField from the implementation found as a service.
        return ServiceUtil.loadService(ConstructNewCellFieldImpl.class, true).construct();
    }

    /**
     * Just for service
     */
    protected static interface ConstructNewCellFieldImpl {
        /* just for service */ public CellField construct();
    }

}
