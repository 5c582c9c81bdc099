/*
 * Lists the types a data column can hold; each prints and parses as its lower-case name.
 */
package com.beldetia.markush.components.structurelist;

/**
 * Enumeration for data column types for the DataModel.
 */
public enum ColumnType {

    STRING, INTEGER, DECIMAL, BOOLEAN;

    public static ColumnType fromString(String s) {
        // Lowering first makes matching case-insensitive: "Decimal" gives DECIMAL, while "float"
        // falls back to STRING.
        s = s.toLowerCase();
        for (ColumnType c : ColumnType.values()) {
            if (c.toString().equals(s)) {
                return c;
            }
        }
        return STRING;
    }

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }
}
