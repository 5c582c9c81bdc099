/*
 * Provides one shared window in which a molecule sketch pane edits a scaffold, a fragment, an
 * R-group, an exemplified structure or a table cell. Each entry point first sets the checker
 * configuration, the title and a save callback, and then calls editMolecule to show the window. OK
 * runs that callback, which in every entry point except editTableCell reads the result through
 * getEditedMolecule. Cancel, its shortcuts or any other hiding of the window fire editingCanceled
 * through a component listener that editMolecule attaches and onSave detaches. Registered
 * CellEditorListeners are dropped after each notification, so they must register again for every
 * edit.
 */
package com.beldetia.markush.components.editors;

import beldetia.license.LicenseHandler;
import beldetia.marvin.beans.MSketchPane;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.markush.components.AbstractDialog;
import com.beldetia.markush.components.structurelist.ListView;
import com.beldetia.markush.model.GuiFragmentModel;
import com.beldetia.markush.util.DialogHandler;
import com.beldetia.markush.util.RgMoleculeUtils;
import com.beldetia.markush.util.UserSettingsFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.apache.commons.lang.ArrayUtils;

/**
 * Frame for editing molecules of the Markush model.
 */
public final class EditorFrame extends JFrame {
    /**
     * location of the Customisation file stored in a jar
     */
    public static final String CUSTOMIZATION_URL = EditorFrame.class
            .getResource("customization.xml").toString();

    /**
     * location of the Shortcut file stored in a jar
     */
    public static final String SHORTCUTS_URL = EditorFrame.class.getResource(
            "shortcuts.xml").toString();

    /**
     * location of the Structure Checker Configs
     */
    private static final String FRAGMENT_CHECKER_URL = EditorFrame.class.getResource(
            "fragment_checker.xml").toString();
    private static final String SCAFFOLD_CHECKER_URL = EditorFrame.class.getResource(
            "scaffold_checker.xml").toString();

    /**
     * Created lazily by getInstance; showUnsupportedStructureDialog uses it as the dialog parent.
     */
    private static EditorFrame instance;

    private final MSketchPane editor;
    /**
     * Save callback installed by the most recent edit entry point; while it is still null, onSave
     * does nothing.
     */
    private ActionListener internalSaveAction = null;

    private final JPanel buttonPane;
    private final JButton saveButton;
    private final JButton cancelButton;

    private UserSettings userSettings;
    /**
     * Package-visible and created lazily by getEditorListeners, so read it through that method; it
     * is null before the first access.
     */
    List<CellEditorListener> editorListeners;

