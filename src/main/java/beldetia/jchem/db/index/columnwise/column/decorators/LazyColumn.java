package beldetia.jchem.db.index.columnwise.column.decorators;

import beldetia.jchem.db.index.columnwise.column.IndexColumn;

/**
 * A column that passes nothing to its column while only nulls are set: a column of a value
 * no entry has stays empty, and reads null.
 */
public class LazyColumn<T> implements IndexColumn<T> {

    private final IndexColumn<T> column;
    private int used = -1;

    public LazyColumn(IndexColumn<T> column) {
        this.column = column;
    }

    public void set(int index, T value) {
        if (value == null && index > used) {
            return;
        }
        column.set(index, value);
        used = Math.max(used, index);
    }

    public T get(int index) {
        return index > used ? null : column.get(index);
    }

    public long getEstimatedSize() {
        return used < 0 ? 0 : column.getEstimatedSize();
    }
}
