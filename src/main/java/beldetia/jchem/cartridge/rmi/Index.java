/*
 * Remote calls for index tables: creating, rebuilding, altering and truncating indexes and their
 * update log tables, fetching statistics, and managing molecular descriptors and their
 * configurations. createIndex and rebuildIndex return a Long. The calls that take a task id report
 * the progress of a long operation and release it.
 */
package beldetia.jchem.cartridge.rmi;

import beldetia.jchem.cartridge.tunnel.FetchIndexStats;
import beldetia.jchem.cartridge.tunnel.index.AlterIndexInfo;
import beldetia.jchem.cartridge.tunnel.index.CreateMolDescInfo;
import beldetia.jchem.cartridge.tunnel.index.IndexCreateInfo;
import beldetia.jchem.cartridge.tunnel.index.IndexRebuildInfo;
import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.jchem.cartridge.tunnel.index.MdManagementInfo;

/**
 * Cartridge server calls building and maintaining index tables.
 */
public interface Index extends java.rmi.Remote {

    Long createIndex(IndexCreateInfo info) throws Exception;

    Long rebuildIndex(IndexRebuildInfo info) throws Exception;

    void alterIndex(AlterIndexInfo info) throws Exception;

    void truncateIndex(IndexingInfo info) throws Exception;

    void truncateUpdateLogTable(IndexingInfo info) throws Exception;

    String fetchIndexStats(FetchIndexStats info) throws Exception;

    void createMolDesc(CreateMolDescInfo info) throws Exception;

    void createMdWithDefaultSettings(CreateMolDescInfo info) throws Exception;

    void deleteMolDesc(MdManagementInfo info) throws Exception;

    void deleteAllMolDesc(MdManagementInfo info) throws Exception;

    void addMolDescConf(MdManagementInfo info) throws Exception;

    void delMolDescConf(MdManagementInfo info) throws Exception;

    /**
     * These task-id calls match LongOp's waitForRefresh, getTotalWork, getSofar, getOpName and
     * dispose. LongOp's getTarget has no counterpart here.
     */
    boolean waitForRefresh(long taskId) throws Exception;

    int getLongopStatusTotalWork(long taskId) throws Exception;

    int getLongopStatusSofar(long taskId) throws Exception;

    String getLongopStatusOpName(long taskId) throws Exception;

    void disposeLongop(long taskId) throws Exception;
}
