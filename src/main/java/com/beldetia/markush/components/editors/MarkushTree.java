/*
 * A Swing tree that shows a Markush structure, with the scaffold as the visible root and R-group
 * nodes below it. Children are built lazily from MarkushTreeDataProvider each time a node is about
 * to expand. Events from the GuiFragmentModel rebuild, refresh, recolor or reselect nodes. Tree
 * selection flows the other way: nodes sharing a selected R-group id are tagged, and the selected
 * and unselected ids are pushed into the model's selection model. Keys, mouse and a popup menu
 * expand nodes, open the shared editor frame, clear fragments, or create and remove R-group
 * bridges when the model is editable.
 */
package com.beldetia.markush.components.editors;

import beldetia.marvin.util.CleanUtil;
import beldetia.struc.Molecule;
import beldetia.struc.RgroupBridgeId;

import com.beldetia.icons.Icons;
import com.beldetia.markush.components.MoleculeToolTip;
import com.beldetia.markush.datatransfer.FragmentTransferHandler;
import com.beldetia.markush.model.FragmentModelCheckListener;
import com.beldetia.markush.model.GuiFragmentModel;
import com.beldetia.markush.model.HitColoringController;
import com.beldetia.markush.model.SelectionModel;
import com.beldetia.markush.model.events.BridgeInsertedEvent;
import com.beldetia.markush.model.events.BridgeRemovedEvent;
import com.beldetia.markush.model.events.FragmentChangedEvent;
import com.beldetia.markush.model.events.FragmentModelEvent;
import com.beldetia.markush.model.events.HitColoringChangedEvent;
import com.beldetia.markush.model.events.MarkushChangedEvent;
import com.beldetia.markush.util.RgMoleculeUtils;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Tree component for Markush editors.
 * 
 */
public final class MarkushTree extends JTree implements FragmentModelCheckListener, FragmentEditor {

    /**
     * Row height in pixels when structures are drawn; getNodeSize returns it and
     * setDisplayStructures applies it.
     */
    private static final int NODE_SIZE = 110;
    /**
     * Row height used when structures are hidden.
     */
    private static final int NODE_HEIGHT_WITHOUT_STRUCTURE = 26;
    /**
     * Indents are applied to BasicTreeUI only in structure mode; switching structures off keeps
     * whatever indents were set before.
     */
    private static final int NODE_LEFT_CHILD_INDENT = 36;
    private static final int NODE_RIGHT_CHILD_INDENT = 18;

    /**
     * The same frame opens the scaffold and R-group editors and is hidden whenever the popup menu
     * opens.
     */
    private final EditorFrame editorFrame = EditorFrame.getInstance();

    /**
     * Supplies the root node and the child lists for expanding nodes, and refreshes the molecule
     * info held by nodes.
     */
    protected final MarkushTreeDataProvider dataProvider;
    protected final GuiFragmentModel fragmentModel;
    /**
     * Holds the last value passed to setDisplayStructures; in this class it is only read back by
     * isDisplayStructures.
     */
    protected boolean displayStructures;

    /**
     * Standard constructor.
     * 
     * @param model
     *            Markush model
     */
    public MarkushTree(final GuiFragmentModel model) {
        // Starts with a DefaultTreeModel whose root is null; the real root is installed by the
        // first MarkushChangedEvent.
        super(null, false);
        setCellRenderer(new MarkushTreeCellRenderer());
        setCellEditor(new TreeCellEditorImpl());
        this.fragmentModel = model;
        dataProvider = new MarkushTreeDataProvider(model);

        addTreeSelectionListener(new SelectionListener());
        addTreeWillExpandListener(new ExpandListener());
        // Until this listener receives a MarkushChangedEvent, the tree has no root, which
        // modelValidated checks for.
        model.addFragmentModelListener(this);
        setDisplayStructures(true);
        setExpandsSelectedPaths(true);
        setShowsRootHandles(true);
        setScrollsOnExpand(true);
        // The root stays visible so the scaffold row can be selected. The cast on the next line
        // holds because the constructor creates a DefaultTreeModel. Asking allowsChildren lets
        // nodes show expand handles before ExpandListener has loaded any children.
        setRootVisible(true);
        ((DefaultTreeModel) treeModel).setAsksAllowsChildren(true);

        setToolTipText(""); // register tooltip's manager in order to
        // receive events
        addKeyListener(new KeyAdapterImpl());
        addMouseListener(new MouseAdapterImpl());
        setTransferHandler(new FragmentTransferHandler());
    }

