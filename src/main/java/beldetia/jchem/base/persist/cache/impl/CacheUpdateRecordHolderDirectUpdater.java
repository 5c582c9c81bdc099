package beldetia.jchem.base.persist.cache.impl;

import beldetia.jchem.base.persist.cache.CacheUpdateRecordHolder;

/**
 * The changes of a table handed directly to the caches of a repository.
 */
public class CacheUpdateRecordHolderDirectUpdater implements CacheUpdateRecordHolder {

    private final String tableName;
    private final String repositoryUUID;

    public CacheUpdateRecordHolderDirectUpdater(String tableName, String repositoryUUID) {
        this.tableName = tableName;
        this.repositoryUUID = repositoryUUID;
    }
}
