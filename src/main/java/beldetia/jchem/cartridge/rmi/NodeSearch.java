package beldetia.jchem.cartridge.rmi;

import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.distributed.AvailableHitsOnNode;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.distributed.HitDisplayResultOnNode;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.distributed.ObservationData;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.distributed.ResultOnNode;
import beldetia.jchem.db.distributed.DistributedSearchParameters;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Search functions of the backend servers. A search is started by
 * startSearchOnNode and identified by its search id. The other methods
 * of this interface query data about that search or act on it.
 */

public interface NodeSearch extends Remote {
    /**
     * Starts a distributed search on a node.
     */
    void startSearchOnNode(int searchId, DistributedSearchParameters searchParams) throws RemoteException;
        
    /**
     * Gets the results of a search performed on a node.
     */
    ResultOnNode getResults(int searchId) throws RemoteException;

    /**
     * Returns the number of threads used when processing the hits.
     */
    int getNumberOfProcessingThreads(int searchId) throws RemoteException;

    /**
     * Sets the number of threads used when processing the hits.
     */
    void setNumberOfProcessingThreads(int searchId, int numOfProcessingThreads) throws RemoteException;

    /**
     * Returns true if the search on the node is running, otherwise false.
     */
    boolean isRunning(int searchId) throws RemoteException;

    /**
     * Stops the search on the node.
     */
    ObservationData stopSearch(int searchId) throws RemoteException;

    /**
     * Frees up data associated with the search on the node.
     */
    ObservationData dispose(int searchId) throws RemoteException;

    /**
     * Returns the new hits available on the node.
     */
    AvailableHitsOnNode getAvailableNewHits(int searchId) throws RemoteException;

    /**
     * Returns the next hit from the specified search on the node.
     */
    int getNextHit(int searchId) throws RemoteException;

    /**
     * Returns whether there are more hits.
     */
    boolean hasMoreHits(int searchId) throws RemoteException;

    /**
     * Returns a subset of the hits of the specified search as molecules.
     */
    HitDisplayResultOnNode getHitsAsMolecules(int searchId, int[] subset, String molecularFormat, List<String> returnData) throws RemoteException;

    /**
     * Returns the count of records screened by the specified search on the node.
     */
    int getScreenedCount(int searchId) throws RemoteException;

    /**
     * Returns the unique count of records screened by the specified search on the node.
     */
    int getScreenedCountUnique(int searchId) throws RemoteException;

    /**
     * Returns the total count of records screened by the specified search on the node.
     */
    int getScreenedCountTotal(int searchId) throws RemoteException;

    /**
     * Returns the screening time of the specified search on the node.
     */
    long getScreeningTime(int searchId) throws RemoteException;

    /**
     * Returns the total time of the search on the node.
     */
    long getSearchTime(int searchId) throws RemoteException;

    /**
     * Blocks until the end of the specified search.
     */
    void waitUntilSearchComplete(int searchId) throws RemoteException;
}
