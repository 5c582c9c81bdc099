/*
 * Shows a small window with a message above a percentage bar while a document is annotated. Every
 * change to the window goes through later, which runs it at once on the Swing event thread and
 * otherwise waits for that thread to run it. Callers on any thread therefore see each update
 * applied before the call returns. Call start to show the window, showProgress for each step and
 * stop to dispose of it.
 */
package beldetia.naming.document.annotate;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A small window with a progress bar and a message, shown while a document is annotated.
 */
public class SwingProgressBar {

    private final JFrame frame = new JFrame("Document Annotator");
    private final JProgressBar bar = new JProgressBar(0, 100);
    private final JLabel label;

    public SwingProgressBar(String message) {
        label = new JLabel(message);
        JPanel p = new JPanel(new BorderLayout(0, 6));
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        p.add(label, BorderLayout.NORTH);
        p.add(bar, BorderLayout.CENTER);
        bar.setStringPainted(true);
        frame.setContentPane(p);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(400, 100);
        frame.setLocationRelativeTo(null);
    }

    /** Shows the window. */
    public void start() {
        later(() -> frame.setVisible(true));
    }

    /** @param percent 0 to 100 */
    public void showProgress(double percent, String message) {
        later(() -> {
            // Rounds to the nearest whole percent, so 42.6 shows as 43.
            bar.setValue((int) Math.round(percent));
            label.setText(message);
        });
    }

    /** Closes the window. */
    public void stop() {
        later(frame::dispose);
    }

    private static void later(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException e) {
            // Keeps the interrupt status set for the caller, which returns without waiting for the
            // update.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