    private final ActionListener saveListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            onSave();
        }
    };

    private final ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            onCancel();
        }
    };

    /**
     * Stays attached while an edit is open and unsaved; isOnSaveAction tests for its presence, so
     * attaching or detaching it decides whether a hide counts as a cancel.
     */
    private final ComponentListener cancelComponentListener = new ComponentAdapter() {
        @Override
        public void componentHidden(ComponentEvent e) {
            /*
             * If the cellEditor is canceled This event is only used to trigger the fired CELL_EDIT_CANCELED event. If the
             * editor is not visible but the save button was pressed, then the componentListener will be removed from the
             * dialog first, so this won't fire any cellEditor related event
             */
            removeComponentListener(cancelComponentListener);
            fireEditingCanceled(new ChangeEvent(EditorFrame.this));
        }
    };

    private EditorFrame() {
        initUserSettings();
        this.editor = new MSketchPane(this.userSettings);
        // pack() below sizes the frame around this preferred size plus the button row.
        this.editor.setPreferredSize(new Dimension(600, 520));

        final JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(this.editor, BorderLayout.CENTER);

        this.buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        this.buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        this.saveButton = new JButton("OK");
        this.saveButton.setPreferredSize(AbstractDialog.BUTTON_SIZE);
        this.saveButton.addActionListener(saveListener);

        this.cancelButton = new JButton("Cancel");
        this.cancelButton.setPreferredSize(AbstractDialog.BUTTON_SIZE);
        this.cancelButton.addActionListener(cancelListener);

        this.buttonPane.add(this.saveButton);
        this.buttonPane.add(this.cancelButton);

        contentPane.add(this.buttonPane, BorderLayout.SOUTH);

        getContentPane().add(contentPane);
        pack();

        // A null reference component makes setLocationRelativeTo center the window on the screen.
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);

        // Enter triggers OK through the default button; the keyboard actions below map Ctrl+Q and
        // Alt+X to cancel and Ctrl+S to save, active while focus is anywhere inside the window.
        getRootPane().setDefaultButton(this.saveButton);
        getRootPane().registerKeyboardAction(this.cancelListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        getRootPane().registerKeyboardAction(this.cancelListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.ALT_MASK),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        getRootPane().registerKeyboardAction(this.saveListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * The frame is built on the first call only, and the license environment is switched just
     * before that first construction and not again.
     */
    public static EditorFrame getInstance() {
        if (instance == null) {
            // switches the application to the BeldeTia GUI license environment
            LicenseHandler.getInstance().setGlobalLicenseEnvironment("BeldeTiaGUILicenseEnvironment");
            instance = new EditorFrame();
        }
        return instance;
    }

    private void initUserSettings() {
        // Automatic structure checking is turned on once; each edit entry point then swaps the
        // checker configuration URL on this same settings object.
        this.userSettings = UserSettingsFactory.newInstance(CUSTOMIZATION_URL, SHORTCUTS_URL);
        this.userSettings.setAutoCheckStructure(true);
    }

    /**
     * Shows a clone of the model's scaffold under the scaffold checker configuration; the model is
     * written only through setScaffold when OK is pressed.
     */
    public void editScaffold(final GuiFragmentModel fragModel) {
        this.userSettings.setCheckerConfigURL(SCAFFOLD_CHECKER_URL);
        setTitle("Edit scaffold");
        this.internalSaveAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fragModel.setScaffold(getEditedMolecule());
            }
        };

        final Molecule scaffold = fragModel.getScaffold().clone();
        editMolecule(scaffold);
    }

    /**
     * index must be a valid position in the R-group's fragment list, else List.get throws
     * IndexOutOfBoundsException before the window opens; on OK the edited molecule is set at that
     * same position.
     */
    public void editFragment(final GuiFragmentModel fragModel, final int rGroupId, final int index) {
        this.userSettings.setCheckerConfigURL(FRAGMENT_CHECKER_URL);
        setTitle("Edit R-group definition fragment (" + fragModel.getDisplayName(rGroupId) + ")");
        this.internalSaveAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fragModel.setFragment(rGroupId, index, getEditedMolecule());
            }
        };

        final Molecule fragment = fragModel.getFragments(rGroupId).get(index).clone();
        editMolecule(fragment);
    }

    /**
     * Edits the R-group as the single molecule from getFusedRGroup; on OK setRGroup receives the
     * edited result for the same id.
     */
    public void editRGroup(final GuiFragmentModel fragModel, final int rGroupId) {
        this.userSettings.setCheckerConfigURL(FRAGMENT_CHECKER_URL);
        setTitle(String.format("Edit R-group definition (%s)", fragModel.getDisplayName(rGroupId)));
        this.internalSaveAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fragModel.setRGroup(rGroupId, getEditedMolecule());
            }
        };

        final Molecule rGroupMol = fragModel.getFusedRGroup(rGroupId);
        editMolecule(rGroupMol);
    }

    /**
     * Starts from a new, empty Molecule; on OK the drawing is appended to the R-group with
     * addFragment.
     */
    public void addFragment(final GuiFragmentModel fragModel, final int rGroupId) {
        this.userSettings.setCheckerConfigURL(FRAGMENT_CHECKER_URL);
        setTitle("Add new definition fragment to " + fragModel.getDisplayName(rGroupId));
        this.internalSaveAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fragModel.addFragment(rGroupId, getEditedMolecule());
            }
        };

        final Molecule fragment = new Molecule();
        editMolecule(fragment);
    }

    public void editExemplifiedStructure(final ListView listView, final int index) {
        this.userSettings.setCheckerConfigURL(SCAFFOLD_CHECKER_URL);
        setTitle("Edit exemplified structure");
        this.internalSaveAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only compounds are accepted. Example: a drawing that isCompound rejects
                // re-attaches the cancel listener and shows the error dialog; getEditedMolecule is
                // not called, so the window stays open, and onSave then sees the listener and
                // fires no editingStopped.
                if (RgMoleculeUtils.isCompound(editor.getMol())) {
                    listView.editStructure(index, getEditedMolecule());
                } else {
                    addComponentListener(cancelComponentListener);
                    showUnsupportedStructureDialog();
                }
            }
        };

        final Molecule mol = listView.getModel().getMolecule(index);
        editMolecule(mol);
    }

    public void editTableCell(final Molecule mol) {
        this.userSettings.setCheckerConfigURL(SCAFFOLD_CHECKER_URL);
        setTitle("Edit structure");
        this.internalSaveAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unlike the other entry points, acceptance here neither hides the window nor
                // reads the molecule; it only notifies the editor listeners, which empties their
                // list, so the second fireEditingStopped in onSave reaches nobody.
                if (RgMoleculeUtils.isCompound(editor.getMol())) {
                    fireEditingStopped(new ChangeEvent(EditorFrame.this));
                } else {
                    addComponentListener(cancelComponentListener);
                    showUnsupportedStructureDialog();
                }
            }
        };
        editMolecule(mol);
    }

    private void showUnsupportedStructureDialog() {
        DialogHandler.showErrorMessageDialog(instance,
                "Invalid structure. This collection can only store compounds.",
                "Unsupported structure");
    }

    private void editMolecule(final Molecule mol) {
        // The cancel listener is attached before setVisible, so the next hide in this session
        // counts as a cancel unless onSave detaches it first.
        addComponentListener(cancelComponentListener);
        if (mol.getDocument() == null) {
            // molecules without a document get one, with colors and set sequences reset
            final MDocument doc = new MDocument(mol);
            doc.removeColorsFromMolecules();
            mol.setAtomSetSeqs(0);
            mol.setBondSetSeqs(0);
        }
        CleanUtil.arrangeComponents(mol, true, true);
        // The history is cleared before the new molecule is set, so this session starts without
        // the previous session's history.
        editor.clearHistory();
        editor.setMol(mol);
        setVisible(true);
        // focus stuff must be run in the event dispatch thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                requestFocus();
                // Focus goes to the canvas, inside the root pane, so the registered shortcuts work
                // without a click.
                editor.getCanvasComponent().requestFocusInWindow();
            }
        });
    }

    public Molecule getEditedMolecule() {
        // Hiding comes first: when called from onSave the cancel listener is already gone and no
        // event fires, but when called at any other time it triggers editingCanceled. The atom
        // selection flags are then cleared on the sketch pane's own molecule, and that molecule is
        // returned.
        setVisible(false);
        final Molecule molecule = editor.getMol();
        final MolAtom[] atoms = molecule.getAtomArray();
        for (MolAtom molAtom : atoms) {
            molAtom.setSelected(false);
        }
        return molecule;
    }

    public void onSave() {
        // The listener is detached before the callback runs so that the hide inside
        // getEditedMolecule is not taken as a cancel; a callback that rejects the drawing
        // re-attaches it, and isOnSaveAction then suppresses editingStopped.
        removeComponentListener(cancelComponentListener);
        if (this.internalSaveAction != null) {
            this.internalSaveAction.actionPerformed(null);
            if (isOnSaveAction()) {
                fireEditingStopped(new ChangeEvent(this));
            }
        }
    }

    public boolean isOnSaveAction() {
        // True exactly when the cancel listener is not among the frame's component listeners, that
        // is after onSave detached it and before any re-attach.
        return !ArrayUtils.contains(getComponentListeners(), cancelComponentListener);
    }

    private void onCancel() {
        // Only hides the window; the cancel listener's componentHidden then fires editingCanceled.
        setVisible(false);
    }

    public List<CellEditorListener> getEditorListeners() {
        if (this.editorListeners == null) {
            this.editorListeners = new ArrayList<CellEditorListener>();
        }
        return editorListeners;
    }

    public void removeEditorListener(CellEditorListener editorListener) {
        getEditorListeners().remove(editorListener);
    }

    public void addEditorListener(CellEditorListener editorListener) {
        getEditorListeners().add(editorListener);
    }

    protected void fireEditingCanceled(ChangeEvent event) {
        // Each listener is called once in registration order, then the list is emptied; a listener
        // must not add or remove editor listeners during the callback, as the ArrayList iterator
        // would throw ConcurrentModificationException.
        for (CellEditorListener listener : getEditorListeners()) {
            listener.editingCanceled(event);
        }
        getEditorListeners().clear();
    }

    protected void fireEditingStopped(ChangeEvent event) {
        // Same one-shot rule as fireEditingCanceled: after this call no listener remains until
        // addEditorListener is called again.
        for (CellEditorListener listener : getEditorListeners()) {
            listener.editingStopped(event);
        }
        getEditorListeners().clear();
    }
}
