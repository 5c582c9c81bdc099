package beldetia.jchem.cartridge.sharedorajcsrv.rmi.transferobj;

import java.io.Serializable;

/**
 * Serializable snapshot of JVM memory figures and result cache use. Fields are public and have no
 * defaults beyond Java's zero and null.
 */
public class GlobalMemoryInfo implements Serializable {
	/**
	 * Total memory currently available to the Java virtual machine. This will
	 * vary over time, as specified by the JVM.
	 */
	public long totalJvmMemory;

	/** Free memory in the JVM. */
	public long freeJvmMemory;

	/**
	 * Maximum amount of memory that the Java virtual machine will attempt to
	 * use.
	 */
	public long maxJvmMemory;

	/**
	 * Query-specific information of the memory occupied by result cache.
	 * Elements are arrays of String. The elements contain:
	 * <ul>
	 * <li>- table name (substring of jchemkey.toString())
	 * <li>- table modified number (substring of jchemkey.toString())
	 * <li>- table modified number (substring of jchemkey.toString())
	 * <li>- IndexInfo.toString() + ':' + sizeof(cachedobject)
	 * <li>- ...
	 * </ul>
	 */
	public String[][] cachedTables;

	public String node;
}
