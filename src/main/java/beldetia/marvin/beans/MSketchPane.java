/*
 * Builds a Swing sketcher pane in which a SketchPanel draws and edits the structure held by a
 * MolEditor, with a tool bar on top, a menu bar that a host fetches with getJMenuBar, and a
 * context popup on the panel. Menu items, tool buttons, popup items and configured shortcuts all
 * carry a string command. Each command goes to runCommand, which dispatches to editor commands or
 * to loading and saving, or to selectTool, which installs the editor's current tool. Loading runs
 * through the setMol variants into load and setDocument, which fit the view and rerun the
 * structure check. Saving runs through save and saveAs, which set the "file" property and clear
 * the edited flag. Hosts are expected to call isExitCanceled, then exitCanceled if they abort the
 * exit, or exit otherwise.
 */
package beldetia.marvin.beans;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MenuBarChangeListener;
import beldetia.marvin.common.swing.modules.image.io.export.PpmExportDialog;
import beldetia.marvin.sketch.AtomSO;
import beldetia.marvin.sketch.BondSO;
import beldetia.marvin.sketch.MObjectSO;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.command.AlignCommand;
import beldetia.marvin.sketch.command.DeleteSelectionCommand;
import beldetia.marvin.sketch.command.DistributeCommand;
import beldetia.marvin.sketch.command.GroupFlipCommand;
import beldetia.marvin.sketch.command.GroupMirrorCommand;
import beldetia.marvin.sketch.command.NewCommand;
import beldetia.marvin.sketch.command.RemoveAtomCommand;
import beldetia.marvin.sketch.command.RemoveBondCommand;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.sketch.swing.modules.SgroupCreationDialog;
import beldetia.marvin.sketch.tool.NoStructureSM;
import beldetia.marvin.sketch.tool.RubberSM;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.sketch.swing.actions.object.RemoveObjectAction;
import beldetia.marvin.sketch.swing.actions.structure.Clean2DAction;
import beldetia.marvin.sketch.swing.actions.structure.Clean3DAction;
import beldetia.marvin.sketch.swing.actions.structure.CleanAndArrange2DAction;
import beldetia.marvin.sketch.swing.actions.structure.DeleteDataAction;
import beldetia.marvin.sketch.swing.actions.structure.EditAnalysisBoxAction;
import beldetia.marvin.sketch.swing.actions.structure.ManualMapAction;
import beldetia.marvin.sketch.swing.actions.structure.MergeReactionFragsAction;
import beldetia.marvin.sketch.swing.actions.structure.SplitReactionFragsAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.marvin.sketch.MoleculeSO;
import beldetia.marvin.sketch.RubberSO;
import beldetia.marvin.sketch.SelectSO;
import beldetia.marvin.sketch.SketchObject;
import beldetia.marvin.sketch.modules.LineSO;
import beldetia.marvin.sketch.modules.PolylineSO;
import beldetia.marvin.sketch.modules.RectangleSO;
import beldetia.marvin.sketch.modules.TextBoxSO;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.util.Environment;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.EventListenerList;

/**
 * The sketcher pane: the drawing panel ({@link SketchPanel}) over the editor kernel
 * ({@link MolEditor}), its menu bar and tool bar, and loading and saving of structures. Events
 * to the hosting frame: the action command "close" (File &gt; Close) and the property "file".
 */
