package beldetia.jchem.db.index.columnwise;

/**
 * What management tools see of a columnwise store.
 */
public interface MolIndexColumnwiseStoreMXBean {

    int getEntryCount();

    long getEstimatedSize();
}
