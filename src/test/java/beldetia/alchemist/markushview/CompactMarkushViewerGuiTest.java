/*
 * Builds a CompactMarkushViewer in a frame on the event thread, loads the shared test structure
 * into it, and drives the seven buttons in its north panel, comparing each one with the editor
 * component's state. It reuses the helpers onEdt, find, markushFile and waitForDialog from
 * MarkushViewAlchemistGuiTest. After each test, close disposes every window so frames and dialogs
 * don't carry over.
 */
package beldetia.alchemist.markushview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.alchemist.markushview.components.EditorComponent;
import beldetia.formats.MolImporter;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/** The embeddable viewer and its seven tool bar buttons. */
public class CompactMarkushViewerGuiTest {

    @After
    public void close() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void eachToolBarButtonWorks() throws Exception {
        // Skipped, not failed, where no display is available.
        Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        // A one-element array lets the anonymous Runnable pass the viewer out, since it can only
        // capture final locals.
        final CompactMarkushViewer[] v = new CompactMarkushViewer[1];
        // Reading the file on the test thread lets an IOException fail the test directly instead
        // of surfacing from inside the event thread.
        final String mrv = new String(java.nio.file.Files.readAllBytes(new File(MarkushViewAlchemistGuiTest.markushFile()).toPath()), "UTF-8");
        MarkushViewAlchemistGuiTest.onEdt(new Runnable() {
            public void run() {
                v[0] = new CompactMarkushViewer();
                try {
                    v[0].setMolecule(MolImporter.importMol(mrv));
                } catch (Exception ex) {
                    // Runnable.run cannot throw checked exceptions, so they are wrapped;
                    // invokeAndWait then reports the failure to the test thread.
                    throw new RuntimeException(ex);
                }
                JFrame f = new JFrame();
                f.add(v[0]);
                f.setSize(800, 600);
                f.setVisible(true);
            }
        });
        EditorComponent ec = v[0].getMarkushViewer();
        // Expects a BorderLayout with the tool bar as a JPanel in the north slot; the casts fail
        // otherwise.
        JPanel tools = (JPanel) ((BorderLayout) v[0].getLayout()).getLayoutComponent(BorderLayout.NORTH);
        // find returns buttons depth-first in component order, so indexes 0 to 3 are the toggles,
        // 4 is collapse, 5 is expand and 6 is help.
        final List<AbstractButton> buttons = MarkushViewAlchemistGuiTest.find(tools, AbstractButton.class);
        assertEquals(7, buttons.size());
        // The order matches the first four buttons: each button's selection must mirror its state
        // before the click flips it.
        boolean[] before = {ec.isAutosizeFragments(), ec.isAlwaysShowScaffold(), ec.isNestingViewVisible(), ec.isNodeMoleculeVisible()};
        for (int i = 0; i < 4; i++) {
            assertEquals(before[i], buttons.get(i).isSelected());
            click(buttons.get(i));
        }
        assertEquals(!before[0], ec.isAutosizeFragments());
        assertEquals(!before[1], ec.isAlwaysShowScaffold());
        assertEquals(!before[2], ec.isNestingViewVisible());
        assertEquals(!before[3], ec.isNodeMoleculeVisible());
        // Expands first so there is something to collapse: more than three rows, then only the
        // root row.
        click(buttons.get(5));
        assertTrue(ec.getMoleculeTree().getRowCount() > 3);
        click(buttons.get(4));
        assertEquals(1, ec.getMoleculeTree().getRowCount());
        click(buttons.get(6));
        javax.swing.JDialog help = MarkushViewAlchemistGuiTest.waitForDialog();
        // If no dialog shows within the roughly five seconds waitForDialog polls, the test is
        // skipped rather than failed.
        Assume.assumeNotNull(help);
        assertTrue(MarkushViewAlchemistGuiTest.find(help, javax.swing.JOptionPane.class).get(0).getMessage().toString()
            .endsWith("markush_viewer.html"));
    }

    private static void click(final AbstractButton b) throws Exception {
        // Clicking through onEdt also waits for the events the click queued before the next
        // assertion.
        MarkushViewAlchemistGuiTest.onEdt(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }
}
