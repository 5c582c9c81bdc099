package beldetia.alchemist.utils;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Images and icons of the programs, read from the class path by their absolute resource path
 * (e.g. "/beldetia/alchemist/images/help24.png").
 */
public final class AlchemistIconFactory {

    private AlchemistIconFactory() {
    }

    /** The icon of the resource, or null if there is none. */
    public static ImageIcon getIcon(String path) {
        URL url = AlchemistIconFactory.class.getResource(path);
        return url == null ? null : new ImageIcon(url);
    }

    /** The image of the resource, or null if there is none. */
    public static Image getImage(String path) {
        ImageIcon icon = getIcon(path);
        return icon == null ? null : icon.getImage();
    }
}
