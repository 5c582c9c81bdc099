package beldetia.alchemist.markushview.components;

import beldetia.alchemist.markushview.PropertyInterface;
import beldetia.alchemist.markushview.components.editors.EditableMoleculeTree;
import beldetia.alchemist.markushview.components.editors.EditableScaffoldViewPane;
import beldetia.alchemist.markushview.components.editors.FragmentModel;
import beldetia.alchemist.markushview.components.editors.FragmentModelListener;
import beldetia.alchemist.markushview.components.editors.MoleculeTree;
import beldetia.alchemist.markushview.components.editors.MoleculeTreeDataProvider;
import beldetia.alchemist.markushview.components.editors.MultiLineEditor;
import beldetia.alchemist.markushview.components.viewers.FullViewPanel;
import beldetia.alchemist.markushview.components.viewers.NestingViewPanel;
import beldetia.alchemist.markushview.components.viewers.PreviewPanel;
import beldetia.alchemist.markushview.components.viewers.RGroupFragmentView;
import beldetia.alchemist.markushview.components.viewers.RGroupViewPane;
import beldetia.alchemist.markushview.components.viewers.ScaffoldViewPane;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Swing panel that shows a Markush structure as a tree, with fragment, full-view, preview and
 * nesting views around it. Child components are built lazily by their getters, but the constructor
 * builds all of them through getMainSplit, except the "Table editor" ones outside editor mode.
 */
public final class EditorComponent extends JPanel implements PropertyInterface {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 2561953223042733755L;

    /** Contains details besides the tree (main) panel. */
    private JTabbedPane detailsPane;

    /** Contains list of substitutions. */
    private RGroupViewPane definitionsPane;

    /** Contains the 'main' scaffold. */
    private ScaffoldViewPane scaffoldsPane;
    
    /** Editable scaffolds view. Visible only in editor version. */
    EditableScaffoldViewPane editableScaffoldsPane;

    /** Contains sub-panels for scaffolds. */
    private JComponent fragmentsPane;

    /** Shows full view of the selected molecule. */
    private JPanel fullViewPanel;

    /** Contains preview of molecules and nesting paths. */
    private JComponent evolutionView;

    /** Parameters for molecule painting. */
    private final MolPainterCommon common;

    /** Full view of a structure. */
    private FullViewPanel fullView;

    /** Displays nesting paths. */
    private NestingViewPanel nestingViewPanel;

    /** Tree view of a given structure's fragments. */
    private JScrollPane treeScrollPane;

    /**
     * Created only in editor mode, when the tree or the "Table editor" tab asks for it.
     */
    private MultiLineEditor multiLineEditor;
    
    /** Splits tree panel and details panel. */
    private JSplitPane splitPane;

    /** Splits scaffolds pane and definitions pane. */
    private JSplitPane scaffoldSplitter;

    /** Splits tree and details panels from the evolution view. */
    private JSplitPane mainSplit;

    /** The tree view of the given structure. */
    private MoleculeTree moleculeTree;

    /** Whether the nesting view is visible. */
    private boolean showPath = true;

    /** For rendering scaffolds fragments. */
    private boolean alwaysShowScaffold = true;

    /** For rendering R views in R Group view. */
    private boolean autosizeFragments = true;

    /** All root molecules managed by the component. */
    private final List<RgMolecule> rootMolecules = new ArrayList<RgMolecule>();

    /**
     * Shared by the tree and the molecule selector, so both read the same hit colors.
     */
    private final MoleculeTreeDataProvider dataProvider;
    /**
     * Model shared by the selector, the editable tree, the table editor and the editable scaffolds
     * pane.
     */
    private final FragmentModel fragmentModel;

    private final HitColoringController hitColoringController;

    private PreviewPanel enumeratorPane;

    /**
     * Fixed at construction; it chooses the editable tree and adds the "Table editor" tab.
     */
    private boolean markushEditor = false;

    /**
     * Constructs internally used components for the Markush UI.
     */
    public EditorComponent() {
        this(false);
    }

