package beldetia.marvin.common.swing;

import beldetia.marvin.util.CallbackIface;
import beldetia.struc.Molecule;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.LayoutManager;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base of the molecule panels (the viewer's ViewPanel). Answers the calls of the modules it hands
 * itself to: "error" shows an error message.
 */
public class MolPanel extends JPanel implements CallbackIface {
    private static final long serialVersionUID = 1L;

    private int debug = 0;
    private int hourglass = 0;
    private Cursor savedCursor = null;

    public MolPanel() {
    }

    public MolPanel(LayoutManager layout) {
        super(layout);
    }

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

    /** The resource bundle of the named class (a properties file beside it). */
    public static ResourceBundle getResourceBundle(String name) {
        return ResourceBundle.getBundle(name);
    }

    /** Whether the window holding the panel is a dialog. */
    public boolean isParentWindowDialog() {
        return SwingUtilities.getWindowAncestor(this) instanceof Dialog;
    }

    /** The dialog holding the panel, or null. */
    public Dialog getParentDialog() {
        Window w = SwingUtilities.getWindowAncestor(this);
        return w instanceof Dialog ? (Dialog) w : null;
    }

    /** The frame holding the panel, or null. */
    public Frame getParentFrame() {
        Window w = SwingUtilities.getWindowAncestor(this);
        return w instanceof Frame ? (Frame) w : null;
    }

    /** Shows a window of a module. */
    public void showWindow(Window w) {
        w.setVisible(true);
    }

    /** Closes a window of a module. */
    public void unregWindow(Window w) {
        w.dispose();
    }

    /**
     * Replaces the molecule of a cell (a module's result written back). The base panel holds no
     * cells; the viewers override it.
     */
    public void updateMol(int cell, Molecule mol) {
    }

    /**
     * Called after a conformer is written back by updateMol. The stored conformers that the
     * conformer carries (Clean3D's property) are matched to the structure by atom count and
     * elements, which the written back conformer keeps, so the panel has no structure code of
     * its own to update.
     */
    public void updateConformerGrinvCC(Molecule mol) {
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
