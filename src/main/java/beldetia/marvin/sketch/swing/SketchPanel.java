package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.marvin.sketch.command.CallableSketchCommand;
import beldetia.marvin.sketch.command.RunnableSketchCommand;
import beldetia.marvin.sketch.command.SketchCommandWorker;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.marvin.sketch.SelectSO;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyListener;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * The drawing panel of the sketcher: paints the editor's document and hands the mouse to the
 * editor's current tool.
 */
public class SketchPanel extends JComponent implements ToolOwner, CommandExcecutor {

    private static final long serialVersionUID = 1L;

    private final MolEditor editor;
    /** Fit the view to the document at the next paint (after a structure was loaded). */
    private boolean fitPending = true;

    public SketchPanel(MolEditor editor) {
        this.editor = editor;
        setOpaque(true);
        setBackground(Color.white);
        setPreferredSize(new Dimension(500, 400));
        setFocusable(true);
        MouseHandler h = new MouseHandler(this);
        addMouseListener(h);
        addMouseMotionListener(h);
    }

    /** Hands the mouse to the editor's current tool and repaints. */
    private static class MouseHandler extends MouseAdapter implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private final SketchPanel panel;

        MouseHandler(SketchPanel panel) {
            this.panel = panel;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            panel.requestFocusInWindow();
            // the right button opens the pane's popup; it does not work the tool
            if (!javax.swing.SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            int mods = e.isShiftDown() ? SelectSO.MOD_SHIFT : 0;
            panel.editor.mousePressed(e.getX(), e.getY(), e.getClickCount(), mods);
            panel.repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (!javax.swing.SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            panel.editor.mouseReleased(e.getX(), e.getY());
            panel.repaint();
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (!javax.swing.SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            panel.editor.mouseDragged(e.getX(), e.getY());
            panel.repaint();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            panel.editor.mouseMoved(e.getX(), e.getY());
            panel.repaint();
        }
    }

    public MolEditor getEditor() {
        return editor;
    }

    /** Fits the view to the structure at the next paint. */
    public void fitToDocument() {
        fitPending = true;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Dimension size = getSize();
        if (fitPending && size.width > 0 && size.height > 0) {
            editor.fitTo(size);
            fitPending = false;
        }
        editor.paint(g2, size);
        g2.dispose();
    }

    // ---------------------------------------------------------------- commands

    private int cleanDim = 2;

    /** Runs the command on the editor, records nothing more, and repaints. */
    public void execute(RunnableSketchCommand cmd) {
        cmd.execute(new EditorContext(editor));
        repaint();
    }

    /**
     * Runs the command on the editor and applies the panel updates it asks for. A clean in a shown
     * panel runs on a thread of its own (CleanCommand applies its result on the event thread), so
     * that its progress dialog can show; the updates follow on the event thread.
     */
    public void execute(final CallableSketchCommand cmd) {
        if (cmd instanceof beldetia.marvin.sketch.command.CleanCommand && isShowing()) {
            new Thread("clean") {
                public void run() {
                    final SketchCommandWorker w = cmd.call(new EditorContext(editor));
                    javax.swing.SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            apply(w);
                        }
                    });
                }
            }.start();
            return;
        }
        apply(cmd.call(new EditorContext(editor)));
    }

    private void apply(SketchCommandWorker w) {
        if (w != null) {
            w.run(this);
        }
        repaint();
    }

    /** The dimension of the last clean (2 or 3). */
    public int getCleanDim() {
        return cleanDim;
    }

    public void setCleanDim(int dim) {
        cleanDim = dim;
    }

    /** Puts the current tool back into its starting state. */
    public void resetCurrentTool() {
        editor.reset();
    }

    /** Fits the structure into view unless only a part was changed (a partial clean). */
    public void setScrlpos(boolean keep) {
        if (!keep) {
            fitToDocument();
        }
    }

    /** The panel has no scroll bars: it shows the whole structure after a change. */
    public void enableScrollbars(boolean enable) {
        repaint();
    }

    /** Tells the pane which file the structure now belongs to ("file" property). */
    public void setFile(File f) {
        firePropertyChange("file", null, f);
    }

    /** Checks the valences of the molecule (its implicit hydrogens and valence errors). */
    public void setValenceCheckOptions(Molecule mol) {
        mol.valenceCheck();
    }

    /** There is no status bar: the panel is repainted. */
    public void updateStatusBarConditionally() {
        repaint();
    }

    // ---------------------------------------------------------------- actions

    private UserSettings settings = new UserSettings((File) null);
    private TemplateHandler templateHandler = new TemplateHandler();

    public UserSettings getUserSettings() {
        return settings;
    }

    public void setUserSettings(UserSettings s) {
        settings = s;
    }

    public TemplateHandler getTemplateHandler() {
        return templateHandler;
    }

    /** The clean options of the dimension from the settings ("clean2dOpts", "clean3dOpts"). */
    public String getCleanOpts(int dim) {
        String s = settings.getProperty("clean" + dim + "dOpts");
        return s != null ? s : "";
    }

    /** Deletes the data S-group (its atoms stay) as an undo step. */
    public void doDeleteData(DataSgroup sg) {
        editor.edit(19, editor.getMol().indexOf(sg));
        repaint();
    }

    /** Merges the reaction components of the type that hold selected atoms into one component. */
    public void groupReactionFrags(int type) {
        RxnMolecule rxn = RxnMolecule.getReaction(editor.getMol());
        MoleculeGraph sel = editor.getSelectionDoc().getMainMoleculeGraph();
        java.util.List<Molecule> comps = new java.util.ArrayList<Molecule>();
        for (int i = 0; i < sel.getAtomCount(); ++i) {
            Molecule c = rxn.getComponent(rxn.getComponentID(sel.getAtom(i)));
            if (!comps.contains(c)) {
                comps.add(c);
            }
        }
        for (int i = 1; i < comps.size(); ++i) {
            rxn.mergeComponents(comps.get(0), comps.get(i));
        }
        editor.historize();
        repaint();
    }

    /** Splits the components of the type that hold selected atoms into one component a fragment. */
    public void groupReactionSplit(int type) {
        RxnMolecule rxn = RxnMolecule.getReaction(editor.getMol());
        MoleculeGraph sel = editor.getSelectionDoc().getMainMoleculeGraph();
        java.util.Set<Long> ids = new java.util.TreeSet<Long>(java.util.Collections.reverseOrder());
        for (int i = 0; i < sel.getAtomCount(); ++i) {
            ids.add(rxn.getComponentID(sel.getAtom(i)));
        }
        for (long id : ids) {
            rxn.splitDisconnectedComponent(id);
        }
        editor.historize();
        repaint();
    }

    // ---------------------------------------------------------------- dialogs

    /** Lets the listener hear the keys typed into a component of a dialog. */
    public static void allowKeyListener(Component c, KeyListener l) {
        c.addKeyListener(l);
    }

    /** Shows a dialog of the panel. */
    public void showWindow(Window w) {
        w.setVisible(true);
    }

    /** Closes the S-group creation dialog and shows what it did. */
    public void closeSgroupCreationDialog(JDialog d) {
        d.setVisible(false);
        d.dispose();
        repaint();
    }

    /** An array: a lock object that serializes with the panel. */
    private final Object molPanelLock = new int[0];

    /** The lock the commands hold while they change the structure. */
    public Object getMolPanelLock() {
        return molPanelLock;
    }

    public EditorTool getTool() {
        return editor.getSketchMode();
    }
}
