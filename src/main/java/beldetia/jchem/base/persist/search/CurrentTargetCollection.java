package beldetia.jchem.base.persist.search;

import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.db.DatabaseSearchException;
import beldetia.jchem.db.cache.JChemCache;
import beldetia.util.ConnectionHandler;

import java.sql.SQLException;

/**
 * A target collection that can be loaded into and released from a cache, and that reports the
 * cache's load time, size, size estimate and last error.
 */
public interface CurrentTargetCollection extends TargetCollection {

    public void setConnectionHandler(ConnectionHandler connectionHandler);

    public void setJChemCache(JChemCache<?> jchemCache);

    public void loadCache() throws DatabaseSearchException, SQLException, PersistenceException;

    public void releaseCache();

    /**
     * @param neededData if not null then it specifies which data to be loaded into the cache before searching.
     * @return true iff {@link #printSearchInfo(java.lang.StringBuilder)} shall be called and details are to be logged.
     */
    public boolean updateBeforeSearchIfNeeded(TargetCollection.NEEDED_DATA neededData) throws DatabaseSearchException, SQLException, PersistenceException;

    String getCacheError();

    long getCacheLoadTime() throws PersistenceException;

    double getCacheSize() throws PersistenceException;

    double getCacheSizeEstimate() throws PersistenceException;

    void printSearchInfo(StringBuilder si);

    void close() throws PersistenceException;
}
