package beldetia.jchem.version;

import beldetia.version.StaticVersionInfo;

/**
 * The version of the database tools; one version source: {@link StaticVersionInfo}.
 */
public class VersionInfo {

    public static final String JCHEM_VERSION = StaticVersionInfo.MARVIN_VERSION;
}
