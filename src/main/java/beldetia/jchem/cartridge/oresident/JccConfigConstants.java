package beldetia.jchem.cartridge.oresident;

/**
 * Constants needed for configuring the Cartridge, such as jcc config 
 * parameter names and their defaults etc.
 */ 
public interface JccConfigConstants {

	/**
	 * Sentinel values: compare by reference.
	 */
	public static final byte[] UNINITIALIZED_BYTEARRAY = new byte[0];
	
	/**
	 * new String gives a distinct instance that no "UNINITIALIZED_STRING" literal equals by ==.
	 */
	public static final String UNINITIALIZED_STRING = new String("UNINITIALIZED_STRING");
	
	/**
	 * An empty structure in molfile V2000 form, with zero atoms and zero bonds.
	 */
	public static final String EMPTY_STRUCTURE_AS_STRING = 
		"\n"+
		"  Empty structure\n"+
		"\n"+
		"  0  0  0  0  0  0            999 V2000\n"+
		"M  END";
	
	/**
	 * Encoded with the platform default charset; the text is plain ASCII.
	 */
	public static final byte[] EMPTY_STRUCTURE_AS_BYTES = 
		EMPTY_STRUCTURE_AS_STRING.getBytes();

	/**
	 * 4000 matches the VARCHAR2 size limit in Oracle SQL.
	 */
	public static final int VARCHAR_PROPNAME_LENGTH = 4000;

	public static final int VARCHAR_PROPVAL_LENGTH = 4000;
	
    /**
     * If smilesOrSmarts is longer than this, the index row keeps the full structure in
     * cd_structure.
     */
    public static final int CD_FORMULA_LENGTH = 4000;

	public static final int SORTABLE_FORMULA_LENGTH = 4000;

	public static final String MDSCREENCONFIG_OPTNAME = "screenConfig";

	/**
	 *  The short (4-char) name of the Markush descriptor
	 */
	public static final String MARKUSH_DESCRIPTOR_SHORT_NAME = "MSCR";

	/**
	 * Key of the structure cache id
	 */
	public static final String STRUCTURE_CACHEID_KEY = "structure.cache.id" ;

	/**
	 * Separator of structure cache id lists
	 */
	public static final String STRUCTURE_CACHEID_LISTSEP =  ";";

    public static final String MARKUSH_SCREENING_JCCCONFIG_KEY = "markush.screening.enabled";

    public static final String MARKUSH_FP_SCREENING_JCCCONFIG_KEY = "markush.fp.screening.enabled";
	
    public static final String DB_ENCODING_KEY = "db.encoding.key";
    
    public static final String INDEXING_IS_ASYNCH_KEY = "beldetia.jchem.cartridge.indexingIsAsynch";
    
    public static final boolean INDEXING_IS_ASYNCH_BY_DEFAULT = true;

    public static final String SET_CONNECTION_APPINFO_KEY = "servlets.connection.appinfo.enabled";

    /**
     * Indicates that the calls with the server-side JSP library which use 
     * JDBC logging on the user session should print the exact SQL calls 
     */
    public static final String SERVER_SIDE_JSP_LOG_ENABLED = "serverSideJspLogEnabled";

    /**
     * name of variable of MarvinServices config file 
     */
    static public final String MARVIN_SERVICES_CONFIG_FILE_KEY = "marvin.services.config.file";
    
    /**
     * name of variable of MarvinServices config string stored in JCC config file
     */
    static public final String MARVIN_SERVICES_CONFIG_KEY = "marvin.services.config";

}
