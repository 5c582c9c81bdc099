package com.beldetia.version;

import beldetia.version.StaticVersionInfo;

/**
 * Version of the product, handed on from the one version source {@link StaticVersionInfo}.
 */
public class VersionInfo {

    private VersionInfo() {
    }

    public static String getVersion() {
        return StaticVersionInfo.MARVIN_VERSION;
    }

    public static String getMajorVersion() {
        return StaticVersionInfo.MARVIN_MAJOR_VERSION;
    }
}
