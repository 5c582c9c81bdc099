package beldetia.jchem.db.index.columnwise.column.decorators;

import beldetia.jchem.db.index.columnwise.column.IndexColumn;

import java.util.BitSet;

/**
 * Keeps nulls out of its column (which cannot hold them): they are marked here and read back
 * as null.
 */
public class NullFilteringColumn<T> implements IndexColumn<T> {

    private final IndexColumn<T> column;
    private final BitSet present = new BitSet();

    public NullFilteringColumn(IndexColumn<T> column) {
        this.column = column;
    }

    public void set(int index, T value) {
        present.set(index, value != null);
        if (value != null) {
            column.set(index, value);
        }
    }

    public T get(int index) {
        return present.get(index) ? column.get(index) : null;
    }

    public long getEstimatedSize() {
        return column.getEstimatedSize() + present.size() / 8;
    }
}