    @Override
    public JToolTip createToolTip() {
        // getMousePosition is null when the pointer is outside the component, so a plain tooltip
        // is returned.
        final Point mousePosition = getMousePosition();
        if (mousePosition == null) {
            return new JToolTip();
        }
        TreePath path = getPathForLocation(mousePosition.x, mousePosition.y);
        if (path != null) {
            // The tooltip shows the molecule of the node under the pointer, which need not be the
            // selected node.
            final Molecule mol = ((MarkushTreeNode) path.getLastPathComponent()).getMolecule();
            return new MoleculeToolTip(mol);
        } else {
            return new JToolTip();

        }
    }

    @Override
    public Point getToolTipLocation(MouseEvent e) {
        return MoleculeToolTip.createToolTipLocation(e);
    }

    @Override
    public void modelChanged(final FragmentModelEvent e) {
        // The whole Markush was replaced: a fresh root is fetched and installed, its children are
        // rebuilt through ExpandListener, and the root is selected.
        if (e instanceof MarkushChangedEvent) {
            final MarkushTreeNode rootNode = dataProvider.getRootNode();
            ((DefaultTreeModel) treeModel).setRoot(rootNode);
            MarkushTreeNode root = (MarkushTreeNode) treeModel.getRoot();
            TreePath rootPath = new TreePath(root.getPath());
            // expandPath fires no will-expand event on a path that is already expanded, so
            // collapsing first forces ExpandListener to reload the children from the provider.
            collapsePath(rootPath);
            root.updateNode();
            expandPath(rootPath);
            // Setting the selection runs SelectionListener, so the model's selection and the
            // highlight follow the root.
            selectionModel.setSelectionPath(rootPath);
        } else if (e instanceof FragmentChangedEvent) {
            int rGroupId = ((FragmentChangedEvent) e).getRGroupId();
            // The scaffold is shown by the root, so the root is refreshed, its subtree rebuilt,
            // and row 0, which is the visible root, selected.
            if (rGroupId == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
                MarkushTreeNode root = (MarkushTreeNode) treeModel.getRoot();
                dataProvider.updateMolInfo(root);
                updateDependentNodes(root);
                setSelectionPath(getPathForRow(0));
                repaint();
                return;
            }
            // For an R-group, only rows currently visible are checked, and every visible node with
            // that id is refreshed, since the same id may appear in several rows.
            for (int i = 0; i < getRowCount(); i++) {
                TreePath path = getPathForRow(i);
                MarkushTreeNode node = (MarkushTreeNode) path.getLastPathComponent();
                if (node.getRGroupId() == rGroupId) {
                    dataProvider.updateMolInfo(node);
                    updateDependentNodes(node);
                }
            }
        } else if (e instanceof BridgeInsertedEvent) {
            // The model assigns an R-group id to the new bridge. Each expanded node whose fresh
            // child list from the provider contains that id is collapsed and re-expanded to load
            // the new child, which is then scrolled into view and selected.
            final BridgeInsertedEvent event = (BridgeInsertedEvent) e;
            final RgroupBridgeId bridgeId = event.getBridgeId();
            final int rGroupId = fragmentModel.getRGroupId(bridgeId);
            final MarkushTreeNode rootNode = (MarkushTreeNode) getModel().getRoot();
            final Enumeration<MarkushTreeNode> enumeration = rootNode.depthFirstEnumeration();
            while (enumeration.hasMoreElements()) {
                final MarkushTreeNode element = enumeration.nextElement();
                final TreePath elementPath = new TreePath(element.getPath());
                if (isExpanded(elementPath)) {
                    final List<MarkushTreeNode> children = dataProvider.getTreeData(element);
                    for (MarkushTreeNode child : children) {
                        if (child.getRGroupId() == rGroupId) {
                            collapsePath(elementPath);
                            expandPath(elementPath);

                            for (int i = 0; i < element.getChildCount(); i++) {
                                final MarkushTreeNode treeChild = (MarkushTreeNode) element.getChildAt(i);
                                if (treeChild.getRGroupId() == rGroupId) {
                                    final TreePath childPath = new TreePath(treeChild.getPath());
                                    scrollPathToVisible(childPath);
                                    setSelectionPath(childPath);
                                }
                            }
                        }
                    }
                }
            }
        } else if (e instanceof BridgeRemovedEvent) {
            // Each node with the removed id makes its parent reload its children if that parent is
            // expanded, so the node drops out of the tree.
            final BridgeRemovedEvent event = (BridgeRemovedEvent) e;
            int rGroupId = event.getRGroupId();
            final MarkushTreeNode rootNode = (MarkushTreeNode) getModel().getRoot();
            final Enumeration<MarkushTreeNode> enumeration = rootNode.depthFirstEnumeration();
            while (enumeration.hasMoreElements()) {
                final MarkushTreeNode element = enumeration.nextElement();
                if (element.getRGroupId() == rGroupId) {
                    final TreePath parentPath = new TreePath(element.getParent().getPath());
                    if (isExpanded(parentPath)) {
                        collapsePath(parentPath);
                        expandPath(parentPath);
                    }
                }
            }
            // The old selection may point at a removed node; clearing it runs SelectionListener's
            // else branch, which clears the model's selection.
            setSelectionPath(null);
        } else if (e instanceof HitColoringChangedEvent) {
            // Only visible rows are recolored and refreshed; nodes under collapsed parents are
            // recreated from the provider when next expanded.
            for (int i = 0; i < getRowCount(); i++) {
                TreePath path = getPathForRow(i);
                MarkushTreeNode node = (MarkushTreeNode) path.getLastPathComponent();
                fragmentModel.getHitColoringController().colorTreeNode(node);
                dataProvider.updateMolInfo(node);
            }
            repaint();
        }
    }

