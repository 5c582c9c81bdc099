package beldetia.jchem.db.index.columnwise.column;

/**
 * Tells its memory footprint in bytes, estimated from what it holds.
 */
public interface HasEstimatedSize {

    long getEstimatedSize();
}
