package beldetia.jchem.cartridge.rmi;

import beldetia.jchem.cartridge.tunnel.UserInfo;

/**
 * Cartridge server administration.
 */
public interface Admin extends java.rmi.Remote {

    /** Kills the task of the user (null: any user); the number of tasks killed. */
    int killTask(String userSelector, Long taskId) throws Exception;

    void removeZombies(String userSelector) throws Exception;

    String getProperty(String propertyName) throws Exception;

    void changeCache(String tableName, long cdId, String cdStructure, long event) throws Exception;

    void registerCacheIds(UserInfo userInfo, String jccOwner, String jchemPropertiesTableName) throws Exception;
}
