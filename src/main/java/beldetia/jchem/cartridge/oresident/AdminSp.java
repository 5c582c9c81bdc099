/*
 * Forwards administrative calls to the RMI object registered as "AdminServer", looked up through
 * RmiDirectory on every call. killTask and removeZombies send a user selector: null when the
 * session's real user is the cartridge owner, otherwise that user's name. getProperty caches the
 * returned values in a static map, which clearPropertyCache empties.
 */
package beldetia.jchem.cartridge.oresident;

import beldetia.jchem.cartridge.dbsession.JavaStoredProcSession;
import beldetia.jchem.cartridge.rmi.Admin;
import beldetia.jchem.cartridge.rmi.client.RmiDirectory;
import beldetia.jchem.cartridge.util.JCartLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Class with static methods that delegate administrative calls to the admin RMI server.
 *
 */
public class AdminSp {

	public static JCartLogger logger = JCartLogger.getLogger(AdminSp.class);

	/**
	 * Property values keyed by name, filled by getProperty and kept until clearPropertyCache.
	 */
	private static Map adminProperies = new HashMap(); 
	
	public static int killTask(long taskId) throws Exception {
		String realUser = JavaStoredProcSession.instance().getRealUser();
		String cartOwner = JavaStoredProcSession.instance().getJccOwner();
		// A null selector is sent for the owner; any other caller sends their own user name
		// instead.
		String userSelector = 
			realUser.equals(cartOwner) ? null : realUser;
		Admin admin = (Admin)RmiDirectory.instance().getServer("AdminServer");
		return admin.killTask(userSelector, new Long(taskId));
	}	
	
	public static void removeZombies() throws Exception {
        String realUser = JavaStoredProcSession.instance().getRealUser();
        String cartOwner = JavaStoredProcSession.instance().getJccOwner();
        String userSelector =
            realUser.equals(cartOwner) ? null : realUser;
        Admin admin = (Admin)RmiDirectory.instance().getServer("AdminServer");
        admin.removeZombies(userSelector);
    }
	
	/**
	 * Retrieves a property belonging to the JChemCartridge or the
     * JchemCartridge subsystem of the JVM running the Cartridge.
     * Retrieved values are cached.
	 */
	public static String getProperty(String propertyName) throws Exception {
		String propValue = (String)adminProperies.get(propertyName);
		// A null value from the server is stored, but get returns null for it too, so that
		// property is fetched again on the next call.
		if (propValue == null) {
			Admin admin = (Admin)RmiDirectory.instance().getServer("AdminServer");
			propValue = admin.getProperty(propertyName);
			adminProperies.put(propertyName, propValue);
			if (logger.isInfoEnabled())
				logger.info(propertyName + " returning " + propValue); 					
		} else {
			// Cache hits for the server-side JSP logging property are never logged.
			if (logger.isDebugEnabled() && !JccConfigConstants.SERVER_SIDE_JSP_LOG_ENABLED.equals(propertyName)) 
				logger.debug(propertyName + " returning " + propValue + " from cache"); 					
		}
		return propValue;
	}

	public static void clearPropertyCache() {
		adminProperies.clear();
		if (logger.isDebugEnabled()) 
			logger.debug("cached properties cleared"); 
	}
	
    public static void changeCache(String tableName, long cdId, String cdStructure,
            long event) throws Exception {
        Admin admin = (Admin)RmiDirectory.instance().getServer("AdminServer");
        // No caching or user selector applies here; the arguments pass straight through.
        admin.changeCache(tableName, cdId, cdStructure ,event);
    }

}
