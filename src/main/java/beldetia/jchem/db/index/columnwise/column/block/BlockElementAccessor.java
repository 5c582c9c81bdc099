package beldetia.jchem.db.index.columnwise.column.block;

/**
 * Writes a value into a block at an offset (in block units), and reads it back.
 */
public interface BlockElementAccessor<T, B> {

    void write(B block, int offset, T value);

    T read(B block, int offset);
}
