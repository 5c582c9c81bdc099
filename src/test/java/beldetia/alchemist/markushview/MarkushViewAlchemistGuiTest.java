/*
 * Starts the viewer application in a real window before each test (skipped without a display) and
 * drives it through named menu items, file opens and dialogs, checking the editor component, its
 * tree, the preview and the panes. All Swing work runs through onEdt, which waits for the given
 * code and then for one more empty event, so anything that code queued has run. find walks
 * component trees, including the items of closed menus, and waitForDialog polls for a showing
 * dialog. Each test ends by disposing every window. The helpers are public static so
 * CompactMarkushViewerGuiTest can reuse them.
 */
package beldetia.alchemist.markushview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import beldetia.alchemist.markushview.components.EditorComponent;
import beldetia.alchemist.markushview.components.MolPaintingPropeties;
import beldetia.alchemist.markushview.components.MoleculeComboBox;
import beldetia.alchemist.markushview.components.editors.MoleculeTree;
import beldetia.alchemist.markushview.components.editors.MoleculeTreeNode;
import beldetia.alchemist.markushview.components.viewers.LinearMoleculeView;
import beldetia.alchemist.markushview.components.viewers.PreviewPanel;
import beldetia.alchemist.markushview.components.viewers.ScaffoldViewPane;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.jchem.version.VersionInfo;
import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** The Markush Viewer program on a display: start, open, the menus. */
public class MarkushViewAlchemistGuiTest {

    /**
     * Assigned on the event thread inside start; the test thread reads it only after invokeAndWait
     * has returned, which makes the write visible.
     */
    private MarkushViewAlchemist app;

    public static String markushFile() throws Exception {
        // Going through a URI turns escaped characters in the resource location, such as spaces,
        // into a plain file path.
        return new File(MarkushViewAlchemistGuiTest.class.getResource("markush.mrv").toURI()).getPath();
    }

    /** Runs the code on the event thread and waits for the events it queued. */
    public static void onEdt(final Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
        // Events run in queue order, so this empty event runs after anything r posted with
        // invokeLater. Events posted later by those events are not waited for.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    @Before
    public void start() throws Exception {
        Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        onEdt(new Runnable() {
            public void run() {
                // The look and feel is set before any component is built, so the new window uses
                // it.
                MarkushViewAlchemist.setLookAndFeel();
                app = new MarkushViewAlchemist();
                app.show();
            }
        });
    }

    @After
    public void close() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    public static <T extends Component> List<T> find(Container c, Class<T> cls) {
        List<T> l = new ArrayList<T>();
        // A JMenu keeps its items in its popup menu, not among its own children; getMenuComponents
        // reaches them even while the menu is closed.
        for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
            if (cls.isInstance(k)) {
                l.add(cls.cast(k));
            }
            // Every Swing component is a Container, so the search goes down through every level
            // and finds nested items too.
            if (k instanceof Container) {
                l.addAll(find((Container) k, cls));
            }
        }
        return l;
    }

