package beldetia.marvin.common.swing;

import beldetia.marvin.util.CallbackIface;

import java.awt.Cursor;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Base of the molecule panels (the viewer's ViewPanel). Answers the calls of the modules it hands
 * itself to: "error" shows an error message.
 */
public class MolPanel extends JPanel implements CallbackIface {
    private static final long serialVersionUID = 1L;

    private int debug = 0;
    private int hourglass = 0;
    private Cursor savedCursor = null;

    /** The debug level (0: none). */
    public int getDebug() {
        return debug;
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }

    /**
     * "error" with {exception, message}: shows the message (printed when there is no display).
     */
    public Object callback(String method, Object arg) {
        if ("error".equals(method)) {
            Object[] args = (Object[]) arg;
            Throwable t = args.length > 0 ? (Throwable) args[0] : null;
            String msg = args.length > 1 && args[1] != null ? (String) args[1]
                : t != null ? t.getMessage() : "Error";
            if (GraphicsEnvironment.isHeadless()) {
                System.err.println(msg);
            } else {
                JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        return null;
    }

    /** Shows the wait cursor until the matching endHourglass. */
    public void beginHourglass() {
        if (hourglass++ == 0) {
            savedCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public void endHourglass() {
        if (hourglass > 0 && --hourglass == 0) {
            setCursor(savedCursor);
        }
    }

    /** Whether a parameter value means true: "true", "on", "yes" or "1", in any case. */
    public static boolean isTrue(String s) {
        if (s == null) {
            return false;
        }
        String v = s.trim().toLowerCase();
        return v.equals("true") || v.equals("on") || v.equals("yes") || v.equals("1");
    }
}
