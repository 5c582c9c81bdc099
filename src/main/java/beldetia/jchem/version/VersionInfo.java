package beldetia.jchem.version;

import beldetia.version.StaticVersionInfo;

/**
 * Version of the database tools; hands on to the one version source,
 * {@link StaticVersionInfo}.
 */
public class VersionInfo {

    /** version string, as stored in the property table */
    public static final String JCHEM_VERSION = StaticVersionInfo.MARVIN_VERSION;

    /** version of the table structures, as stored in a table's "version" entry */
    public static final String JCHEM_TABLE_VERSION = JCHEM_VERSION;

    private VersionInfo() {
    }
}
