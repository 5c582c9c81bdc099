package beldetia.jchem.db;

import beldetia.util.ConnectionHandler;

/**
 * Told of each step of a cache load that changes the database (registration, log marks and
 * purges), with the table it touched.
 */
interface JChemObserver {

    void lockStateBeforeCacheLoad(String table, ConnectionHandler conh);

    void lockStateAfterCacheLoad(String table, ConnectionHandler conh);

    void lockStateAfterTableRegistered(String table, ConnectionHandler conh);

    void lockStateAfterLogTablePurge(String table, ConnectionHandler conh);

    void lockStateAfterLogTablePurgeException(String table, ConnectionHandler conh);

    void lockStateAfterCRTableDeleteMarked(String table, ConnectionHandler conh);

    void lockStateAfterCRTableMark(String table, ConnectionHandler conh);
}
