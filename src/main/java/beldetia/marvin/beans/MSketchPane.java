package beldetia.marvin.beans;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MenuBarChangeListener;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.util.Environment;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

/**
 * The sketcher pane: the drawing panel ({@link SketchPanel}) over the editor kernel
 * ({@link MolEditor}), its menu bar and tool bar, and loading and saving of structures. Events
 * to the hosting frame: the action command "close" (File &gt; Close) and the property "file".
 */
public class MSketchPane extends JPanel implements KeyListener, Serializable {

    private static final long serialVersionUID = 1L;

    private final MolEditor editor = new MolEditor();
    private final SketchPanel sketchPanel = new SketchPanel(editor);
    private final UserSettings settings;
    private JMenuBar menubar;
    private File file;
    private File directory;
    private boolean experimental;
    private boolean confirmExit = true;
    private boolean saveIni = true;
    private int debug;
    private transient List<MenuBarChangeListener> menuBarChangeListeners;

    public MSketchPane(UserSettings settings) {
        super(new BorderLayout());
        this.settings = settings != null ? settings : new UserSettings();
        add(sketchPanel, BorderLayout.CENTER);
        menubar = createMenuBar();
        editor.addPropertyChangeListener(new EditedListener(this));
    }

    /** Passes the editor's edited flag on as the pane's "documentEdited" property. */
    private static class EditedListener implements PropertyChangeListener, Serializable {
        private static final long serialVersionUID = 1L;
        private final MSketchPane pane;

        EditedListener(MSketchPane pane) {
            this.pane = pane;
        }

        public void propertyChange(PropertyChangeEvent ev) {
            pane.firePropertyChange(ev.getPropertyName(), ev.getOldValue(), ev.getNewValue());
        }
    }

    // ---------------------------------------------------------------- menus

    /** A menu item action that runs a pane command by name. */
    private static class PaneAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private final MSketchPane pane;

        PaneAction(MSketchPane pane, String name, String command, KeyStroke ks) {
            super(name);
            this.pane = pane;
            putValue(Action.ACTION_COMMAND_KEY, command);
            if (ks != null) {
                putValue(Action.ACCELERATOR_KEY, ks);
            }
        }

