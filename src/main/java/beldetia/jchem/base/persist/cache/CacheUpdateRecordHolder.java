package beldetia.jchem.base.persist.cache;

/**
 * Keeps the changes made to a structure table for the caches of one kind of updater.
 */
public interface CacheUpdateRecordHolder {
}
