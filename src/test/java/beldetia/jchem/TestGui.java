package beldetia.jchem;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;

/**
 * Driving shown windows from a test: finding buttons and components, clicking on the event
 * thread, waiting for a condition. Tests using it skip themselves without a display.
 */
public final class TestGui {

    private TestGui() {
    }

    public static void assumeDisplay() {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
    }

    /** Waits up to 20 s until the condition holds (checked on the event thread). */
    public static void waitFor(final Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        final boolean[] ok = new boolean[1];
        while (System.currentTimeMillis() < end) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        ok[0] = condition.call();
                    } catch (Exception e) {
                        ok[0] = false;
                    }
                }
            });
            if (ok[0]) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    /** The first component of the class in a showing window, searched in the order of the tree. */
    public static <T extends Component> T find(Class<T> type, String buttonText) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                T c = findIn(w, type, buttonText);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The first component of the class (a button with the text, if given) in c's tree. */
    public static <T extends Component> T findIn(Component c, Class<T> type, String buttonText) {
        if (type.isInstance(c) && (buttonText == null || buttonText.equals(((AbstractButton) c).getText()))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = findIn(child, type, buttonText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a showing button with the text and clicks it later on the event thread. */
    public static void click(final String buttonText) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(AbstractButton.class, buttonText) != null;
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                find(AbstractButton.class, buttonText).doClick();
            }
        });
    }
}
