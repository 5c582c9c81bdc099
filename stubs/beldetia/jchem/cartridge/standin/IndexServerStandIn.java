/*
 * Each Index call hands its info to an index operation or MdDescManager. createIndex and
 * rebuildIndex return the task id, or null when executeAsynch returns true, and dispose the task
 * if it throws. The long-op status calls look the task up by id and call access on it first;
 * waitForRefresh calls access again after waiting.
 */
package beldetia.jchem.cartridge.standin;

import beldetia.jchem.cartridge.rmi.Index;
import beldetia.jchem.cartridge.rmi.impl.RemoteTask;
import beldetia.jchem.cartridge.servlets.indexing.operations.JCartIndexAlter;
import beldetia.jchem.cartridge.servlets.indexing.operations.JCartIndexBaseAsync;
import beldetia.jchem.cartridge.servlets.indexing.operations.JCartIndexCreate;
import beldetia.jchem.cartridge.servlets.indexing.operations.JCartIndexRebuild;
import beldetia.jchem.cartridge.servlets.indexing.operations.JCartIndexTruncate;
import beldetia.jchem.cartridge.servlets.indexing.operations.MdDescManager;
import beldetia.jchem.cartridge.tunnel.FetchIndexStats;
import beldetia.jchem.cartridge.tunnel.index.AlterIndexInfo;
import beldetia.jchem.cartridge.tunnel.index.CreateMolDescInfo;
import beldetia.jchem.cartridge.tunnel.index.IndexCreateInfo;
import beldetia.jchem.cartridge.tunnel.index.IndexRebuildInfo;
import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.jchem.cartridge.tunnel.index.MdManagementInfo;

/**
 * Stand-in for the cartridge server's "IndexServer": hands each call to the program's index
 * operations. Creating and rebuilding an index start their task and give its id (none when the
 * configuration makes indexing synchronous: the work is done then); the long-op calls ask that
 * task (each restarts its idle countdown; a killed task answers KilledTaskException).
 */
public class IndexServerStandIn implements Index {

    public Long createIndex(IndexCreateInfo info) throws Exception {
        return start(new JCartIndexCreate(info));
    }

    public Long rebuildIndex(IndexRebuildInfo info) throws Exception {
        return start(new JCartIndexRebuild(info));
    }

    private static Long start(JCartIndexBaseAsync task) throws Exception {
        try {
            return task.executeAsynch() ? null : task.getId();
        } catch (Exception e) {
            task.dispose();
            throw e;
        }
    }

    private static JCartIndexBaseAsync task(long taskId) throws Exception {
        RemoteTask task = RemoteTask.getTask(taskId);
        task.access();
        return (JCartIndexBaseAsync) task;
    }

    public void alterIndex(AlterIndexInfo info) throws Exception {
        new JCartIndexAlter(info).execute();
    }

    public void truncateIndex(IndexingInfo info) throws Exception {
        new JCartIndexTruncate(info).all();
    }

    public void truncateUpdateLogTable(IndexingInfo info) throws Exception {
        new JCartIndexTruncate(info).updateLogTable();
    }

    public String fetchIndexStats(FetchIndexStats info) throws Exception {
        return JCartIndexCreate.getIndexStatistics(info);
    }

    public void createMolDesc(CreateMolDescInfo info) throws Exception {
        MdDescManager.addMd(info);
    }

    public void createMdWithDefaultSettings(CreateMolDescInfo info) throws Exception {
        MdDescManager.addDefaultMd(info);
    }

    public void deleteMolDesc(MdManagementInfo info) throws Exception {
        MdDescManager.delMdDesc(info);
    }

    public void deleteAllMolDesc(MdManagementInfo info) throws Exception {
        MdDescManager.delAllMdDesc(info);
    }

    public void addMolDescConf(MdManagementInfo info) throws Exception {
        MdDescManager.addMdConf(info);
    }

    public void delMolDescConf(MdManagementInfo info) throws Exception {
        MdDescManager.delMdConf(info);
    }

    public boolean waitForRefresh(long taskId) throws Exception {
        JCartIndexBaseAsync task = task(taskId);
        boolean ended = task.waitForRefresh();
        task.access();
        return ended;
    }

    public int getLongopStatusTotalWork(long taskId) throws Exception {
        return task(taskId).getTotalWork();
    }

    public int getLongopStatusSofar(long taskId) throws Exception {
        return task(taskId).getSofar();
    }

    public String getLongopStatusOpName(long taskId) throws Exception {
        return task(taskId).getOpName();
    }

    public void disposeLongop(long taskId) throws Exception {
        RemoteTask.getTask(taskId).dispose();
    }
}