public class MSketchPane extends JPanel implements KeyListener, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The editor kernel that every part of the pane reads and drives: the structure, the
     * selection, the pointed object and the undo history all come from it.
     */
    private final MolEditor editor = new MolEditor();
    /**
     * Field initializers run in textual order, so the editor must be declared before this line;
     * otherwise the panel would be built with a null editor.
     */
    private final SketchPanel sketchPanel = new SketchPanel(editor);
    /**
     * Never null after construction, because the constructor falls back to default settings.
     */
    private final UserSettings settings;
    private JMenuBar menubar;
    /**
     * The current file, or null until a load or a save succeeds; "save" writes here, and a null
     * value makes save open a chooser instead.
     */
    private File file;
    /**
     * Start folder for the file choosers; it is updated after a file is loaded and after a target
     * is chosen in the save chooser.
     */
    private File directory;
    private boolean experimental;
    /**
     * When false, isExitCanceled never asks and never cancels.
     */
    private boolean confirmExit = true;
    /**
     * Only when true does exit write the user settings.
     */
    private boolean saveIni = true;
    /**
     * Transient, so a deserialized pane starts with nothing dropped.
     */
    private transient boolean droppedOnExit; // "No" to the exit question (this run only)
    /**
     * A level above zero makes showErrorDialog print stack traces.
     */
    private int debug;
    /**
     * Created on the first add, and transient, so it is null again after deserialization.
     */
    private transient List<MenuBarChangeListener> menuBarChangeListeners;

    /** A sketch pane with default user settings. */
    public MSketchPane() {
        // Passing null makes the other constructor create default UserSettings.
        this(null);
    }

    /**
     * Order matters here: the tool bar must sit in NORTH and the menu bar must exist before
     * applySettings runs last, because applySettings may rearrange both of them.
     */
    public MSketchPane(UserSettings settings) {
        super(new BorderLayout());
        this.settings = settings != null ? settings : new UserSettings();
        add(sketchPanel, BorderLayout.CENTER);
        add(createToolBar(), BorderLayout.NORTH);
        // The pane listens to the panel's keys so that typed characters reach focused text boxes.
        sketchPanel.addKeyListener(this);
        sketchPanel.setUserSettings(this.settings);
        // The panel's "file" property, changed by its commands, is copied into the pane's own
        // file, which fires the pane's "file" event for the host.
        sketchPanel.addPropertyChangeListener("file", new FileListener(this));
        sketchPanel.addMouseListener(new PopupListener(this));
        menubar = createMenuBar();
        // Installs an initial tool, which needs the editor and the panel that the field
        // initializers have already built.
        selectTool("select");
        // Every property change of the editor is re-fired on the pane, so hosts can listen to the
        // pane alone.
        editor.addPropertyChangeListener(new EditedListener(this));
        // Runs last because it reads the finished menu bar and the tool bar in NORTH, and may add
        // panels to the SOUTH and NORTH positions.
        applySettings();
    }

    /** Passes the editor's edited flag on as the pane's "documentEdited" property. */
    private static class EditedListener implements PropertyChangeListener, Serializable {
        private static final long serialVersionUID = 1L;
        private final MSketchPane pane;

        EditedListener(MSketchPane pane) {
            this.pane = pane;
        }

        public void propertyChange(PropertyChangeEvent ev) {
            // Forwards any property name unchanged, not only the edited flag; as with any
            // JComponent, nothing is fired when the old and new values are equal and non-null.
            pane.firePropertyChange(ev.getPropertyName(), ev.getOldValue(), ev.getNewValue());
        }
    }

    /** The panel's "file" property (set by the commands) becomes the pane's file. */
    private static class FileListener implements PropertyChangeListener, Serializable {
        private static final long serialVersionUID = 1L;
        private final MSketchPane pane;

        FileListener(MSketchPane pane) {
            this.pane = pane;
        }

        public void propertyChange(PropertyChangeEvent ev) {
            // Assumes the new value is a File or null; any other value would throw a
            // ClassCastException here.
            pane.setFile((File) ev.getNewValue());
        }
    }

    /** The popup menu of the pointed atom, bond or object: remove it. */
    private static class PopupListener extends MouseAdapter implements Serializable {
        private static final long serialVersionUID = 1L;
        private final MSketchPane pane;

        PopupListener(MSketchPane pane) {
            this.pane = pane;
        }

        /**
         * Both press and release call show, because the popup trigger arrives on press on some
         * platforms and on release on others.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            show(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            show(e);
        }

        private void show(MouseEvent e) {
            if (!e.isPopupTrigger()) {
                return;
            }
            // Reads what the editor points at when the popup opens; the remove command checks the
            // pointed object again when it runs.
            SketchObject so = pane.editor.pntObject;
            // An atom gives "removeAtom", a bond gives "removeBond", and any other object gives no
            // remove item.
            String cmd = so instanceof AtomSO ? "removeAtom" : so instanceof BondSO ? "removeBond" : null;
            JPopupMenu popup = new JPopupMenu();
            if (cmd != null) {
                popup.add(pane.item(cmd.equals("removeAtom") ? "Remove Atom" : "Remove Bond", cmd, null));
            }
            Context context = pane.popupContext();
            // Fresh action instances are made for each popup, and each gets the panel and a label
            // before it is asked for a local instance.
            for (AbstractSketchAction a : new AbstractSketchAction[] {new RemoveObjectAction(), new DeleteDataAction(),
                    new EditAnalysisBoxAction()}) {
                a.setSketchPanel(pane.sketchPanel);
                a.putValue(Action.NAME, a instanceof RemoveObjectAction ? "Remove Object"
                    : a instanceof DeleteDataAction ? "Delete Data" : "Edit Analysis Box...");
                // Each of these actions is cast to PopupActionProvider; a null local instance
                // means the action does not apply to this context, so no item is added for it.
                Action local = ((PopupActionProvider) a).createLocalInstance(context);
                if (local != null) {
                    popup.add(new JMenuItem(local));
                }
            }
            // When nothing applies, for example a click on empty canvas, no popup is shown.
            if (popup.getComponentCount() > 0) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /** A menu item of a sketch action, which gets the panel and a label. */
    private JMenuItem action(AbstractSketchAction a, String label, KeyStroke ks) {
        // Sketch actions act on the panel they are given, so the panel must be set before the item
        // is used.
        a.setSketchPanel(sketchPanel);
        a.putValue(Action.NAME, label);
        if (ks != null) {
            a.putValue(Action.ACCELERATOR_KEY, ks);
        }
        return new JMenuItem(a);
    }

    /** Before a menu opens, its sketch actions are enabled as the selection allows. */
    private static class ActionStateUpdater implements MenuListener, Serializable {
        private static final long serialVersionUID = 1L;
        private final JMenu menu;

        ActionStateUpdater(JMenu menu) {
            this.menu = menu;
        }

        /**
         * Selection actions recompute their own enabled state through stateChanged; other sketch
         * actions only copy isEnabled onto their item.
         */
        public void menuSelected(MenuEvent e) {
            for (int i = 0; i < menu.getItemCount(); ++i) {
                JMenuItem mi = menu.getItem(i);
                // getItem returns null for separators, which is why the null check is needed.
                Action a = mi != null ? mi.getAction() : null;
                if (a instanceof AbstractSelectionAction) {
                    ((AbstractSelectionAction) a).stateChanged();
                } else if (a instanceof AbstractSketchAction) {
                    mi.setEnabled(a.isEnabled());
                }
            }
        }

        public void menuDeselected(MenuEvent e) {
        }

        public void menuCanceled(MenuEvent e) {
        }
    }

    /** What a popup opens on: the pointed object or atom's data S-group, and the selection. */
    Context popupContext() {
        // For a drawn object, the context holds its MObject; for an atom, it holds a data S-group
        // that contains the atom; otherwise it holds null.
        SketchObject so = editor.pntObject;
        Object pointed = null;
        if (so instanceof MObjectSO) {
            pointed = ((MObjectSO) so).getMObject();
        } else if (so instanceof AtomSO) {
            // The loop never breaks, so when several data S-groups contain the atom, the last one
            // in the array wins.
            for (Sgroup sg : editor.getMol().getSgroupArray()) {
                if (sg instanceof DataSgroup && sg.hasAtom(((AtomSO) so).getAtom())) {
                    pointed = sg;
                }
            }
        }
        return new Context(pointed, editor.getSelectionDocument());
    }

    // ---------------------------------------------------------------- menus

    /** A menu item action that runs a pane command by name. */
    private static class PaneAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private final MSketchPane pane;

        PaneAction(MSketchPane pane, String name, String command, KeyStroke ks) {
            super(name);
            this.pane = pane;
            // Storing the command under ACTION_COMMAND_KEY lets one class serve menu items, popup
            // items and shortcut bindings, because actionPerformed reads it back from there.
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

    /**
     * For example, ctrl(KeyEvent.VK_S) gives Ctrl+S, the accelerator of Save.
     */
    private static KeyStroke ctrl(int key) {
        return KeyStroke.getKeyStroke(key, KeyEvent.CTRL_MASK);
    }

    /**
     * The menu titles "File", "Edit", "Tools" and "Structure" are the names that a menuconfig file
     * must use to keep those menus.
     */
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
        edit.add(item("Delete", "delete", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)));
        mb.add(edit);
        JMenu tools = new JMenu("Tools");
        // Shares the TOOLS table with the tool bar, but builds separate ToolAction instances, so
        // both run the same selectTool command.
        for (String[] t : TOOLS) {
            tools.add(new JMenuItem(new ToolAction(this, t[0], t[1])));
        }
        mb.add(tools);
        final JMenu structure = new JMenu("Structure");
        structure.add(action(new Clean2DAction(), "Clean 2D", ctrl(KeyEvent.VK_2)));
        structure.add(action(new Clean3DAction(), "Clean 3D", ctrl(KeyEvent.VK_3)));
        structure.add(action(new CleanAndArrange2DAction(), "Clean and Arrange 2D", null));
        structure.addSeparator();
        structure.add(action(new RemoveObjectAction(), "Remove Object", null));
        structure.add(action(new DeleteDataAction(), "Delete Data", null));
        structure.add(item("Create Group...", "createGroup", ctrl(KeyEvent.VK_G)));
        structure.add(action(new EditAnalysisBoxAction(), "Analysis Box...", null));
        structure.add(action(new MergeReactionFragsAction(), "Merge Reaction Fragments", null));
        structure.add(action(new SplitReactionFragsAction(), "Split Reaction Fragments", null));
        structure.add(action(new ManualMapAction(), "Manual Map", null));
        structure.addSeparator();
        // The number after "cmd:" is parsed in runCommand0: 36 and 37 make an AlignCommand, and
        // any other number makes a DistributeCommand.
        structure.add(item("Align Horizontally", "cmd:36", null));
        structure.add(item("Align Vertically", "cmd:37", null));
        structure.add(item("Distribute Horizontally", "cmd:38", null));
        structure.add(item("Distribute Vertically", "cmd:39", null));
        structure.add(item("Align and Distribute Horizontally", "cmd:40", null));
        structure.add(item("Align and Distribute Vertically", "cmd:41", null));
        structure.addSeparator();
        structure.add(item("Group Flip", "groupFlip", null));
        structure.add(item("Group Mirror", "groupMirror", null));
        mb.add(structure);
        // Only the Structure menu holds sketch actions, so it is the only menu that gets its
        // enabled states refreshed when opened.
        structure.addMenuListener(new ActionStateUpdater(structure));
        return mb;
    }

    /** Runs a command of the menus and tool bar by its action command; a failure is shown. */
    void runCommand(String cmd) {
        try {
            runCommand0(cmd);
        } catch (RuntimeException ex) {
            showErrorDialog(ex.getMessage(), ex);
        }
        sketchPanel.repaint();
    }

    /**
     * An unknown command matches no branch and only causes a repaint; tool names from TOOLS are
     * not handled here, so "delete" here deletes the selection instead of choosing a tool.
     */
    private void runCommand0(String cmd) {
        if ("new".equals(cmd)) {
            sketchPanel.execute(new NewCommand());
        } else if (cmd.startsWith("cmd:")) {
            // For example, "cmd:38" gives 38, which is neither 36 nor 37, so a
            // DistributeCommand(38) runs.
            int code = Integer.parseInt(cmd.substring(4));
            sketchPanel.execute(code == 36 || code == 37 ? new AlignCommand(code) : new DistributeCommand(code));
        } else if ("createGroup".equals(cmd) && editor.hasSelection()) {
            SgroupCreationDialog d = new SgroupCreationDialog();
            d.callback("setSketchPanel", sketchPanel);
            d.callback("show", editor.getMol());
        } else if ("groupFlip".equals(cmd)) {
            sketchPanel.execute(new GroupFlipCommand());
        } else if ("groupMirror".equals(cmd)) {
            sketchPanel.execute(new GroupMirrorCommand());
        } else if ("removeAtom".equals(cmd) && editor.pntObject instanceof AtomSO) {
            sketchPanel.execute(new RemoveAtomCommand(((AtomSO) editor.pntObject).getAtom()));
        } else if ("removeBond".equals(cmd) && editor.pntObject instanceof BondSO) {
            sketchPanel.execute(new RemoveBondCommand(((BondSO) editor.pntObject).getBond()));
        } else if ("open".equals(cmd)) {
            showFileOpenDialog();
        } else if ("save".equals(cmd)) {
            // A null file sends save into its chooser, so "save" acts as "saveAs" until a file is
            // known.
            save(file);
        } else if ("saveAs".equals(cmd)) {
            save(null);
        } else if ("close".equals(cmd)) {
            // The pane does not close itself; registered action listeners receive "close" and
            // decide what to do.
            fireAction("close");
        } else if ("delete".equals(cmd)) {
            sketchPanel.execute(new DeleteSelectionCommand(editor.getMol().getLock()));
        } else if ("undo".equals(cmd)) {
            editor.undo();
            // After an undo or a redo, the view is refitted to the restored document.
            sketchPanel.fitToDocument();
        } else if ("redo".equals(cmd)) {
            editor.redo();
            sketchPanel.fitToDocument();
        }
        sketchPanel.repaint();
    }

    /** The tools: action command and label. */
    private static final String[][] TOOLS = {
        {"select", "Select"}, {"delete", "Delete"}, {"rubber", "Rubber"}, {"atom:C", "C"}, {"atom:N", "N"}, {"atom:O", "O"},
        {"bond:1", "Single"}, {"bond:2", "Double"}, {"bond:3", "Triple"},
        {"bond:" + (MolBond.SINGLE | MolBond.STEREO1_UP), "Wedge"},
        {"bond:" + (MolBond.SINGLE | MolBond.STEREO1_DOWN), "Hash"},
        {"template:benzene", "Benzene"}, {"line", "Line"}, {"polyline", "Polyline"},
        {"rectangle", "Rectangle"}, {"textbox", "Text"}, {"nostructure", "No Structure"}};

    /** Chooses a tool of {@link #TOOLS} by its command. */
    private static class ToolAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private final MSketchPane pane;
        private final String tool;

        ToolAction(MSketchPane pane, String tool, String label) {
            super(label);
            this.pane = pane;
            this.tool = tool;
        }

        public void actionPerformed(ActionEvent ev) {
            pane.selectTool(tool);
        }
    }

    private JToolBar createToolBar() {
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        // Buttons use rollover only when a skin is enabled.
        tb.setRollover(Environment.isSkinEnabled());
        for (String[] t : TOOLS) {
            // JToolBar.add(Action) makes a button for each tool.
            tb.add(new ToolAction(this, t[0], t[1]));
        }
        return tb;
    }

    /** Makes the tool with the command (see {@link #TOOLS}) the editor's current tool. */
    public void selectTool(String name) {
        // These two tools switch the editor's sketch mode instead of its tool and return early;
        // "delete" uses a RubberSM.
        if (name.equals("nostructure") || name.equals("delete")) {
            editor.setSketchMode(name.equals("delete") ? new RubberSM(editor, sketchPanel, sketchPanel)
                : new NoStructureSM(editor, sketchPanel));
            sketchPanel.repaint();
            return;
        }
        SketchObject so;
        if (name.equals("select")) {
            so = new SelectSO(editor);
        } else if (name.equals("rubber")) {
            so = new RubberSO(editor);
        } else if (name.startsWith("atom:")) {
            // The text after "atom:" is the element symbol, for example "C" from "atom:C", and it
            // is looked up to get the atomic number.
            so = new AtomSO(editor, new MolAtom(PeriodicSystem.findAtomicNumber(name.substring(5))));
        } else if (name.startsWith("bond:")) {
            // A non-numeric bond type makes parseInt throw; ToolAction does not catch that, so the
            // exception reaches its caller.
            so = new BondSO(editor, Integer.parseInt(name.substring(5)));
        } else if (name.equals("template:benzene")) {
            // Builds a benzene template: six atoms on a circle of radius 1.54 at angles of 30, 90,
            // 150, 210, 270 and 330 degrees, so the first atom is at about (1.334, 0.770); every
            // edge of the regular hexagon is also 1.54 long.
            Molecule m = new Molecule();
            for (int i = 0; i < 6; ++i) {
                double phi = Math.PI / 6 + i * Math.PI / 3;
                m.add(new MolAtom(1.54 * Math.cos(phi), 1.54 * Math.sin(phi)));
            }
            for (int i = 0; i < 6; ++i) {
                // Joins atom i to atom (i+1) mod 6, which closes the ring; bonds 0–1, 2–3 and 4–5
                // are double and the others single, giving alternating bonds.
                m.add(new MolBond(m.getAtom(i), m.getAtom((i + 1) % 6), i % 2 == 0 ? 2 : 1));
            }
            // Marks the coordinates as 2D, so that the template is treated as already laid out.
            m.setDim(2);
            so = new MoleculeSO(editor, m);
        } else {
            // These drawing objects have no-argument constructors, so they are tied to the editor
            // afterwards through initSketchObject.
            if (name.equals("line")) {
                so = new LineSO();
            } else if (name.equals("polyline")) {
                so = new PolylineSO();
            } else if (name.equals("rectangle")) {
                so = new RectangleSO();
            } else if (name.equals("textbox")) {
                so = new TextBoxSO();
            } else {
                // Only names from TOOLS are known; any other name throws.
                throw new IllegalArgumentException("Unknown tool " + name);
            }
            so.initSketchObject(editor);
        }
        editor.setTool(so);
        sketchPanel.repaint();
    }

    public JMenuBar getJMenuBar() {
        // After a menuconfig has been applied, this returns the configured bar rather than the one
        // that createMenuBar built.
        return menubar;
    }

    public void setJMenuBar(JMenuBar mb) {
        // Only stores the bar; it is not added to the pane.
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
        // listenerList is inherited from JComponent; here it carries the "close" action listeners.
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    private void fireAction(String cmd) {
        ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd);
        // getListeners returns an array, so listeners that are added or removed during the loop do
        // not affect the current pass.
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

    /**
     * Parameters build up over calls to setParams: a later value replaces an earlier one under the
     * same name.
     */
    private final Properties params = new Properties();

    /** Sets parameters of the pane ("name=value" lines); "skin" names a look and feel. */
    public void setParams(String s) {
        Properties p = MarvinPane.parseParams(s);
        params.putAll(p);
        // The skin is applied from the newly parsed parameters only, not from the merged set.
        MarvinPane.applySkin(p);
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
            // An IOException is shown and turned into a null result; other exceptions propagate.
            return MolExporter.exportToFormat(editor.getMol(), format);
        } catch (IOException ex) {
            showErrorDialog("Cannot export the structure as " + format + ":\n" + ex.getMessage(), ex);
            return null;
        }
    }

    public void setDocument(MDocument doc) {
        // The document is set first, then the view is fitted to it, then checkStructure runs,
        // which does nothing unless checks are on.
        editor.setDocument(doc);
        sketchPanel.fitToDocument();
        checkStructure();
    }

    /** Edits the molecule (in its document, or a new one); a flat molecule is cleaned first. */
    public void setMol(Molecule m) {
        // m must not be null, because cleanIfFlat tolerates null but the next step calls
        // m.getDocument.
        cleanIfFlat(m);
        // A molecule that already has a document is edited within that document; a loose molecule
        // is wrapped in a new one.
        setDocument(m.getDocument() != null ? m.getDocument() : new MDocument(m));
    }

    /**
     * Loads the first structure of a file.
     *
     * @param format the format, or null to recognize it
     */
    public void setMol(File f, String format) {
        // The stream is closed even if loading fails; the directory and the file are updated only
        // after a successful load, so a failed load keeps the previous file.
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
        // Tried in order: an existing file, then a URL if "://" appears after the first character,
        // and otherwise the string itself as structure text. For example, "c1ccccc1" is not a file
        // and has no "://", so it is imported as text.
        try {
            File f = new File(s);
            if (f.isFile()) {
                setMol(f, null);
            } else if (s.indexOf("://") > 0) {
                // A structure loaded from a URL does not set the pane's file, so a later "save"
                // opens the chooser.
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
            // Runtime failures, such as unparsable text, show the exception's toString, which
            // includes its class name.
            showErrorDialog("Cannot open " + s + ":\n" + ex, ex);
        }
    }

    private void load(InputStream in, String format) throws IOException {
        // A null format becomes the empty string for the importer.
        MolImporter mi = new MolImporter(in, format != null ? format : "");
        // Only the first document of the stream is read; an empty stream gives null, which is
        // reported as an IOException that each caller shows in a dialog.
        MDocument d = mi.nextDoc();
        if (d == null) {
            throw new IOException("no structure");
        }
        // Only the primary molecule is given 2D coordinates.
        cleanIfFlat(d.getPrimaryMolecule());
        setDocument(d);
    }

    /** Structures without 2D coordinates (SMILES) get them. */
    private static void cleanIfFlat(Molecule m) {
        // Dimension 0 or 1 is cleaned to 2D; 2D and 3D structures are left as they are, and a null
        // molecule is ignored.
        if (m != null && m.getDim() < 2) {
            Cleaner.clean(m, 2, null);
        }
    }

    /** The format that a file name's extension names; mrv if none matches. */
    static String formatOf(File f) {
        // The name is lower-cased first, and the extension is what follows the last dot. For
        // example, "A.B.SMI" gives "smi", which maps to "smiles"; "mol" and "file." (empty
        // extension) both fall back to "mrv".
        String n = f.getName().toLowerCase();
        String ext = n.lastIndexOf('.') >= 0 ? n.substring(n.lastIndexOf('.') + 1) : "";
        if (ext.equals("mol") || ext.equals("sdf") || ext.equals("rxn") || ext.equals("smarts")
            || ext.equals("cxsmiles") || ext.equals("smiles") || ext.equals("rgf")) {
            return ext;
        } else if (ext.equals("smi")) {
            return "smiles";
        } else if (ext.equals("cxsmi")) {
            return "cxsmiles";
        } else if (ext.equals("ppm")) {
            return "ppm";
        }
        return "mrv";
    }

    /** Writes the structure to the file in the format of its extension. */
    public boolean saveAs(File f) {
        // A .ppm target becomes a picture after a size dialog; the approval is read once
        // setVisible returns. For example, a width of 400 and a height of 300 give
        // "ppm:w400,h300". A picture save does not change the file or the edited flag.
        if (formatOf(f).equals("ppm")) {
            PpmExportDialog d = new PpmExportDialog(SwingUtilities.getWindowAncestor(this));
            d.setVisible(true);
            return d.isApproved() && savePicture(f, "ppm:w" + d.getImageWidth() + ",h" + d.getImageHeight());
        }
        try {
            MolExporter ex = new MolExporter(f.getPath(), formatOf(f));
            try {
                ex.write(editor.getMol());
            } finally {
                ex.close();
            }
            // Only after the writer has finished without error does the pane take the file and
            // mark the document unedited.
            setFile(f);
            editor.setDocumentEdited(false);
            return true;
        } catch (IOException ex) {
            showErrorDialog("Cannot write " + f + ":\n" + ex.getMessage(), ex);
            return false;
        }
    }

    /** Writes the picture of the structure (format with its size options) to the file. */
    boolean savePicture(File f, String format) {
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                // Writes the whole byte array returned by exportToBinFormat at once.
                out.write(MolExporter.exportToBinFormat(editor.getMol(), format));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException ex) {
            showErrorDialog("Cannot write " + f + ":\n" + ex.getMessage(), ex);
            return false;
        }
    }

    private boolean save(File f) {
        // With no file, a save chooser opens; cancelling returns false, and a chosen target's
        // folder is remembered for the next chooser.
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
        // Hosts hear the change through the pane's own "file" property; no event fires when old
        // and new are equal and non-null.
        firePropertyChange("file", old, f);
    }

    public void setDirectory(File dir) {
        directory = dir;
    }

    public void showFileOpenDialog() {
        // Starts in the remembered directory; loading goes through setMol(File, null), which
        // recognizes the format.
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
        // No question is asked, and the exit goes ahead, when confirmation is off, when nothing is
        // edited, or when there is no display.
        if (!confirmExit || !editor.isDocumentEdited() || GraphicsEnvironment.isHeadless()) {
            return false;
        }
        int r = JOptionPane.showConfirmDialog(this, "Save changes?", "MarvinSketch",
                                              JOptionPane.YES_NO_CANCEL_OPTION);
        if (r == JOptionPane.YES_OPTION) {
            // "Yes" saves to the current file, or through a chooser if there is none; a cancelled
            // chooser or a failed write cancels the exit.
            return !save(file);
        }
        if (r == JOptionPane.NO_OPTION) {
            // the changes are dropped: closing after the exit's first pass does not ask again
            editor.setDocumentEdited(false);
            droppedOnExit = true;
            return false;
        }
        // Cancel, or closing the dialog, cancels the exit.
        return true;
    }

    /** A cancelled exit keeps the changes that its "No" dropped. */
    public void exitCanceled() {
        // Restores the edited flag only if the "No" answer had cleared it, then resets the marker,
        // so a second call changes nothing.
        if (droppedOnExit) {
            editor.setDocumentEdited(true);
        }
        droppedOnExit = false;
    }

    /** Leaves the pane: writes the user's settings if allowed. */
    public void exit() {
        // A failure to write the settings is printed to standard error and does not stop the exit.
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
        // A stack trace is printed only when debug is above zero and an exception was given;
        // without a display, the message goes to standard error instead of a dialog.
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

    /** Typing goes into the focused text box. */
    public void keyTyped(KeyEvent e) {
        // Ctrl combinations are skipped so that shortcuts do not type characters; the panel is
        // repainted only if the editor used the key.
        if (!e.isControlDown() && editor.keyTyped(e.getKeyChar())) {
            sketchPanel.repaint();
        }
    }

    public void keyPressed(KeyEvent e) {
        // Backspace is consumed while a text box has focus, so it edits the text only.
        if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && editor.getFocusedMTextBox() != null) {
            e.consume();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    /** Forgets the undo steps: an undo cannot go back before the next structure set. */
    public void clearHistory() {
        editor.clearHistory();
    }

    /** The component that the structure is drawn and edited on. */
    public JComponent getCanvasComponent() {
        return sketchPanel;
    }

    // ---------------------------------------------------------------- settings of a host

    /** Shows the problems the structure checks find; null unless the settings ask for checks. */
    private JLabel checkLabel;

    /**
     * Applies the host's user settings: "menuconfig" (the URL of an XML file of {@code <menu
     * name=".."/>} elements: the menus kept, in that order, shown above the tool bar),
     * "shortcuts" (an XML file of {@code <shortcut command=".." key=".."/>}, the key in
     * {@link KeyStroke#getKeyStroke(String)} form) and "autoCheckStructure" (the structure is
     * checked after each change with the "checkerConfigURL" configuration, problems shown below).
     */
    private void applySettings() {
        String menuconfig = settings.getProperty("menuconfig");
        // readElements returns null on any failure, so an unreadable menuconfig leaves the default
        // menu bar in place.
        List<org.w3c.dom.Element> menus = menuconfig != null ? readElements(menuconfig, "menu") : null;
        if (menus != null) {
            JMenuBar configured = new JMenuBar();
            for (org.w3c.dom.Element e : menus) {
                // For each configured name, in the file's order, the first menu with that title is
                // moved into the new bar; unknown names are skipped, and menus that are not listed
                // are dropped. For example, "Edit" then "File" gives a bar with Edit followed by
                // File.
                for (int i = 0; i < menubar.getMenuCount(); i++) {
                    if (menubar.getMenu(i) != null && menubar.getMenu(i).getText().equals(e.getAttribute("name"))) {
                        // Adding a menu to the new bar takes it out of the old one and shifts the
                        // old indices, which is why the loop breaks at once.
                        configured.add(menubar.getMenu(i));
                        break;
                    }
                }
            }
            menubar = configured;
            // The tool bar currently in NORTH is moved into a new panel below the menu bar, and
            // that panel takes the NORTH position.
            Component toolbar = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.NORTH);
            JPanel north = new JPanel(new BorderLayout());
            north.add(menubar, BorderLayout.NORTH);
            north.add(toolbar, BorderLayout.SOUTH);
            add(north, BorderLayout.NORTH);
        }
        String shortcuts = settings.getProperty("shortcuts");
        List<org.w3c.dom.Element> keys = shortcuts != null ? readElements(shortcuts, "shortcut") : null;
        if (keys != null) {
            for (org.w3c.dom.Element e : keys) {
                // getKeyStroke returns null for unparsable key text, and such entries are skipped.
                KeyStroke ks = KeyStroke.getKeyStroke(e.getAttribute("key"));
                if (ks != null) {
                    // WHEN_IN_FOCUSED_WINDOW makes the key work anywhere in the window. For
                    // example, key "ctrl D" with command "delete" makes Ctrl+D delete the
                    // selection.
                    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(ks, e.getAttribute("command"));
                    // The command goes to runCommand, so only commands known to runCommand0 have
                    // an effect; tool names do nothing here.
                    getActionMap().put(e.getAttribute("command"), new PaneAction(this, e.getAttribute("command"),
                        e.getAttribute("command"), ks));
                }
            }
        }
        // parseBoolean is true only for "true" in any case; a missing setting means no checks.
        if (Boolean.parseBoolean(settings.getProperty("autoCheckStructure"))) {
            checkLabel = new JLabel(" ");
            add(checkLabel, BorderLayout.SOUTH);
            // Checks run after every mouse release and every key release on the panel.
            java.awt.event.MouseAdapter check = new java.awt.event.MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    checkStructure();
                }
            };
            sketchPanel.addMouseListener(check);
            sketchPanel.addKeyListener(new java.awt.event.KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    checkStructure();
                }
            });
        }
    }

    /**
     * Any exception gives null, which callers treat as "not configured"; a readable file without
     * matching elements gives an empty list instead.
     */
    private static List<org.w3c.dom.Element> readElements(String url, String tag) {
        List<org.w3c.dom.Element> list = new java.util.ArrayList<org.w3c.dom.Element>();
        try {
            InputStream in = new URL(url).openStream();
            try {
                // The parser is the default one and matches elements by tag name.
                org.w3c.dom.NodeList nodes = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(in).getElementsByTagName(tag);
                for (int i = 0; i < nodes.getLength(); i++) {
                    list.add((org.w3c.dom.Element) nodes.item(i));
                }
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            System.err.println("Cannot read " + url + ": " + ex);
            return null;
        }
        return list;
    }

    /**
     * With checks on (the "autoCheckStructure" setting), checks the structure with the configuration
     * at the "checkerConfigURL" setting and shows the problems found below the canvas.
     */
    public void checkStructure() {
        // Returns early unless checks were turned on; with checks on but no configuration URL, the
        // label reports no problems.
        String url = settings.getProperty("checkerConfigURL");
        if (checkLabel == null) {
            return;
        }
        StringBuilder problems = new StringBuilder();
        if (url != null) {
            try {
                // The checker configuration is read from its URL again on every check.
                beldetia.checkers.runner.CheckerRunner runner = new beldetia.checkers.runner.CheckerRunner(
                    beldetia.checkers.runner.CheckerRunner.readConfiguration(new URL(url)));
                runner.setMolecule(getMol());
                for (beldetia.checkers.result.StructureCheckerResult r : runner.checkAndWait()) {
                    // Problem descriptions are joined with "; ".
                    problems.append(problems.length() > 0 ? "; " : "").append(r.getDescription());
                }
            } catch (IOException | IllegalArgumentException ex) {
                // A read or configuration failure is shown in place of the problems; a null
                // message is appended as "null".
                problems.append(ex.getMessage());
            }
        }
        // Dark red text marks problems, and gray text marks a clean result.
        checkLabel.setText(problems.length() > 0 ? problems.toString() : "No problems found.");
        checkLabel.setForeground(problems.length() > 0 ? Color.RED.darker() : Color.GRAY);
    }
}
