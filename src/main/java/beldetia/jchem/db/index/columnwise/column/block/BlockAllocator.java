package beldetia.jchem.db.index.columnwise.column.block;

/**
 * Makes the blocks of a block organized column and tells their size.
 */
public interface BlockAllocator<B> {

    /** A block of the given number of units. */
    B allocate(int units);

    long getSizeInBytes(B block);
}
