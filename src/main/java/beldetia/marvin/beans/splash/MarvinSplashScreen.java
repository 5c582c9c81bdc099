package beldetia.marvin.beans.splash;

import java.awt.GraphicsEnvironment;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The splash window: an undecorated window with the splash image, centred on the screen, until
 * the program's first window shows.
 */
public class MarvinSplashScreen {

    private static JWindow splash;

    private MarvinSplashScreen() {
    }

    public static synchronized void showSplash(URL image) {
        if (image == null || splash != null || GraphicsEnvironment.isHeadless()) {
            return;
        }
        JWindow w = new JWindow();
        w.getContentPane().add(new JLabel(new ImageIcon(image)));
        w.pack();
        w.setLocationRelativeTo(null);
        w.setVisible(true);
        splash = w;
    }

    /** Closes the splash window if one shows. */
    public static synchronized void disposeSplash() {
        final JWindow w = splash;
        splash = null;
        if (w != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    w.dispose();
                }
            });
        }
    }
}
