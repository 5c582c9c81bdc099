package beldetia.jchem.cartridge.rmi;

import beldetia.jchem.base.persist.acceptor.IdAcceptor;
import beldetia.jchem.base.persist.impl.CachedTargetCollectionMetaData;
import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.UserInfo;
import beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj.distributed.DistributedTableInfo;
import beldetia.jchem.db.distributed.ConnectionHandlerFactory;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Cache management of a backend node.
 */

public interface NodeCache extends Remote {
    /**
     * Creates a cache on a node and loads it.
     * @param info Parameters of the distributed cache.
     * @param connectionFactory The connection handler factory.
     * @param userInfo DB user info.
     * @param schemaName The name of the schema.
     * @return true if the cache was created and loaded
     */
    boolean createAndLoadCacheOnNode(IdAcceptor idAcceptor, DistributedTableInfo info, ConnectionHandlerFactory connectionFactory, UserInfo userInfo, String schemaName) throws RemoteException;

    /**
     * Creates an empty cache on a node that is not connected to any database.
     * @param info Parameters of the distributed cache.
     * @param metaInfo Cached target meta data.
     * @return true if the cache was created
     */
    boolean createEmptyUnconnectedCacheOnNode(IdAcceptor idAcceptor, DistributedTableInfo info, CachedTargetCollectionMetaData metaInfo) throws RemoteException;

    /**
     * Creates an empty cache on a node that is connected to a database.
     * @param info Parameters of the distributed cache.
     * @param metaInfo Cached target meta data.
     * @param connectionFactory The connection handler factory.
     * @param userInfo DB user info.
     * @param schemaName The name of the schema.
     * @return true if the cache was created
     */
    boolean createEmptyConnectedCacheOnNode(IdAcceptor idAcceptor, DistributedTableInfo info, CachedTargetCollectionMetaData metaInfo, ConnectionHandlerFactory connectionFactory, UserInfo userInfo, String schemaName) throws RemoteException;

    /**
     * Refresh the cached target collection on the node.
     * @param info Parameters of the distributed cache.
     * @param insertRec Records to be inserted into the cache.
     * @param updateRec Records to be updated in the cache.
     * @param deleteable Ids to be deleted from the cache.
     */
    void refreshCacheOnNode(DistributedTableInfo info, List<StructureRecord> insertRec, List<StructureRecord> updateRec, int[] deleteable) throws RemoteException;

    /**
     * Deletes the cache on the node.
     * @param info Parameters of the distributed cache.
     */
    void deleteCacheOnNode(DistributedTableInfo info) throws RemoteException;
}
