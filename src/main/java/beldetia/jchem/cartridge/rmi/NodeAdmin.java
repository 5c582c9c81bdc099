package beldetia.jchem.cartridge.rmi;

import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.GlobalMemoryInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Administration tasks of a backend node.
 */

public interface NodeAdmin extends Remote {
    /**
     * Sets the license on the node server.
     */
    void setLicense(String licenseFile) throws RemoteException;

    /**
     * Sets the parameters of a distributed table on a node.
     */
    void setDistributedParameters(boolean purgeOnInsert, boolean optimizeOnUpdate) throws RemoteException;

    /**
     * Purges the cache.
     * @param cacheId ID of the cache to purge.
     * @param threadSafe whether the purge is done thread-safely.
     */
    void purgeCache(String cacheId, boolean threadSafe) throws RemoteException;

    /**
     * Sets a single user password.
     * @param userId the database user ID 
     * @param password the password
     */
    void setUserPassword(String userId, String password) throws RemoteException;

    /**
     * Removes the cached passwords.
     */
    void removeUserPassword() throws RemoteException;

    /**
     * Retrieves memory information of the node.
     */
    GlobalMemoryInfo getGlobalMemoryInfo() throws RemoteException;
    
    /**
     * Retrieves the maximum number of indexing threads per call of a node server.
     */
    int getIndexingThreadsPerCall() throws RemoteException;

    /**
     * Produces a thread dump on the node server. Returns a String
     * that contains the thread dump.
     */
    String threadDump() throws RemoteException;
}
