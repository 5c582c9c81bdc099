/*
 * Stores columns and rows in two lists. Each column is an anonymous object that only knows its
 * name, so columns are compared by identity and two columns with the same name are separate keys.
 * Each row is an anonymous object over its own HashMap from column to value. getColumns and
 * iterator give read-only views, while the rows themselves stay writable.
 */
package com.beldetia.util.cellfield;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The cell field that CellFields.newCellField() makes (the provider of its service).
 */
public class CellFieldImpl implements CellField {

    private final List<Column<?>> columns = new ArrayList<Column<?>>();
    private final List<Row> rows = new ArrayList<Row>();

    public List<Column<?>> getColumns() {
        return Collections.unmodifiableList(columns);
    }

    public <T> Column<T> addColumn(final String name) {
        // Has no equals, so a row's map finds the value only with this exact column object.
        Column<T> c = new Column<T>() {
            public String getColumnName() {
                return name;
            }
        };
        columns.add(c);
        return c;
    }

    public Row addRow() {
        Row r = new Row() {
            // Each row has its own map; a column never set and a column set to null both read as
            // null.
            private final Map<Column<?>, Object> values = new HashMap<Column<?>, Object>();

            @SuppressWarnings("unchecked")
            public <T> T get(Column<T> column) {
                // The cast holds because set, whose signature ties each value to its column's
                // type, is the only writer.
                return (T) values.get(column);
            }

            public <T> void set(Column<T> column, T value) {
                values.put(column, value);
            }
        };
        rows.add(r);
        return r;
    }

    public Iterator<Row> iterator() {
        return Collections.unmodifiableList(rows).iterator();
    }

    /**
     * Each construct call returns a new, empty field with no shared state.
     */
    public static class Service implements CellFields.ConstructNewCellFieldImpl {
        public CellField construct() {
            return new CellFieldImpl();
        }
    }
}
