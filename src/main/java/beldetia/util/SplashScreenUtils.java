package beldetia.util;

import beldetia.marvin.beans.splash.MarvinSplashScreen;

import java.net.URL;

/**
 * Shows the splash screen of a program while its first window is built.
 */
public class SplashScreenUtils {

    /** The programs that have a splash screen. */
    public enum Product {
        MarvinSketch, MarvinSketch_NET
    }

    private SplashScreenUtils() {
    }

    /**
     * Shows the image as the splash screen of the product; nothing when the image is missing or
     * there is no display.
     */
    public static void showSplashScreen(Product product, URL image) {
        MarvinSplashScreen.showSplash(image);
    }
}
