package com.beldetia.version;

import beldetia.version.StaticVersionInfo;

/**
 * The product version, from the one version source {@link StaticVersionInfo}.
 */
public class VersionInfo {

    public static String getVersion() {
        return StaticVersionInfo.MARVIN_VERSION;
    }
}
