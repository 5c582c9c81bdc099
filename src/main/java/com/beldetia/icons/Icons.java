package com.beldetia.icons;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The icons of the components, read from {@code /com/beldetia/icons/<path>}.
 */
public final class Icons {

    private Icons() {
    }

    /** The icon at the path under the icon folder, or null if there is none. */
    public static ImageIcon getIcon(String path) {
        URL url = Icons.class.getResource("/com/beldetia/icons/" + path);
        return url == null ? null : new ImageIcon(url);
    }
}
