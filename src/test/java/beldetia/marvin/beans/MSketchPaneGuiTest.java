package beldetia.marvin.beans;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.common.UserSettings;

import org.junit.Test;

/** The pane's questions, answered on a display. */
public class MSketchPaneGuiTest {

    private static MSketchPane newPane() {
        return new MSketchPane(new UserSettings(null));
    }

    /** Exit asks once: after "No" the pane is closed without asking again (needs a display). */
    @Test
    public void exitAsksToSaveOnce() throws Exception {
        org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        final MSketchPane pane = newPane();
        pane.setMol("CCO");
        pane.getEditor().historize();
        final boolean[] canceled = {true, true};
        Thread t = new Thread() {
            public void run() {
                canceled[0] = pane.isExitCanceled();
                canceled[1] = pane.isExitCanceled();
            }
        };
        t.setDaemon(true);
        t.start();
        javax.swing.JDialog dialog = null;
        for (int i = 0; i < 50 && dialog == null; ++i) {
            Thread.sleep(100);
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof javax.swing.JDialog && w.isShowing()) {
                    dialog = (javax.swing.JDialog) w;
                }
            }
        }
        final javax.swing.JButton no = find(dialog.getContentPane(), "No");
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                no.doClick();
            }
        });
        t.join(3000);
        // a second question would still be open: closed, so the failing test ends
        dialog.dispose();
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            w.dispose();
        }
        assertFalse(t.isAlive());
        assertFalse(canceled[0]);
        assertFalse(canceled[1]);
    }

    /** Undo fits the view as a clean does: a fragment far off comes back into the window. */
    @Test
    public void undoFitsTheView() throws Exception {
        org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        final MSketchPane pane = newPane();
        pane.setMol("C.C");
        final java.awt.Component panel = ((java.awt.BorderLayout) pane.getLayout())
            .getLayoutComponent(java.awt.BorderLayout.CENTER);
        paint(panel); // the fit of the load
        final beldetia.marvin.sketch.MolEditor ed = pane.getEditor();
        beldetia.struc.MolAtom a = ed.getMol().getAtom(1);
        a.setXY(a.getX() + 100, a.getY()); // the step to come back to: a fragment 100 A away
        ed.historize();
        a.setXY(a.getX() - 100, a.getY());
        ed.historize();
        ed.fitTo(panel.getSize()); // the view of the compact structure
        pane.runCommand("undo");
        paint(panel);
        assertTrue(ed.getScale() * 100 < 400);
    }

    private static void paint(final java.awt.Component panel) throws Exception {
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel.setSize(400, 400);
                panel.paint(new java.awt.image.BufferedImage(400, 400,
                    java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
            }
        });
    }

    private static javax.swing.JButton find(java.awt.Container c, String text) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) k).getText())) {
                return (javax.swing.JButton) k;
            }
            javax.swing.JButton b = k instanceof java.awt.Container ? find((java.awt.Container) k, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
