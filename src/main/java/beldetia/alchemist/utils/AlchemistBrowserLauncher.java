package beldetia.alchemist.utils;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Opens a page in the desktop's web browser. Where there is none (or it fails), a message says
 * where the page is.
 */
public final class AlchemistBrowserLauncher {

    private AlchemistBrowserLauncher() {
    }

    /**
     * @param url the page (a file: or http: URL)
     * @throws Exception if the URL is not valid
     */
    public static void launchBrowser(final String url) throws Exception {
        URI uri = new URI(url);
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(uri);
                return;
            }
        } catch (Exception ex) {
            // no browser could be started: say where the page is
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(null, "No web browser could be started. The page is at\n" + url,
                        "Help", JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }
}
