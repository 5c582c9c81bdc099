package beldetia.jchem.base.persist.cache.impl;

import beldetia.jchem.base.persist.cache.CacheUpdateRecordHolder;

/**
 * Holds nothing: the database itself records the changes (on commit).
 */
public class CacheFakeUpdateRecordHolder implements CacheUpdateRecordHolder {
}
