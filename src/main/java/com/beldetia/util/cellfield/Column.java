package com.beldetia.util.cellfield;

/**
 * A column of a cell field; its values are of type T.
 */
public interface Column<T> {
    String getColumnName();
}