    @Override
    public void modelValidated(GuiFragmentModel fragmentModel) {
        // Validation can arrive before any MarkushChangedEvent has installed a root.
        MarkushTreeNode rootNode = (MarkushTreeNode) getModel().getRoot();
        if (rootNode == null) {
            return;
        }
        // Unlike the hit-coloring event, this colors every node loaded in the tree, including
        // those under collapsed parents, and does not refresh molecule info. The controller comes
        // from the parameter, which shadows the field.
        Enumeration<MarkushTreeNode> enumeration = rootNode.depthFirstEnumeration();
        final HitColoringController coloringController = fragmentModel.getHitColoringController();
        while (enumeration.hasMoreElements()) {
            MarkushTreeNode node = enumeration.nextElement();
            coloringController.colorTreeNode(node);
        }
        repaint();
    }

    /**
     * Opens the scaffold editor for the scaffold id and the R-group editor for any other id; with
     * no lead selection nothing happens.
     */
    private void editSelectedNode() {
        final MarkushTreeNode editedNode = getLastSelectedNode();
        if (editedNode != null) {
            final int rGroupId = editedNode.getRGroupId();
            if (rGroupId == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
                editorFrame.editScaffold(this.fragmentModel);
            } else {
                editorFrame.editRGroup(this.fragmentModel, rGroupId);
            }
        }
    }

    /**
     * The lead path is the one most recently added to the selection; null when nothing is
     * selected.
     */
    MarkushTreeNode getLastSelectedNode() {
        TreePath leadSelectionPath = getSelectionModel().getLeadSelectionPath();
        if (leadSelectionPath != null) {
            return (MarkushTreeNode) leadSelectionPath.getLastPathComponent();
        }
        return null;
    }

