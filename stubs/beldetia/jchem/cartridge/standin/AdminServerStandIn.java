package beldetia.jchem.cartridge.standin;

import beldetia.jchem.cartridge.rmi.Admin;
import beldetia.jchem.cartridge.tunnel.UserInfo;
import beldetia.jchem.cartridge.util.JccConfig;

/**
 * Stand-in for the cartridge server's "AdminServer": its properties come from {@link JccConfig};
 * it runs no tasks (so none is killed) and keeps no cache (cache calls are accepted).
 */
public class AdminServerStandIn implements Admin {

    public int killTask(String userSelector, Long taskId) {
        return 0;
    }

    public void removeZombies(String userSelector) {
    }

    public String getProperty(String propertyName) throws Exception {
        return JccConfig.getInstance().getProperty(propertyName);
    }

    public void changeCache(String tableName, long cdId, String cdStructure, long event) {
    }

    public void registerCacheIds(UserInfo userInfo, String jccOwner, String jchemPropertiesTableName) {
    }
}
