/*
 * Builds user settings that set the menuconfig and shortcuts properties to the given URLs and hide
 * atom properties.
 */
package com.beldetia.markush.util;

import beldetia.marvin.common.UserSettings;

public class UserSettingsFactory {
    public static UserSettings newInstance(String customizationUrl, String shortcutsUrl) {
        UserSettings settings = new UserSettings();
        settings.setProperty("menuconfig", customizationUrl);
        settings.setProperty("shortcuts", shortcutsUrl);
        settings.setAtomPropertiesVisible(false);
        return settings;
    }
}