        public void actionPerformed(ActionEvent ev) {
            pane.runCommand((String) getValue(Action.ACTION_COMMAND_KEY));
        }
    }

    private JMenuItem item(String name, String command, KeyStroke ks) {
        JMenuItem mi = new JMenuItem(new PaneAction(this, name, command, ks));
        mi.setActionCommand(command);
        return mi;
    }

    private static KeyStroke ctrl(int key) {
        return KeyStroke.getKeyStroke(key, KeyEvent.CTRL_MASK);
    }

    private JMenuBar createMenuBar() {
        JMenuBar mb = new JMenuBar();
        JMenu file = new JMenu("File");
        file.add(item("Clear Desk", "new", null));
        file.add(item("Open...", "open", ctrl(KeyEvent.VK_O)));
        file.add(item("Save", "save", ctrl(KeyEvent.VK_S)));
        file.add(item("Save As...", "saveAs", null));
        file.addSeparator();
        file.add(item("Close", "close", ctrl(KeyEvent.VK_W)));
        mb.add(file);
        JMenu edit = new JMenu("Edit");
        edit.add(item("Undo", "undo", ctrl(KeyEvent.VK_Z)));
        edit.add(item("Redo", "redo", ctrl(KeyEvent.VK_Y)));
        mb.add(edit);
        return mb;
    }

    /** Runs a command of the menus and tool bar by its action command. */
    void runCommand(String cmd) {
        if ("new".equals(cmd)) {
            setDocument(new MDocument(new Molecule()));
            setFile(null);
        } else if ("open".equals(cmd)) {
            showFileOpenDialog();
        } else if ("save".equals(cmd)) {
            save(file);
        } else if ("saveAs".equals(cmd)) {
            save(null);
        } else if ("close".equals(cmd)) {
            fireAction("close");
        } else if ("undo".equals(cmd)) {
            editor.undo();
        } else if ("redo".equals(cmd)) {
            editor.redo();
        }
        sketchPanel.repaint();
    }

    public JMenuBar getJMenuBar() {
        return menubar;
    }

    public void setJMenuBar(JMenuBar mb) {
        menubar = mb;
    }

    public void addMenuBarChangeListener(MenuBarChangeListener l) {
        if (menuBarChangeListeners == null) {
            menuBarChangeListeners = new ArrayList<MenuBarChangeListener>();
        }
        menuBarChangeListeners.add(l);
    }

    // ---------------------------------------------------------------- listeners

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    private void fireAction(String cmd) {
        ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd);
        for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
            l.actionPerformed(ev);
        }
    }

    // ---------------------------------------------------------------- settings

    public UserSettings getUserSettings() {
        return settings;
    }

    public void setExperimentalEnabled(boolean b) {
        experimental = b;
    }

    public boolean isExperimentalEnabled() {
        return experimental;
    }

    public void setConfirmExit(boolean b) {
        confirmExit = b;
    }

    public void setSaveIniEnabled(boolean b) {
        saveIni = b;
    }

    public void setDebug(int level) {
        debug = level;
    }

    public int getDebug() {
        return debug;
    }

    public SketchPanel getSketchPanel() {
        return sketchPanel;
    }

    public MolEditor getEditor() {
        return editor;
    }

    // ---------------------------------------------------------------- structures

    /** The edited structure. */
    public Molecule getMol() {
        return editor.getMol();
    }

    /** The edited structure in the given format, or null if it cannot be written so. */
    public String getMol(String format) {
        try {
            return MolExporter.exportToFormat(editor.getMol(), format);
        } catch (IOException ex) {
            showErrorDialog("Cannot export the structure as " + format + ":\n" + ex.getMessage(), ex);
            return null;
        }
    }

    public void setDocument(MDocument doc) {
        editor.setDocument(doc);
        sketchPanel.fitToDocument();
    }

    /**
     * Loads the first structure of a file.
     *
     * @param format the format, or null to recognize it
     */
    public void setMol(File f, String format) {
        try {
            InputStream in = new FileInputStream(f);
            try {
                load(in, format);
            } finally {
                in.close();
            }
            directory = f.getAbsoluteFile().getParentFile();
            setFile(f);
        } catch (IOException ex) {
            showErrorDialog("Cannot read " + f + ":\n" + ex.getMessage(), ex);
        }
    }

    /**
     * Loads a structure given as a URL, a file name or the structure's text (SMILES, molfile,
     * MRV).
     */
    public void setMol(String s) {
        try {
            File f = new File(s);
            if (f.isFile()) {
                setMol(f, null);
            } else if (s.indexOf("://") > 0) {
                InputStream in = new URL(s).openStream();
                try {
                    load(in, null);
                } finally {
                    in.close();
                }
            } else {
                Molecule m = MolImporter.importMol(s);
                cleanIfFlat(m);
                setDocument(m.getDocument() != null ? m.getDocument() : new MDocument(m));
            }
        } catch (IOException ex) {
            showErrorDialog("Cannot open " + s + ":\n" + ex.getMessage(), ex);
        } catch (RuntimeException ex) {
            showErrorDialog("Cannot open " + s + ":\n" + ex, ex);
        }
    }

    private void load(InputStream in, String format) throws IOException {
        MolImporter mi = new MolImporter(in, format != null ? format : "");
        MDocument d = mi.nextDoc();
        if (d == null) {
            throw new IOException("no structure");
        }
        cleanIfFlat(d.getPrimaryMolecule());
        setDocument(d);
    }

    /** Structures without 2D coordinates (SMILES) get them. */
    private static void cleanIfFlat(Molecule m) {
        if (m != null && m.getDim() < 2) {
            Cleaner.clean(m, 2, null);
        }
    }

    /** The format that a file name's extension names; mrv if none matches. */
    static String formatOf(File f) {
        String n = f.getName().toLowerCase();
        String ext = n.lastIndexOf('.') >= 0 ? n.substring(n.lastIndexOf('.') + 1) : "";
        if (ext.equals("mol") || ext.equals("sdf") || ext.equals("rxn") || ext.equals("smarts")
            || ext.equals("cxsmiles") || ext.equals("smiles") || ext.equals("rgf")) {
            return ext;
        } else if (ext.equals("smi")) {
            return "smiles";
        } else if (ext.equals("cxsmi")) {
            return "cxsmiles";
        }
        return "mrv";
    }

    /** Writes the structure to the file in the format of its extension. */
    public boolean saveAs(File f) {
        try {
            MolExporter ex = new MolExporter(f.getPath(), formatOf(f));
            ex.write(editor.getMol());
            ex.close();
            setFile(f);
            editor.setDocumentEdited(false);
            return true;
        } catch (IOException ex) {
            showErrorDialog("Cannot write " + f + ":\n" + ex.getMessage(), ex);
            return false;
        }
    }

    private boolean save(File f) {
        if (f == null) {
            JFileChooser fc = new JFileChooser(directory);
            if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return false;
            }
            f = fc.getSelectedFile();
            directory = f.getAbsoluteFile().getParentFile();
        }
        return saveAs(f);
    }

    public File getFile() {
        return file;
    }

    public void setFile(File f) {
        File old = file;
        file = f;
        firePropertyChange("file", old, f);
    }

    public void setDirectory(File dir) {
        directory = dir;
    }

    public void showFileOpenDialog() {
        JFileChooser fc = new JFileChooser(directory);
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            setMol(fc.getSelectedFile(), null);
        }
    }

    /** The startup selector: offers to open a file at start. */
    public void showStartupSelector() {
        int r = JOptionPane.showConfirmDialog(this, "Open a structure file?", "MarvinSketch",
                                              JOptionPane.YES_NO_OPTION);
        if (r == JOptionPane.YES_OPTION) {
            showFileOpenDialog();
        }
    }

    public boolean isLoadedMolModified() {
        return editor.isDocumentEdited();
    }

    /**
     * Asks whether to save an edited structure before exit. Returns true if the user cancels
     * (or the save fails).
     */
    public boolean isExitCanceled() {
        if (!confirmExit || !editor.isDocumentEdited() || GraphicsEnvironment.isHeadless()) {
            return false;
        }
        int r = JOptionPane.showConfirmDialog(this, "Save changes?", "MarvinSketch",
                                              JOptionPane.YES_NO_CANCEL_OPTION);
        if (r == JOptionPane.YES_OPTION) {
            return !save(file);
        }
        return r != JOptionPane.NO_OPTION;
    }

    /** Leaves the pane: writes the user's settings if allowed. */
    public void exit() {
        if (saveIni) {
            try {
                settings.save();
            } catch (IOException ex) {
                System.err.println("Cannot save the settings: " + ex.getMessage());
            }
        }
    }

    // ---------------------------------------------------------------- feedback

    public void showErrorDialog(String message, Throwable ex) {
        if (debug > 0 && ex != null) {
            ex.printStackTrace();
        }
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(message);
        } else {
            JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void beginHourglass() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void endHourglass() {
        setCursor(Cursor.getDefaultCursor());
    }

    // ---------------------------------------------------------------- keys

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }
}