    private AbstractButton item(String name) {
        // Items are matched by component name, not by label text; the first match in depth-first
        // order wins.
        for (AbstractButton b : find(app.getApplicationFrame().getJMenuBar(), AbstractButton.class)) {
            if (name.equals(b.getName())) {
                return b;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    private void click(final String name) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                item(name).doClick();
            }
        });
    }

    /** Opens the file as the program does, and waits until the tree shows it. */
    private void open(final String path) throws Exception {
        // Loading finishes on another thread, so the test polls the document path for up to 100
        // times 100 ms. If the path never changes, it moves on and later assertions fail. The
        // empty onEdt that follows lets the tree updates the load queued run first.
        app.openDocumentActionHandler(path);
        for (int i = 0; i < 100 && !path.equals(app.getDocumentPath()); i++) {
            Thread.sleep(100);
        }
        onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    public static JDialog waitForDialog() throws Exception {
        // Polls up to 50 times 100 ms and returns the first showing dialog in Window.getWindows
        // order, or null.
        for (int i = 0; i < 50; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** The window with its title and menus; New shows an empty structure. */
    @Test
    public void startsWithMenusAndNewShowsAnEmptyStructure() throws Exception {
        // The expected title is built from the version constant, so it follows the version.
        assertEquals("Markush Viewer - " + VersionInfo.JCHEM_VERSION, app.getApplicationFrame().getTitle());
        JMenuBar bar = app.getApplicationFrame().getJMenuBar();
        assertEquals(3, bar.getMenuCount());
        assertEquals("View", bar.getMenu(1).getText());
        // every action of the View menu is there (11 + 4 implicit H items), the toggles checked as the state is
        assertTrue(item("togglePath").isSelected());
        assertFalse(item("toggleLonePairs").isSelected());
        assertTrue(item("Implicit_H_hetero_and_terminal").isSelected());
        // Opening a file first shows that New replaces a loaded document with a single empty root.
        open(markushFile());
        click("new");
        List<RgMolecule> roots = app.getMarkushViewerComponent().getRootMolecules();
        assertEquals(1, roots.size());
        assertEquals(0, roots.get(0).getRoot().getAtomCount());
    }

    /**
     * The tree lists the scaffold and its R-groups (children on expand); the preview
     * enumerates the selected R-groups (up to 4); the nesting view shows scaffold, R2, R3; a file
     * of two records offers the box; a file that is not a structure gives an error dialog.
     */
    @Test
    public void opensAMarkushFile() throws Exception {
        open(markushFile());
        EditorComponent ec = app.getMarkushViewerComponent();
        final MoleculeTree tree = ec.getMoleculeTree();
        final MoleculeTreeNode root = (MoleculeTreeNode) tree.getModel().getRoot();
        // The captions come from the bundled test file: the scaffold at row 0, R1 at row 1, R2 at
        // row 2.
        assertEquals("Scaffold [1,2]", root.getNodeCaption());
        assertEquals("R1 [3]", ((MoleculeTreeNode) root.getChildAt(0)).getNodeCaption());
        assertEquals("R2 [2,1]", ((MoleculeTreeNode) root.getChildAt(1)).getNodeCaption());
        onEdt(new Runnable() {
            public void run() {
                // Expanding row 2 puts R2's child R3 at row 3, which the later selection uses.
                tree.expandRow(2);
                tree.setSelectionPaths(new TreePath[] {tree.getPathForRow(1), tree.getPathForRow(2)});
            }
        });
        PreviewPanel preview = find(ec, PreviewPanel.class).get(0);
        // With R1 and R2 selected, the preview holds four structure views.
        assertEquals(4, find(preview, MoleculeViewComponent.class).size());
        onEdt(new Runnable() {
            public void run() {
                tree.setSelectionPath(tree.getPathForRow(3));
            }
        });
        assertEquals("R3 [2]", ((MoleculeTreeNode) tree.getSelectionPath().getLastPathComponent()).getNodeCaption());
        // With R3 selected, the nesting view lists scaffold, R2 and R3.
        assertEquals(3, find(ec, LinearMoleculeView.class).get(0).getMoleculeList().size());

        // A file with two copies of the structure is written through the exporter to check that
        // the record box appears with two entries.
        File two = File.createTempFile("two", ".mrv");
        two.deleteOnExit();
        Molecule m = MolImporter.importMol(new String(java.nio.file.Files.readAllBytes(new File(markushFile()).toPath()), "UTF-8"));
        MolExporter e = new MolExporter(new FileOutputStream(two), "mrv");
        e.write(m);
        e.write(m.cloneMolecule());
        e.close();
        open(two.getPath());
        MoleculeComboBox box = find(ec, MoleculeComboBox.class).get(0);
        assertTrue(box.isVisible());
        assertEquals(2, box.getItemCount());

        File text = File.createTempFile("letter", ".txt");
        text.deleteOnExit();
        FileWriter w = new FileWriter(text);
        w.write("Dear reader,\nthis is a letter.\n");
        w.close();
        // Called directly instead of through open, because a failed import never changes the
        // document path that open waits for.
        app.openDocumentActionHandler(text.getPath());
        JDialog d = waitForDialog();
        assertNotNull(d);
        assertTrue(find(d, JOptionPane.class).get(0).getMessage().toString().startsWith("File import failed."));
        // After the failed import, the previously opened two-record file is still the current
        // document.
        assertEquals(two.getPath(), app.getDocumentPath());
    }

    /**
     * Started with a file: main opens it right after the window, whose content is still
     * queued; the file's thread reaches the viewer while the event thread builds it. The viewer
     * shown must be the one that gets the structure.
     */
    @Test
    public void startsWithAFile() throws Exception {
        // Five runs, because the failure depends on thread timing that one run may not hit.
        for (int run = 0; run < 5; run++) {
            final MarkushViewAlchemist[] started = new MarkushViewAlchemist[1];
            onEdt(new Runnable() {
                public void run() {
                    // Queued from inside the event thread, so it runs only after show and
                    // openDocumentActionHandler have returned and after started[0] is set.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // the content is built once the file's thread has begun to build a viewer
                            // (or one stands): it waits for the component lock held here
                            synchronized (started[0].getApplicationFrame().getTreeLock()) {
                                // Spins at most 500 times 1 ms while holding the lock, so the
                                // event thread is held up only briefly even if no viewer is being
                                // built.
                                for (int i = 0; i < 500 && started[0].markushViewerComponent == null && !buildingViewer(); i++) {
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                    }
                                }
                            }
                        }
                    });
                    started[0] = new MarkushViewAlchemist();
                    started[0].show();
                    try {
                        started[0].openDocumentActionHandler(markushFile());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // Waits up to ten seconds for the load to set the document path, then flushes the
            // event queue.
            for (int i = 0; i < 100 && started[0].getDocumentPath() == null; i++) {
                Thread.sleep(100);
            }
            onEdt(new Runnable() {
                public void run() {
                }
            });
            // The first editor component in the frame is the one on screen; it must hold exactly
            // one root, so it has received the structure.
            EditorComponent shown = find(started[0].getApplicationFrame(), EditorComponent.class).get(0);
            assertEquals("run " + run, 1, shown.getRootMolecules().size());
            started[0].getApplicationFrame().dispose();
        }
    }

    /**
     * Reports true if any thread is blocked while inside the EditorComponent constructor ("<init>"
     * is how the JVM names constructors in stack frames). In this test, that is the file's thread
     * waiting for the lock that the queued runnable holds.
     */
    private static boolean buildingViewer() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : entry.getValue()) {
                if (e.getClassName().equals(EditorComponent.class.getName()) && e.getMethodName().equals("<init>")
                    && entry.getKey().getState() == Thread.State.BLOCKED) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The View items change the display and their marks follow; Save As, About, Help. */
    @Test
    public void menuActions() throws Exception {
        open(markushFile());
        final EditorComponent ec = app.getMarkushViewerComponent();
        MoleculeTree tree = ec.getMoleculeTree();
        click("expandTree");
        assertTrue(tree.getRowCount() > 3);
        click("collapseTree");
        assertEquals(1, tree.getRowCount());
        // Each toggle's position matches the index of the flag that state returns for it, so
        // after[t] is that toggle's own flag.
        String[] toggles = {"togglePath", "toggleAlwaysShowScaffold", "toggleAutoSizeDefinitions", "toggleMoleculesInTree",
            "toggleAtomProperties", "toggleLonePairs", "toggleValanceError", "toggleEZLabels", "toggleChiralitySupport"};
        for (int t = 0; t < toggles.length; t++) {
            boolean[] before = state(ec);
            click(toggles[t]);
            boolean[] after = state(ec);
            int changed = 0;
            for (int i = 0; i < before.length; i++) {
                changed += before[i] != after[i] ? 1 : 0;
            }
            // Exactly one of the nine flags may change per toggle, so a menu item that also
            // switches another setting fails here.
            assertEquals(toggles[t], 1, changed);
            assertEquals(toggles[t], after[t], item(toggles[t]).isSelected());
            // Clicking a second time restores the state, so the next toggle starts from the same
            // display.
            click(toggles[t]);
            assertEquals(toggles[t], before[t], item(toggles[t]).isSelected());
        }
        click("Implicit_H_off");
        // assertSame checks identity, which equal string literals pass because compile-time string
        // constants are interned.
        assertSame("off", MolPaintingPropeties.getInstance().getImplicitH());
        assertTrue(item("Implicit_H_off").isSelected());
        assertFalse(item("Implicit_H_hetero_and_terminal").isSelected());
        click("Implicit_H_on");
        assertSame("all", MolPaintingPropeties.getInstance().getImplicitH());
        // Restores the implicit hydrogen choice that start found checked.
        click("Implicit_H_hetero_and_terminal");

        // Save As: the file chosen gets the structure
        final File out = File.createTempFile("saved", ".mrv");
        // The temp file only provides a unique name; deleting it means the file read afterwards
        // can only be what the save wrote.
        out.delete();
        out.deleteOnExit();
        // invokeLater instead of onEdt, because the chooser is modal and invokeAndWait would block
        // until it closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item("saveAs").doClick();
            }
        });
        final JFileChooser chooser = find(waitForDialog(), JFileChooser.class).get(0);
        onEdt(new Runnable() {
            public void run() {
                chooser.setSelectedFile(out);
                chooser.approveSelection();
            }
        });
        // The saved file must hold the three R-group definitions, and the document becomes the
        // saved file.
        RgMolecule saved = (RgMolecule) MolImporter.importMol(new String(java.nio.file.Files.readAllBytes(out.toPath()), "UTF-8"));
        assertEquals(3, saved.getRgroupCount());
        assertEquals(out.getPath(), app.getDocumentPath());

        // Posted with invokeLater for the same reason: the about dialog is modal.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item("about").doClick();
            }
        });
        JDialog about = waitForDialog();
        assertEquals("About Markush Viewer", about.getTitle());
        about.dispose();

        // Help: the browser, or (none here) a message naming the page
        click("help");
        // Skipped when neither a browser nor a message dialog appears within the polling time.
        JDialog help = waitForDialog();
        Assume.assumeNotNull(help);
        assertTrue(find(help, JOptionPane.class).get(0).getMessage().toString().endsWith("doc/user/markush_viewer.html"));
    }

    /**
     * R/S labels, valence errors and atom properties reach the scaffold of the Fragments tab,
     * the tree and the preview, not only the Markush tab (a stereocentre, a four-bonded neutral
     * nitrogen and an atom property in the scaffold).
     */
    @Test
    public void viewTogglesReachEveryPane() throws Exception {
        RgMolecule rg = new RgMolecule();
        rg.setRoot(MolImporter.importMol("[*]N(C)(C)[C@@H](C)C(=O)O"));
        // Atom 0, the SMILES wildcard, becomes R1, and the single methyl carbon with attachment
        // order 1 becomes its member.
        rg.getRoot().getAtom(0).setAtno(beldetia.struc.MolAtom.RGROUP);
        rg.getRoot().getAtom(0).setRgroup(1);
        Molecule methyl = MolImporter.importMol("C");
        methyl.getAtom(0).setAttach(1);
        rg.addRgroup(1, methyl);
        File f = File.createTempFile("alanine", ".mrv");
        f.deleteOnExit();
        java.nio.file.Files.write(f.toPath(), MolExporter.exportToFormat(rg, "mrv").getBytes("UTF-8"));
        open(f.getPath());
        EditorComponent ec = app.getMarkushViewerComponent();
        final MoleculeTree tree = ec.getMoleculeTree();
        // the scaffold and the tree's copy of it
        ec.getRootMolecules().get(0).getRoot().getAtom(5).putProperty("tag", "x");
        ((MoleculeTreeNode) tree.getModel().getRoot()).getMolecule().getAtom(5).putProperty("tag", "x");
        onEdt(new Runnable() {
            public void run() {
                // Clearing first makes selecting row 0 a real change, so the listeners fire and
                // the preview shows the scaffold.
                tree.clearSelection();
                tree.setSelectionRow(0);
            }
        });
        Component[] panes = {find(ec, ScaffoldViewPane.class).get(0), tree, find(ec, PreviewPanel.class).get(0)};
        pictures(panes); // the painters settle their scale over the first paints
        for (String toggle : new String[] {"toggleChiralitySupport", "toggleValanceError", "toggleAtomProperties"}) {
            // Each toggle must change the pixels of every pane. It is clicked back before the
            // comparison so the next toggle starts from the default display.
            int[][] before = pictures(panes);
            click(toggle);
            int[][] after = pictures(panes);
            click(toggle);
            for (int i = 0; i < panes.length; i++) {
                assertFalse(toggle + " " + panes[i].getClass().getSimpleName(), java.util.Arrays.equals(before[i], after[i]));
            }
        }
    }

    /**
     * Paints each pane into an RGB image of the pane's own size and returns the pixels row by row.
     * A pane of zero width or height makes the BufferedImage constructor throw. The painting runs
     * on the event thread through onEdt.
     */
    private static int[][] pictures(final Component[] panes) throws Exception {
        final int[][] pictures = new int[panes.length][];
        onEdt(new Runnable() {
            public void run() {
                for (int i = 0; i < panes.length; i++) {
                    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(panes[i].getWidth(),
                        panes[i].getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
                    java.awt.Graphics g = image.getGraphics();
                    for (int k = 0; k < 3; k++) {
                        panes[i].paint(g);
                    }
                    g.dispose();
                    pictures[i] = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
                }
            }
        });
        return pictures;
    }

    /**
     * The order must match the toggles array in menuActions, whose indexes select these flags.
     */
    private static boolean[] state(EditorComponent ec) {
        return new boolean[] {ec.isNestingViewVisible(), ec.isAlwaysShowScaffold(), ec.isAutosizeFragments(),
            ec.isNodeMoleculeVisible(), ec.isAtomPropertiesVisible(), ec.isLonePairsVisible(), ec.isValanceErrorVisible(),
            ec.isEZLabelsVisible(), ec.isRSLabelsVisible()};
    }
}
