package beldetia.jchem.db.index.columnwise.column;

/**
 * A column of values by entry index; setting beyond the end grows it.
 */
public interface IndexColumn<T> extends HasEstimatedSize {

    void set(int index, T value);

    T get(int index);
}