    /**
     * Build order matters: the coloring controller and data provider must exist before
     * getMainSplit creates the tree and panes that take them.
     */
    public EditorComponent(boolean editorBehaviour) {
        markushEditor = editorBehaviour;
        hitColoringController = new HitColoringController();
        fragmentModel = new FragmentModel();
        dataProvider = new MoleculeTreeDataProvider();
        dataProvider.setHitColoringController(hitColoringController);
        // 250 matches the fixed scaffold divider position used throughout this class.
        setMinimumSize(new Dimension(250, 250));
        // A single shared settings object, so the options set below also apply to every other
        // EditorComponent and its full views.
        common = MolPaintingPropeties.getInstance();
        // Set painting options:
        common.setAtomPropertiesVisible(true);
        common.setImplicitH("heteroterm");
        common.setValencePropertyVisible(true);
        // Turns general error display on or off to match the current valence error setting.
        common.setErrorVisible(common.isValenceErrorVisible());
        common.setLigandErrorVisible(false);

        setLayout(new BorderLayout());

        add(getMainSplit(), BorderLayout.CENTER);
        setNoFileImportedMessage();

        // Every resize moves the dividers back to their default positions, so a divider the user
        // dragged does not survive a resize.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                resetDividers();
            }
        });

        // The component still has zero size here, so the size-based divider positions are applied
        // again from the event queue.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                resetDividers();
            }
        });
        
        // Applies the initial visibility. Old and new values are equal, so nothing is re-parented
        // and Swing sends no property change event.
        setNestingViewVisible(isNestingViewVisible());

    }

    private JTabbedPane getDetailsPane() {
        if (detailsPane == null) {
            detailsPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
            detailsPane.addTab("Fragments", getFragmentsPane());
            detailsPane.addTab("Markush", getFullViewPanel());
            // The table editor tab exists only in editor mode; outside it, the multi-line editor
            // is never built.
            if (markushEditor) {
                detailsPane.addTab("Table editor", getMultiLineSplitter());
            }
        }
        return detailsPane;
    }

    private JComponent getFragmentsPane() {
        if (fragmentsPane == null) {
            fragmentsPane = new JPanel();
            fragmentsPane.setLayout(new GridLayout(1, 1));
            fragmentsPane.add(getScaffoldSplitter());

        }
        return fragmentsPane;
    }

    private Component getEnumeratorPaneContainer() {
        JPanel rv = new JPanel();
        rv.setLayout(new GridLayout(1, 1));
        rv.add(getEnumeratorPane());
        return rv;
    }

    private PreviewPanel getEnumeratorPane() {
        if (enumeratorPane == null) {
            enumeratorPane = new PreviewPanel();
        }
        return enumeratorPane;
    }

    private ScaffoldViewPane getScaffoldsPane() {
        if (scaffoldsPane == null) {
            scaffoldsPane = new ScaffoldViewPane(hitColoringController);
        }
        return scaffoldsPane;
    }

    private RGroupViewPane getDefinitionsPane() {
        if (definitionsPane == null) {
            definitionsPane = new RGroupViewPane(hitColoringController);
        }
        return definitionsPane;
    }

    private JPanel getFullViewPanel() {
        if (fullViewPanel == null) {
            fullViewPanel = new JPanel(new GridLayout(1, 1));
            fullViewPanel.add(getFullView());
        }
        return fullViewPanel;
    }

    private FullViewPanel getFullView() {
        if (fullView == null) {
            fullView = new FullViewPanel();
        }
        return fullView;
    }

    private NestingViewPanel getNestingViewPanel() {
        if (nestingViewPanel == null) {
            nestingViewPanel = new NestingViewPanel(hitColoringController);
            nestingViewPanel.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // Repaints the tree so its nodes show what the nesting view has updated.
                    if ("nodesUpdated" == evt.getPropertyName()) {
                        getMoleculeTree().repaint();
                    }
                }
            });
            nestingViewPanel.setVisible(isNestingViewVisible());
        }
        return nestingViewPanel;
    }

    private JScrollPane getTreeScrollPane() {
        if (treeScrollPane == null) {
            treeScrollPane = new JScrollPane(getMoleculeTree());
            treeScrollPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.GRAY));
        }
        return treeScrollPane;
    }

    private MultiLineEditor getMultiLineEditor() {
        if (multiLineEditor == null) {
            multiLineEditor = new MultiLineEditor(fragmentModel);
            // The preview listens to fragment selection only once the table editor exists, which
            // means only in editor mode.
            fragmentModel.addSelectionListener(getEnumeratorPane());
        }
        return multiLineEditor;
    }

    private JSplitPane getSplitPane() {
        if (splitPane == null) {
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);

            splitPane.setLeftComponent(getTreePanel());
            splitPane.setRightComponent(getDetailsPane());
        }
        return splitPane;
    }

    JPanel treePanel = null;

    private JPanel getTreePanel() {
        if (treePanel == null) {
            treePanel = new JPanel(new BorderLayout());
            treePanel.add(getTreeScrollPane(), BorderLayout.CENTER);
            treePanel.add(getMoleculeSelector(), BorderLayout.NORTH);
        }
        return treePanel;
    }

    MoleculeComboBox moleculeSelector = null;
    JSplitPane multiLineSplitter;

    private MoleculeComboBox getMoleculeSelector() {
        if (moleculeSelector == null) {
            moleculeSelector = new MoleculeComboBox(dataProvider, fragmentModel);
            moleculeSelector.setHitColoringController(hitColoringController);
            // Stays hidden until setImportedMolecules sees at least two root molecules.
            moleculeSelector.setVisible(false);
        }
        return moleculeSelector;
    }

    private JSplitPane getScaffoldSplitter() {
        if (scaffoldSplitter == null) {
            scaffoldSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
            scaffoldSplitter.setLeftComponent(getScaffoldsPane());
            scaffoldSplitter.setRightComponent(getDefinitionsPane());
            scaffoldSplitter.setDividerLocation(250);
        }
        return scaffoldSplitter;
    }

    private JSplitPane getMultiLineSplitter() {
        if (multiLineSplitter == null) {
            multiLineSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
            multiLineSplitter.setLeftComponent(getEditableScaffoldsPane());
           
            multiLineSplitter.setRightComponent(getMultiLineEditor());
            multiLineSplitter.setDividerLocation(250);
        }
        return multiLineSplitter;
    }

    private EditableScaffoldViewPane getEditableScaffoldsPane() {
        if (editableScaffoldsPane == null) {
            editableScaffoldsPane = new EditableScaffoldViewPane(fragmentModel, hitColoringController);
        }
        return editableScaffoldsPane;
    }

    private JSplitPane getMainSplit() {
        if (null == mainSplit) {
            mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
            mainSplit.setBorder(BorderFactory.createEmptyBorder());
            mainSplit.setTopComponent(getSplitPane());
            // The height is 0 while the constructor runs, so this first position is 0 until
            // resetDividers runs.
            mainSplit.setDividerLocation((int) (getHeight() * 0.75));
            mainSplit.setBottomComponent(getEvolutionView());
            mainSplit.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(final ComponentEvent e) {
                    // With the nesting view hidden, the divider sits at the full height so the top
                    // pane fills the split.
                    if (showPath == false) {
                        mainSplit.setDividerLocation(getHeight());
                    }
                }
            });
        }
        return mainSplit;
    }

    private JComponent getEvolutionView() {
        if (null == evolutionView) {
            evolutionView = new JTabbedPane();
            ((JTabbedPane) evolutionView).addTab("Preview", getEnumeratorPaneContainer());
            ((JTabbedPane) evolutionView).addTab("Nesting view", getNestingViewPanel());
        }
        return evolutionView;
    }

    /**
     * Builds and returns the root Molecule Tree.
     * 
     * @return The molecule tree.
     */
    public MoleculeTree getMoleculeTree() {

        if (moleculeTree == null) {
            // The cast below requires EditableMoleculeTree to implement FragmentModelListener.
            // Tree edits go to the model, and model changes come back to the tree.
            if (markushEditor) {
                moleculeTree = new EditableMoleculeTree(dataProvider);
                moleculeTree.addTreeSelectionListener(getEditableScaffoldsPane());
                moleculeTree.addTreeSelectionListener(getMultiLineEditor());
                moleculeTree.addTreeSelectionListener(getEditableScaffoldsPane());
                ((EditableMoleculeTree)moleculeTree).addEditListener(fragmentModel);
                
                fragmentModel.addFragmentModelListener((FragmentModelListener) moleculeTree);
            } else {
                moleculeTree = new MoleculeTree(dataProvider);
            }
            // These views follow tree selection in both modes.
            moleculeTree.addTreeSelectionListener(getEnumeratorPane());
            moleculeTree.addTreeSelectionListener(getNestingViewPanel());
            moleculeTree.addTreeSelectionListener(getDefinitionsPane());
            moleculeTree.addTreeSelectionListener(getFullView());
            moleculeTree.addTreeSelectionListener(getScaffoldsPane());
        }
        return moleculeTree;

    }

    /**
     * Sets JSplitPane's dividers locations.
     */
    private void resetDividers() {
        // Defaults: half the width for the tree. For example, 800 wide puts the divider at 400,
        // and 600 high puts the nesting divider at 450.
        getSplitPane().setDividerLocation((int) (getWidth() * 0.5));
        if (isNestingViewVisible()) {
            // Relies on mainSplit and scaffoldSplitter having been built by the constructor.
            mainSplit.setDividerLocation((int) (getHeight() * 0.75));
        }
        if (isAlwaysShowScaffold()) {
            scaffoldSplitter.setDividerLocation(250);
        }
    }

    /**
     * Adds a molecule to the rootMolecules list, wrapping it into a RgMolecule if needed.
     * 
     * @param molecule
     *            The molecule to be added.
     */
    private void addMolecule(final Molecule molecule) {
        final RgMolecule rgMolecule;

        // An RgMolecule is kept as given. Any other molecule is wrapped, so the root list holds
        // only RgMolecule.
        if (molecule instanceof RgMolecule) {
            rgMolecule = (RgMolecule) molecule;
        } else {
            rgMolecule = wrapWithRgMolecule(molecule);
        }

        rootMolecules.add(rgMolecule);
    }

    /**
     * Wraps the molecule with a RgMolecule so that substitutions and editing could work properly.
     * 
     * @param molecule
     *            The molecule to be wrapped. Should not be null.
     * @return The wrapped RgMolecule. Never <b>null</b>.
     */
    private RgMolecule wrapWithRgMolecule(final Molecule molecule) {
        final RgMolecule rgMolecule = new RgMolecule();
        rgMolecule.setRoot(molecule);

        // if multiple atom sets present
        if ((molecule.getDocument() != null) && (1 < molecule.getDocument().getAtomSetSize())) {
            rgMolecule.setAtomSetSeqs(0);
        }
        return rgMolecule;
    }

    /**
     * Sets the root molecules.
     * 
     * @param moleculeList
     *            The molecules to be used as roots.
     */
    public void setMolecules(final List<Molecule> moleculeList) {
        // Clears the root list in place, so any list obtained earlier from getRootMolecules
        // changes too. A null list fails in the loop, and an empty list leaves no roots.
        getMoleculeTree().repaint();
        rootMolecules.clear();
        hitColoringController.clear();
        for (Molecule molecule : moleculeList) {
            addMolecule(molecule);
        }
        // The roots are replaced immediately; the selector is updated later on the event queue,
        // and stays hidden for fewer than two roots.
        SwingUtilities.invokeLater(new Runnable() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void run() {
                setImportedMolecules();

            }
        });

    }

    /**
     * Sets a single molecule as root.
     * 
     * @param molecule
     *            The molecule to be set as root. Should not be null.
     */
    public void setMolecule(final Molecule molecule) {
        final List<Molecule> moleculeList = new ArrayList<Molecule>();
        moleculeList.add(molecule);
        setMolecules(moleculeList);
    }
    
    public void setNewMolecule() {
        // The empty molecule is not an RgMolecule, so it is wrapped before it becomes the only
        // root.
        Molecule newMarkush = new Molecule();
        setMolecule(newMarkush);

    }

    /**
     * Passes the root molecules to the molecule selector, which is shown only if there are several root molecules.
     */
    private void setImportedMolecules() {
        // The selector is never null here, because the constructor builds it through the tree
        // panel.
        moleculeSelector.setMarkushMolecules(rootMolecules);
        if (rootMolecules.size() < 2) {
            moleculeSelector.setVisible(false);
        } else {
            moleculeSelector.setVisible(true);
        }
    }

    /**
     * Sets the default message in the definitions and in the preview.
     */
    private void setNoFileImportedMessage() {
        getDefinitionsPane().resetContent(new JLabel("Please open an R-group molecule", JLabel.CENTER));
        getEnumeratorPane().reset(new JLabel("Please open an R-group molecule", JLabel.CENTER));
    }

    /**
     * Checks, if nesting paths are visible.
     * 
     * @return True, if paths are visible, otherwise false.
     */
    public boolean isNestingViewVisible() {
        return showPath;
    }

    /**
     * Sets, whether to display molecule evolution or not.
     * 
     * @param set
     *            True, if paths should be visible, otherwise false.
     */
    public void setNestingViewVisible(final boolean set) {
        final boolean oldValue = isNestingViewVisible();
        showPath = set;
        getEvolutionView().setVisible(set);
        // A component has one parent. Showing moves the split pane back into mainSplit; hiding
        // adds it directly to this panel, which takes it out of mainSplit.
        if (set == true) {
            if (oldValue != true) {
                // Re-parent only when the view was hidden before, so repeated calls do not remove
                // and re-add the panes.
                remove(getSplitPane());
                getMainSplit().setTopComponent(getSplitPane());
                add(getMainSplit());
            }
            getMainSplit().setDividerLocation((int) (getHeight() * 0.75));
            repaint();
            validate();
        } else {
            remove(getMainSplit());
            // Added with no constraint, BorderLayout puts it in the center.
            add(getSplitPane());
            repaint();
            validate();
        }

        getMainSplit().validate();
        // Swing sends no event when old and new values are equal.
        firePropertyChange("markush_viewer_pathsVisible", oldValue, set);

    }

    /**
     * Toggles whether the molecules in the tree nodes are shown; the argument is not used.
     * 
     * @param newVal
     *            not used.
     */
    public void setNodeMoleculeVisible(boolean newVal) {
        boolean oldVal = getMoleculeTree().isDisplayMolecules();
        getMoleculeTree().setDisplayMolecules(!oldVal);
        firePropertyChange("moleculeVisible", oldVal, !oldVal);
    }

    /**
     * Returns whether the molecules in the tree nodes should be shown or not.
     * 
     * @return true, if the molecules should be shown, otherwise false.
     */
    public boolean isNodeMoleculeVisible() {
        return getMoleculeTree().isDisplayMolecules();
    }

    /**
     * Sets whether the scaffolds pane is always shown above the R group definitions.
     * 
     * @param newValue
     *            if true, then the scaffolds pane is shown during analyzing R groups definitions.
     */
    public void setAlwaysShowScaffold(final boolean newValue) {
        // The panes change only on a real change; the field below is still updated afterwards.
        if (alwaysShowScaffold != newValue) {
            setScaffoldView(newValue);
        }
        final boolean oldValue = isAlwaysShowScaffold();
        alwaysShowScaffold = newValue;
        firePropertyChange("always_show_scaffold", oldValue, newValue);
        // refresh defPane when nothing is selected in the tree
        if (newValue != oldValue && rootMolecules != null && !rootMolecules.isEmpty()) {
            // The label is switched only when roots are loaded and the tree has no selection.
            if (getMoleculeTree().getSelectionCount() == 0) {
                getDefinitionsPane().switchLabelWithContent(newValue, "Please select one or more appropriate nodes from the tree.");
            }
        }
    }

    /**
     * Uses the fields directly, so the scaffold splitter and panes must already have been built.
     */
    private void setScaffoldView(final boolean alwaysShowScaffold) {
        if (alwaysShowScaffold) {
            scaffoldSplitter.setLeftComponent(scaffoldsPane);
            scaffoldSplitter.setDividerLocation(250);
        } else {
            // The divider moves to 0 before the scaffold pane is removed, so the definitions pane
            // fills the splitter. Showing the pane again restores the divider to 250.
            scaffoldSplitter.setDividerLocation(0);
            scaffoldSplitter.remove(scaffoldsPane);
        }
    }

    /**
     * Checks, if the scaffolds pane is always shown above the R group definitions.
     * 
     * @return if true, then the scaffolds pane is shown during analyzing R groups definitions.
     */
    public boolean isAlwaysShowScaffold() {
        return alwaysShowScaffold;
    }

    /**
     * Sets whether fragments should be resized to its minimal size or left its default size.
     * 
     * @param newValue
     *            true if the fragments should be resized to its minimal size otherwise if false then left its default size.
     */
    public void setAutosizeFragments(boolean newValue) {
        final boolean oldValue = isAutosizeFragments();
        autosizeFragments = newValue;
        firePropertyChange("auto_size_fragments", oldValue, newValue);
        // refresh defPane
        if (newValue != oldValue && getDefinitionsPane().getRViews() != null && !getDefinitionsPane().getRViews().isEmpty()) {
            // Width 0 and unlimited maximum width let each fragment panel stretch sideways. Its
            // height is either the preferred (minimal) or the default height.
            for (final RGroupFragmentView fragView : getDefinitionsPane().getRViews()) {
                fragView.getPanel().setPreferredSize(new Dimension(0, newValue ? fragView.getPreferredHeight() : fragView.getDefaultHeight()));
                fragView.getPanel().invalidate();
                fragView.getPanel().setMaximumSize(new Dimension(Integer.MAX_VALUE, newValue ? fragView.getPreferredHeight() : fragView.getDefaultHeight()));
                fragView.getPanel().invalidate();
            }
            getDefinitionsPane().getMainPanel().validate();
            getDefinitionsPane().getMainPanel().repaint();
        }
    }

    /**
     * Checks, if the fragments should be resized to its minimal size or left its default size.
     * 
     * @return true if the fragments should be resized to its minimal size otherwise if false then left its default size.
     */
    public boolean isAutosizeFragments() {
        return autosizeFragments;
    }

    /**
     * Collapses the all nodes in the tree.
     */
    public void collapseTree() {
        getMoleculeTree().collapseAllNodes();
    }

    /**
     * Expands the tree completely.
     */
    public void expandTree() {
        getMoleculeTree().expandAllNodes();
    }

    /**
     * Checks whether the atom properties for fullview is visible or not.
     * 
     * @return <b>true</b> if the atom properties is visible otherwise <b>false</b>.
     */
    public boolean isAtomPropertiesVisible() {
        return common.isAtomPropertiesVisible();
    }

    /**
     * Checks whether the lone pairs for fullview is visible or not.
     * 
     * @return <b>true</b> if the lone pairs is visible otherwise <b>false</b>.
     */
    public boolean isLonePairsVisible() {
        return common.areLonePairsVisible();
    }

    /**
     * Checks whether the valance error for fullview is visible or not.
     * 
     * @return <b>true</b> if the valance error is visible otherwise <b>false</b>.
     */
    public boolean isValanceErrorVisible() {
        return common.isValenceErrorVisible();
    }

    /**
     * Toggles atom properties visibility.
     */
    public void toggleAtomPropertiesVisible() {
        common.setAtomPropertiesVisible(!isAtomPropertiesVisible());
        refreshDisplaySettings();
        // The setting has already flipped, so the old value is the negation of the current one.
        // The other toggles follow the same pattern.
        firePropertyChange("atom_properties_visible", !isAtomPropertiesVisible(), isAtomPropertiesVisible());
    }

    /**
     * Toggles lone pairs visibility.
     */
    public void toggleLonePairsVisible() {

        common.setLonePairsAutoCalc(!isLonePairsVisible());
        common.setLonePairsVisible(!isLonePairsVisible());
        refreshDisplaySettings();
        firePropertyChange("lone_pairs_visible", !isLonePairsVisible(), isLonePairsVisible());
    }

    /**
     * Toggles valence error visibility.
     */
    public void toggleValanceErrorVisible() {
        common.setErrorVisible(!isValanceErrorVisible());
        common.setValenceErrorVisible(!isValanceErrorVisible());
        refreshDisplaySettings();
        firePropertyChange("valance_error_visible", !isValanceErrorVisible(), isValanceErrorVisible());
    }

    public void toggleEZLabelsVisible() {
        common.setEzVisible(!isEZLabelsVisible());
        refreshDisplaySettings();
        firePropertyChange("ez_labels_visible", !isEZLabelsVisible(), isEZLabelsVisible());
    }

    public boolean isEZLabelsVisible() {
        return common.isEzVisible();
    }

    public void toggleRSLabelsVisible() {
        // chirality support: 0 switches the labels off, 2 shows them
        common.setChiralitySupport(isRSLabelsVisible() ? 0 : 2);
        refreshDisplaySettings();
        firePropertyChange("rs_labels_visible", !isRSLabelsVisible(), isRSLabelsVisible());
    }

    /**
     * Only the value 2 counts as visible. Any other value reads as hidden, and toggling then sets
     * it to 2.
     */
    public boolean isRSLabelsVisible() {
        return common.getChiralitySupport() == 2;
    }

    /**
     * Refreshes main molecular view in full view Panel.
     */
    private void refreshDisplaySettings() {
        getFullView().setMolPainterCommon();
        invalidate();
        repaint();
    }

    /**
     * Sets implicit hydrogens visibility.
     * 
     * @param type
     *            the type to be set
     */
    public void setImpliciHVisible(PropertyInterface.ImplicitHVisibilityType type) {
        String old = common.getImplicitH();
        switch (type) {
        case OFF:
            common.setImplicitH("off");
            break;
        case HETERO:
            common.setImplicitH("hetero");
            break;
        case ON:
            common.setImplicitH("all");
            break;
        // Any other visibility type falls back to "heteroterm", the value the constructor sets.
        default:
            common.setImplicitH("heteroterm");
            break;
        }
        refreshDisplaySettings();
        firePropertyChange("implicit_H_visibility", old, common.getImplicitH());

    }

    /**
     * Check if the specified implicit hydrogens visibility type is equals with the current implicit hydrogens visibility.
     * 
     * @param type
     *            the type to be tested
     * @return true if the specified implicit hydrogens visibility type is equals with the current implicit hydrogens visibilityotherwise false
     */
    public boolean isImplicitHVisibilityEquals(PropertyInterface.ImplicitHVisibilityType type) {
        boolean equals = false;
        // Mirrors the value mapping in setImpliciHVisible.
        switch (type) {
        case OFF:
            equals = common.getImplicitH() == "off";
            break;
        case HETERO:
            equals = common.getImplicitH() == "hetero";
            break;
        case ON:
            equals = common.getImplicitH() == "all";
            break;
        default:
            equals = common.getImplicitH() == "heteroterm";
            break;
        }

        return equals;
    }

    /**
     * Returns the root molecules.
     * 
     * @return the root molecules. If there is no molecule then returns an empty list
     */
    public List<RgMolecule> getRootMolecules() {
        // This is the internal list. setMolecules clears and refills it.
        return rootMolecules;
    }
    
}
