package beldetia.alchemist;

import beldetia.alchemist.utils.AlchemistErrorDialog;
import beldetia.alchemist.utils.menu.AlchemistToggleAction;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The frame of a desktop program: a window with the program's title and icon, a menu bar read from
 * a menu XML resource, the document path in the title, and the File/Help handlers that a program
 * overrides. Property changes of the program go through {@link #notifier}, where the toggle
 * actions of the menu listen.
 * <p>
 * The menu XML: {@code <menubar>} holds {@code <menu text="...">} elements (nested menus too),
 * which hold {@code <separator/>} and {@code <item text="..." .../>} elements. An item has either
 * {@code handler="new|open|save|saveAs|exit|help|about"} (the frame's handlers) or
 * {@code action="class name"} with an {@code id}: the action is made by its no-argument
 * constructor and gets the frame under "AlchemistApplication_AppInstance"; an
 * {@link AlchemistToggleAction} becomes a check box item (a radio button item if it says so, in
 * the button group named by the item's {@code group}) and is told to start listening.
 */
public abstract class MarvinBasedAlchemistApplication {

    /** The action value under which the frame stores itself for the menu's actions. */
    public static final String APP_INSTANCE_KEY = "AlchemistApplication_AppInstance";

    /** Fires the program's property changes to the menu's toggle actions. */
    protected final PropertyChangeSupport notifier = new PropertyChangeSupport(this);

    private final JFrame frame;
    private final String title;
    private boolean documentPathInFrameTitle = false;
    private String documentPath = null;
    /** The file chosen by Save As, which the save handler writes. */
    private String saveTarget = null;
    private File directory = new File(".");

    public MarvinBasedAlchemistApplication(String title, Image image) {
        this.title = title;
        frame = new JFrame(title);
        if (image != null) {
            frame.setIconImage(image);
        }
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exitActionHandler();
            }
        });
        // the glass pane takes the mouse while the content is disabled
        frame.getGlassPane().addMouseListener(new MouseAdapter() {
        });
        frame.setSize(1000, 750);
    }

    /** Sets the platform's look and feel (where it cannot be set, the default stays). */
    public static void setLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            // the default look and feel stays
        }
    }

    public JFrame getApplicationFrame() {
        return frame;
    }

    public Container getContentPane() {
        return frame.getContentPane();
    }

    /** Shows the window in the middle of the screen. */
    public void show() {
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
        notifier.addPropertyChangeListener(propertyName, l);
    }

    // ---- title and document

    /** Whether the title shows the path of the document after the program's title. */
    public void setDocumentPathInFrameTitle(boolean b) {
        documentPathInFrameTitle = b;
        updateTitle();
    }

    public String getDocumentPath() {
        return documentPath;
    }

    /** The path of the document shown (null: none). */
    public void setDocumentPath(String path) {
        documentPath = path;
        updateTitle();
    }

    private void updateTitle() {
        final String t = documentPathInFrameTitle && documentPath != null ? title + " - " + documentPath : title;
        onEventThread(new Runnable() {
            public void run() {
                frame.setTitle(t);
            }
        });
    }

    /** Blocks the window's content and menus (with the wait cursor if asked), e.g. while loading. */
    public void disableContent(final boolean waitCursor) {
        onEventThread(new Runnable() {
            public void run() {
                frame.getGlassPane().setCursor(waitCursor ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
                frame.getGlassPane().setVisible(true);
                if (frame.getJMenuBar() != null) {
                    frame.getJMenuBar().setEnabled(false);
                }
            }
        });
    }

    /** Gives the content and menus back to the user. */
    public void enableContent() {
        onEventThread(new Runnable() {
            public void run() {
                frame.getGlassPane().setVisible(false);
                if (frame.getJMenuBar() != null) {
                    frame.getJMenuBar().setEnabled(true);
                }
            }
        });
    }

    private static void onEventThread(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    // ---- menu

    /** Reads the menu XML resource (a class path resource path) and sets the menu bar it describes. */
    public void setMenuResources(String resource) {
        try {
            InputStream in = getClass().getClassLoader().getResourceAsStream(resource);
            if (in == null) {
                throw new IllegalArgumentException("No menu resource " + resource);
            }
            Element root;
            try {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            } finally {
                in.close();
            }
            JMenuBar bar = new JMenuBar();
            Map<String, ButtonGroup> groups = new HashMap<String, ButtonGroup>();
            for (Element e : children(root)) {
                bar.add((JMenu) createItem(e, groups));
            }
            frame.setJMenuBar(bar);
            frame.validate();
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot read the menus: " + ex.getMessage(), ex);
        }
    }

    private static List<Element> children(Element e) {
        List<Element> l = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                l.add((Element) n);
            }
        }
        return l;
    }

    private JComponent createItem(Element e, Map<String, ButtonGroup> groups) throws Exception {
        String text = e.getAttribute("text");
        if ("menu".equals(e.getTagName())) {
            JMenu menu = new JMenu(text);
            for (Element c : children(e)) {
                if ("separator".equals(c.getTagName())) {
                    menu.addSeparator();
                } else {
                    menu.add(createItem(c, groups));
                }
            }
            return menu;
        }
        if (!e.getAttribute("handler").isEmpty()) {
            final String handler = e.getAttribute("handler");
            JMenuItem item = new JMenuItem(new AbstractAction(text) {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent ev) {
                    runHandler(handler);
                }
            });
            item.setName(handler);
            return item;
        }
        Action action = (Action) Class.forName(e.getAttribute("action")).newInstance();
        action.putValue(Action.NAME, text);
        action.putValue(APP_INSTANCE_KEY, this);
        AbstractButton item;
        if (action instanceof AlchemistToggleAction) {
            AlchemistToggleAction toggle = (AlchemistToggleAction) action;
            item = toggle.isRadio() ? new JRadioButtonMenuItem(action) : new JCheckBoxMenuItem(action);
            String group = e.getAttribute("group");
            if (!group.isEmpty()) {
                if (!groups.containsKey(group)) {
                    groups.put(group, new ButtonGroup());
                }
                groups.get(group).add(item);
            }
            toggle.initializeListener();
        } else {
            item = new JMenuItem(action);
        }
        item.setName(e.getAttribute("id"));
        return item;
    }

    private void runHandler(String handler) {
        if ("new".equals(handler)) {
            newDocumentActionHandler();
        } else if ("open".equals(handler)) {
            openDocumentActionHandler();
        } else if ("save".equals(handler)) {
            if (documentPath == null) {
                saveDocumentAsActionHandler();
            } else {
                saveDocumentActionHandler();
            }
        } else if ("saveAs".equals(handler)) {
            saveDocumentAsActionHandler();
        } else if ("exit".equals(handler)) {
            exitActionHandler();
        } else if ("help".equals(handler)) {
            helpActionHandler();
        } else if ("about".equals(handler)) {
            aboutActionHandler();
        } else {
            throw new IllegalArgumentException("Unknown menu handler: " + handler);
        }
    }

    // ---- handlers

    /** File > New: no document. */
    protected void newDocumentActionHandler() {
        setDocumentPath(null);
    }

    /** File > Open: asks for a file and opens it. */
    protected void openDocumentActionHandler() {
        JFileChooser chooser = new JFileChooser(directory);
        if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            openDocumentActionHandler(chooser.getSelectedFile().getPath());
        }
    }

    /** Opens the file: the frame remembers its folder for the next file dialog; the program reads it. */
    protected void openDocumentActionHandler(String path) {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null) {
            directory = parent;
        }
    }

    /** File > Save As: asks for the file that the save handler then writes. */
    protected void saveDocumentAsActionHandler() {
        JFileChooser chooser = new JFileChooser(directory);
        saveTarget = chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getPath() : null;
    }

    /**
     * Writes the document to the file chosen by Save As, in the format of its extension (mrv,
     * mol, rgf, sdf, smiles, cxsmiles; other names: mrv); the document then stands there. Without
     * a chosen file nothing is written: the shown document has no changes of its own.
     */
    protected void saveDocumentActionHandler() {
        String target = saveTarget;
        saveTarget = null;
        if (target == null || new File(target).getAbsoluteFile().equals(documentPath == null ? null : new File(documentPath).getAbsoluteFile())) {
            return;
        }
        if (documentPath == null) {
            JOptionPane.showMessageDialog(frame, "There is no document to save.", "Save", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            List<Molecule> mols = new ArrayList<Molecule>();
            MolImporter in = new MolImporter(documentPath);
            try {
                for (Molecule m = in.read(); m != null; m = in.read()) {
                    mols.add(m);
                }
            } finally {
                in.close();
            }
            String format = formatOf(target);
            OutputStream out = new FileOutputStream(target);
            try {
                if (mols.size() == 1) {
                    out.write(MolExporter.exportToFormat(mols.get(0), format).getBytes("UTF-8"));
                } else {
                    MolExporter exporter = new MolExporter(out, format);
                    for (Molecule m : mols) {
                        exporter.write(m);
                    }
                    exporter.close();
                }
            } finally {
                out.close();
            }
            setDocumentPath(target);
        } catch (Exception ex) {
            AlchemistErrorDialog.showError(frame, "Cannot save " + target + ".", ex);
        }
    }

    /** The format that the file name's extension names; mrv if none does. */
    static String formatOf(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        String[][] formats = {{"mol", "mol"}, {"rgf", "rgf"}, {"sdf", "sdf"}, {"smi", "smiles"}, {"smiles", "smiles"},
            {"cxsmi", "cxsmiles"}, {"cxsmiles", "cxsmiles"}};
        for (String[] f : formats) {
            if (f[0].equals(ext)) {
                return f[1];
            }
        }
        return "mrv";
    }

    /** Help > Help; the frame has no help of its own. */
    protected void helpActionHandler() {
    }

    /** Help > About; the frame has no dialog of its own. */
    protected void aboutActionHandler() {
    }

    /** File > Exit (and closing the window): ends the program. */
    protected void exitActionHandler() {
        frame.dispose();
        System.exit(0);
    }
}