    /**
     * Every loaded node is untagged, then every node whose id matches any selected node's id is
     * tagged with the selected border color. For example, selecting one R1 node tags every R1
     * node, under any parent.
     */
    private void updateRGroupHighlight() {
        TreePath[] selectionPaths = selectionModel.getSelectionPaths();
        Set<Integer> selectedRGroups = new HashSet<Integer>();
        if (selectionPaths != null) {
            for (TreePath selectionPath : selectionPaths) {
                MarkushTreeNode selectedNode = (MarkushTreeNode) selectionPath.getLastPathComponent();
                selectedRGroups.add(selectedNode.getRGroupId());
            }
        }

        MarkushTreeNode root = (MarkushTreeNode) treeModel.getRoot();
        Enumeration<MarkushTreeNode> enumeration = root.breadthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            MarkushTreeNode nextElement = enumeration.nextElement();
            nextElement.setTagged(false);
            if (selectedRGroups.contains(nextElement.getRGroupId())) {
                nextElement.setTaggedBorderColor(MarkushTreeNode.SELECTED_BORDER_COLOR);
                nextElement.setTagged(true);
            }
        }
        repaint();
    }

    /**
     * After the molecule's components are arranged, a scaffold edit rebuilds the whole tree from
     * the root; an R-group edit updates every node with that id and discards its loaded subtree.
     */
    private void updateDependentNodes(MarkushTreeNode editedNode) {
        final Molecule molecule = editedNode.getMolecule();
        final int editedRGroupId = editedNode.getRGroupId();
        final MarkushTreeNode root = (MarkushTreeNode) treeModel.getRoot();

        CleanUtil.arrangeComponents(molecule, true, true);
        if (editedNode.getRGroupId() == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
            final TreePath rootPath = new TreePath(root.getPath());
            collapsePath(rootPath);
            root.updateNode();
            expandPath(rootPath);
        } else {
            final Enumeration<MarkushTreeNode> enumeration = root.depthFirstEnumeration();
            while (enumeration.hasMoreElements()) {
                final MarkushTreeNode nextElement = enumeration.nextElement();
                if (nextElement.getRGroupId() == editedRGroupId) {
                    final TreePath path = new TreePath(nextElement.getPath());
                    // The node is collapsed before its molecule changes; nodeStructureChanged
                    // tells the model its subtree changed, and ExpandListener rebuilds the
                    // children on the next expansion.
                    collapsePath(path);
                    // Each matching node receives the same Molecule instance taken from the edited
                    // node.
                    nextElement.setMolecule(molecule);
                    nextElement.updateNode();
                    ((DefaultTreeModel) treeModel).nodeStructureChanged(nextElement);
                }
            }
        }
    }

    /**
     * Expands all nodes in the tree
     */
    public void expandAllNodes() {
        // getRowCount grows as rows expand, so the loop also reaches newly shown child rows. For
        // example, if row 0 expands to show rows 1 and 2, the loop goes on to expand them too.
        for (int i = 0; i < getRowCount(); i++) {
            expandRow(i);
        }
    }

    /**
     * Collapses all nodes in the tree
     */
    public void collapseAllNodes() {
        // Collapsing row i removes only rows below it, which were already visited, so walking
        // upward keeps the remaining indices valid.
        for (int i = getRowCount() - 1; i >= 0; i--) {
            collapseRow(i);
        }
    }

    private class SelectionListener implements TreeSelectionListener {

        @Override
        public void valueChanged(final TreeSelectionEvent e) {
            updateRGroupHighlight();
            SelectionModel selectionModel = fragmentModel.getSelectionModel();
            TreePath[] selectionPaths = getSelectionPaths();
            if (selectionPaths != null) {
                Set<Integer> selectedRGroups = new HashSet<Integer>();
                // Every R-group id plus the scaffold id starts out as unselected.
                Set<Integer> unselectedRGroups = new HashSet<>(fragmentModel.getRGroupIdSet());
                unselectedRGroups.add(Integer.valueOf(RgMoleculeUtils.SCAFFOLD_RGROUP_ID));
                for (TreePath selectionPath : selectionPaths) {
                    MarkushTreeNode selectedNode = (MarkushTreeNode) selectionPath.getLastPathComponent();
                    unselectedRGroups.remove(selectedNode.getRGroupId());
                    int[] selection = selectionModel.getSelection(selectedNode.getRGroupId());
                    if (selection.length == 0) {
                        selectedRGroups.add(selectedNode.getRGroupId());
                    }
                }
                selectionModel.setSelection(selectedRGroups, unselectedRGroups);
            } else {
                selectionModel.clearSelection();
            }
        }
    }

    private class ExpandListener implements TreeWillExpandListener {

        @Override
        public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
            // Children are discarded and regenerated from the provider on every expansion, so an
            // expand always shows current data. New nodes are then tagged by the highlight update.
            final MarkushTreeNode expandingNode = (MarkushTreeNode) event.getPath().getLastPathComponent();
            expandingNode.removeAllChildren();
            final List<MarkushTreeNode> treeData = dataProvider.getTreeData(expandingNode);
            for (final MarkushTreeNode newNode : treeData) {
                expandingNode.add(newNode);
                // Each new node is updated only after it is attached to its parent.
                newNode.updateNode();
            }
            ((DefaultTreeModel) treeModel).nodeStructureChanged(expandingNode);
            updateRGroupHighlight();
        }

        @Override
        public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        }

    }

    private class KeyAdapterImpl extends KeyAdapter {

        @Override
        public void keyReleased(final KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                final TreePath leadSelectionPath = getLeadSelectionPath();
                if (leadSelectionPath != null) {
                    if (isExpanded(leadSelectionPath)) {
                        collapsePath(leadSelectionPath);
                    } else {
                        expandPath(leadSelectionPath);
                    }
                }
            } else if ((e.getKeyCode() == KeyEvent.VK_ENTER) && isEditable()) {
                editSelectedNode();
            }
        }

    }

    private class MouseAdapterImpl extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            // Platforms report the popup trigger on press or on release, so both events are
            // checked.
            doPopUp(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            doPopUp(e);
        }

        private void doPopUp(final MouseEvent e) {
            final TreePath path = getPathForLocation(e.getX(), e.getY());
            // The menu opens only when the model is editable and the click is on a node.
            if (isEditable() && e.isPopupTrigger() && (path != null)) {
                editorFrame.setVisible(false);
                final RGroupPopUp rGroupPopUp = new RGroupPopUp(e);
                rGroupPopUp.show(MarkushTree.this, e.getX(), e.getY());
            }
        }
    }

    private class RGroupPopUp extends JPopupMenu {

        /**
         * The node under the pointer when the menu opened; narrowSelection reduces the selection
         * to this path.
         */
        final TreePath path;
        final JMenuItem selectPath = new JMenuItem("Select parent R-groups");
        final JMenuItem editRGroup = new JMenuItem("Edit R-group...", Icons.getIcon("marvin/sketch_mode16.png"));
        final JMenuItem clearRGroup = new JMenuItem("Clear R-group", Icons.getIcon("common/delete16.png"));
        final JMenuItem createBridge = new JMenuItem("Create R-group Bridge");
        final JMenuItem removeBridge = new JMenuItem("Remove R-group Bridge");

        RGroupPopUp(final MouseEvent mouseEvent) {
            add(editRGroup);
            add(clearRGroup);
            add(createBridge);
            add(removeBridge);
            addSeparator();
            add(selectPath);

            // hide the editor frame while the menu is open
            editorFrame.setVisible(false);

            path = getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
            TreePath[] selectionPaths = getSelectionPaths();
            // Bridging is offered only for exactly two selected nodes with the same parent where
            // neither is already a bridge.
            createBridge.setEnabled(false);
            if (selectionPaths != null && selectionPaths.length == 2) {
                // possible to bridge only a pair:
                final MarkushTreeNode node1 = (MarkushTreeNode) selectionPaths[0].getLastPathComponent();
                final MarkushTreeNode node2 = (MarkushTreeNode) selectionPaths[1].getLastPathComponent();
                boolean bridgeable = node1.getParent() == node2.getParent();
                bridgeable &= !fragmentModel.isBridge(node1.getRGroupId());
                bridgeable &= !fragmentModel.isBridge(node2.getRGroupId());
                createBridge.setEnabled(bridgeable);
                createBridge.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        final RgroupBridgeId bridgeId = new RgroupBridgeId(node1.getRGroupId(), node2.getRGroupId());
                        // Creating is skipped if an equal bridge id already exists in the model.
                        if (!fragmentModel.getBridgeIds().contains(bridgeId)) {
                            fragmentModel.createBridge(bridgeId);
                        }
                    }
                });
            }
            // Without a possible bridge, the selection is reduced to the clicked node, so the lead
            // node checked below is the one right-clicked. For example, with three nodes selected,
            // right-clicking a fourth leaves only the fourth selected.
            if (!createBridge.isEnabled()) {
                narrowSelection();
            }
            // The remove item stays only when the lead node is a bridge; its action removes the
            // clicked node's R-group.
            if (fragmentModel.isBridge(getLastSelectedNode().getRGroupId())) {
                removeBridge.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        final MarkushTreeNode node = narrowSelection();
                        fragmentModel.removeRGroup(node.getRGroupId());
                    }
                });
            } else {
                remove(removeBridge);
            }
            // The scaffold is the root and has no parent R-groups, so parent selection is
            // disabled.
            if (getLastSelectedNode().getRGroupId() == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
                editRGroup.setText("Edit scaffold...");
                clearRGroup.setText("Clear scaffold");
                selectPath.setEnabled(false);
            }
            clearRGroup.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    final MarkushTreeNode editedNode = narrowSelection();
                    if (editedNode != null) {
                        final int rGroupId = editedNode.getRGroupId();
                        if (rGroupId == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
                            // Clearing the scaffold replaces it with an empty molecule; clearing
                            // an R-group removes its fragments.
                            fragmentModel.setScaffold(new Molecule());
                        } else {
                            fragmentModel.removeFragments(rGroupId);
                        }
                    }
                }
            });

            editRGroup.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    narrowSelection();
                    editSelectedNode();
                }
            });

            selectPath.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Each ancestor below the root is added to the selection; the root is skipped,
                    // so the scaffold is not selected.
                    final MarkushTreeNode node = narrowSelection();
                    MarkushTreeNode parent = node.getParent();
                    while (parent != null) {
                        if (!parent.isRoot()) {
                            TreePath parentPath = new TreePath(parent.getPath());
                            addSelectionPath(parentPath);
                        }
                        parent = parent.getParent();
                    }
                    fragmentModel.getSelectionModel().updateSelection(node);
                    TreePath nodePath = new TreePath(node.getPath());
                    removeSelectionPath(nodePath); // to guarantee it is
                    // added
                    // (possible that was already
                    // selected and still is)
                    addSelectionPath(nodePath);
                }
            });
        }

        private MarkushTreeNode narrowSelection() {
            // Replaces the whole selection with the clicked path, which runs SelectionListener.
            setSelectionPath(path); // select only one node
            return getLastSelectedNode();
        }
    }

    @Override
    public GuiFragmentModel getFragmentModel() {
        return fragmentModel;
    }

    int getNodeSize() {
        return NODE_SIZE;
    }

    public void setDisplayStructures(boolean displayStructures) {
        this.displayStructures = displayStructures;
        if (displayStructures) {
            // In structure mode, rows take the full node size and the indents leave room for the
            // drawings; the casts need a BasicTreeUI.
            setRowHeight(getNodeSize());
            ((BasicTreeUI) getUI()).setLeftChildIndent(NODE_LEFT_CHILD_INDENT);
            ((BasicTreeUI) getUI()).setRightChildIndent(NODE_RIGHT_CHILD_INDENT);
        } else {
            setRowHeight(NODE_HEIGHT_WITHOUT_STRUCTURE);
        }
    }

    public boolean isDisplayStructures() {
        return displayStructures;
    }

    @Override
    public int getTargetRGroupId() {
        // Reads the first selected path.
        TreePath selectionPath = getSelectionPath();
        MarkushTreeNode node = ((MarkushTreeNode) selectionPath.getLastPathComponent());
        return node.getRGroupId();
    }

    @Override
    public boolean isEditable() {
        // A null model counts as editable.
        if (fragmentModel == null) {
            return true;
        }
        return fragmentModel.isEditable();
    }

    @Override
    public String getContextKey() {
        return fragmentModel.getContextKey();
    }
}
