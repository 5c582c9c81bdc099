package beldetia.jchem.cartridge.standin;

import beldetia.jchem.cartridge.rmi.Admin;
import beldetia.jchem.cartridge.rmi.impl.RemoteTask;
import beldetia.jchem.cartridge.servlets.JccConnectionManager;
import beldetia.jchem.cartridge.servlets.indexing.CacheIdManagement;
import beldetia.jchem.cartridge.tunnel.TableOpInfo;
import beldetia.jchem.cartridge.tunnel.UserInfo;
import beldetia.jchem.cartridge.util.JccConfig;
import beldetia.util.ConnectionHandler;

/**
 * Stand-in for the cartridge server's "AdminServer": its properties come from {@link JccConfig};
 * tasks are killed and zombies dropped over the server's task registry ({@link RemoteTask}); the
 * server's cache is registered for a property table through {@link CacheIdManagement}, no cache
 * is kept (cache changes are accepted).
 */
public class AdminServerStandIn implements Admin {

    /** Kills the task if it is the user's (a null user: the owner, any task); 1 if killed. */
    public int killTask(String userSelector, Long taskId) {
        for (RemoteTask task : RemoteTask.getTasks()) {
            if (task.getId() == taskId.longValue() && isUsers(task, userSelector)) {
                task.kill();
                return 1;
            }
        }
        return 0;
    }

    private static boolean isUsers(RemoteTask task, String userSelector) {
        return userSelector == null || userSelector.equalsIgnoreCase(task.getSessionInfo().getUserName());
    }

    /** Drops the user's tasks that have ended or were killed. */
    public void removeZombies(String userSelector) throws Exception {
        for (RemoteTask task : RemoteTask.getTasks()) {
            if ((task.isEnded() || task.isKilled()) && isUsers(task, userSelector)) {
                task.dispose();
            }
        }
    }

    public String getProperty(String propertyName) throws Exception {
        return JccConfig.getInstance().getProperty(propertyName);
    }

    public void changeCache(String tableName, long cdId, String cdStructure, long event) {
    }

    public void registerCacheIds(UserInfo userInfo, String jccOwner, String jchemPropertiesTableName)
            throws Exception {
        TableOpInfo info = new TableOpInfo();
        info.setJcpropTableName(jchemPropertiesTableName);
        ConnectionHandler ch = JccConnectionManager.getInstance().getConnectionHandler(info);
        try {
            new CacheIdManagement().registerCacheIdsForJcb(ch, jccOwner, jchemPropertiesTableName);
        } finally {
            JccConnectionManager.getInstance().close(ch);
        }
    }
}
