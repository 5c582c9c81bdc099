package beldetia.jchem.db.distributed;

/**
 * The settings of a search distributed over nodes. Here the search runs in one JVM: not
 * distributed, the search and the cache loads use the connection.
 */
public enum DistributedParameters {
    INSTANCE;

    public boolean isDistributed() {
        return false;
    }

    public boolean isSearchUseConnection() {
        return true;
    }

    public boolean isLoadCacheUsesConnectionOnNodes() {
        return true;
    }
}
