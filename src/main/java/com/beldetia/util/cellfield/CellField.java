package com.beldetia.util.cellfield;

import java.util.List;

/**
 * A table of cells: columns and rows, a row holding a value (or none) for each column.
 */
public interface CellField extends Iterable<Row> {

    /** The columns in the order they were added. */
    List<Column<?>> getColumns();

    <T> Column<T> addColumn(String name);

    /** Appends an empty row. */
    Row addRow();
}
