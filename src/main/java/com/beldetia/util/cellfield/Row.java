package com.beldetia.util.cellfield;

/**
 * A row of a cell field.
 */
public interface Row {

    /** The value in the column, null when there is none. */
    <T> T get(Column<T> column);

    <T> void set(Column<T> column, T value);
}
