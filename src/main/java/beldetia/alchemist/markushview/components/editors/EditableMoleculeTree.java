/*
 * Makes a molecule tree editable. A right-click selects a node and opens the shared editor frame
 * with its molecule. On Save, the new molecule is written into the node and into the data
 * provider's Markush molecule, as the root for the scaffold node or as fragments of its R-group.
 * Nodes that depend on it are then refreshed, the current selection is re-fired and edit listeners
 * are notified. The tree also listens to a fragment model: on an R-group or scaffold change it
 * reloads the matching node from the data provider and runs the same update path. Scaffold nodes
 * carry the NOT_AN_RGROUP id.
 */
package beldetia.alchemist.markushview.components.editors;

import beldetia.alchemist.markushview.PropertyInterface;
import beldetia.calculations.clean.Cleaner;
import beldetia.struc.IllegalRgroupDefinitionException;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class EditableMoleculeTree extends MoleculeTree implements MouseListener, PropertyInterface, FragmentModelListener {

    /**
     * The frame is a shared singleton, so its Save button runs whichever save action was set last.
     */
    private EditorFrame editor = EditorFrame.getInstance();
    
    /**
     * Created lazily by getEditListeners, so it stays null until first used.
     */
    private List<ChangeListener> editListeners;

    public EditableMoleculeTree(MoleculeTreeDataProvider dataProvider) {
        super(dataProvider);
        addMouseListener(this);
    }

    
    //
    // Edit
    //

    private void editSelectedNode() {
        // The lead selection decides the node; with nothing selected, no editor opens.
        final MoleculeTreeNode editedNode = getLastSelectedNode();
        if (editedNode != null) {
            editor.setMol(editedNode.getMolecule());
            // The action keeps editedNode, so Save applies to the node chosen when editing began,
            // even if the selection has changed since.
            editor.setSaveAction(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Molecule newMolecule = editor.getMol();
                                        
                    // The Markush molecule is updated first, so the refresh of dependent nodes
                    // reads the new state.
                    updateNode(newMolecule, editedNode);
                    updateDepedentNodes(editedNode);
                    editor.setVisible(false);

                    // Re-notify selection listeners about the current selection
                    TreeSelectionModel selectionModel = getSelectionModel();
                    TreePath path = selectionModel.getSelectionPath();
                    TreePath leadSelectionPath = selectionModel.getLeadSelectionPath();
                    // Firing the unchanged selection path again makes selection listeners re-read
                    // the node's new molecule.
                    fireValueChanged(new TreeSelectionEvent(EditableMoleculeTree.this,
                            path, true, leadSelectionPath, leadSelectionPath));                    

                    // Inside the anonymous listener, this is the save ActionListener, so edit
                    // listeners receive it as the event source.
                    fireEditEvent(new EditEvent(this));
                }
            });

            editor.setVisible(true);
        }
    }
    
    /**
     * Returns false only when removing the old R-groups throws; the node's molecule has already
     * been replaced by then.
     */
    private boolean updateNode(Molecule newMolecule, MoleculeTreeNode editedNode) {
        // Updating the tree node
        editedNode.setMolecule(newMolecule);        

        // Scaffold is the node that has the NOT_AN_RGROUP Id
        int groupId = editedNode.getRGroupId();
        RgMolecule markushMolecule = dataProvider.getMarkushMolecule();
        // R-group branch: the group's old definitions are removed, and then each fragment of the
        // new molecule is added under the same id.
        if (groupId != NOT_AN_RGROUP) {

            // Eliminating the molecule's old Rgroups
            try {
                for (int i = 0; i < markushMolecule.getRgroupCount(); i++) {
                    int rgroupId = markushMolecule.getRgroupId(i);
                    if (rgroupId == groupId) {
                        markushMolecule.removeRgroup(i);
                    }
                }                
            } catch (IllegalRgroupDefinitionException e) {
                e.printStackTrace();
                return false;
            }

            // Adding the RGroup molecules to the Markush molecule
            Molecule[] fragments = editedNode.getMolecule().cloneMolecule().convertToFrags();
            for (Molecule fragment : fragments) {
                markushMolecule.addRgroup(groupId, fragment);
            }
        } else {
            // Updating a scaffold
            markushMolecule.setRoot(newMolecule);
            // Updating the scaffold node's molecule
            editedNode.setMolecule(markushMolecule.getRoot().cloneMolecule());
        }

        // Cleaning runs on the whole Markush molecule after either branch.
        Cleaner.clean(markushMolecule, 2);
        
        return true;
    }
    
    /**
     * After a scaffold edit the whole tree is rebuilt from the root. After an R-group edit, every
     * node with that group id, the edited one included, gets the same molecule object and is
     * rebuilt.
     */
    private void updateDepedentNodes(MoleculeTreeNode editedNode) {        
        Cleaner.clean(editedNode.getMolecule(), 2);
        
        Molecule molecule           = editedNode.getMolecule();        
        Integer  editedRGroupId     = editedNode.getRGroupId();
        MoleculeTreeNode root = (MoleculeTreeNode) treeModel.getRoot();

        if (editedNode.getRGroupId().equals(NOT_AN_RGROUP)) {            
            TreePath rootPath = new TreePath(root.getPath());
            // Collapsing before the rebuild and expanding after it makes the view reopen the root
            // with its new children.
            collapsePath(rootPath);            
            // TODO needs to modify the depthfirst enumeration instead of using this
            root.updateNode();            
            expandPath(rootPath);
        } else {
            // The depth-first walk covers the whole tree, so matches at any depth are updated.
            Enumeration<MoleculeTreeNode> enumeration = root.depthFirstEnumeration();
            while (enumeration.hasMoreElements()) {
                MoleculeTreeNode nextElement = enumeration.nextElement();
                // TODO scaffold node
                //   i. get the inflated
                // ii. check for change
                // iii. reset if changed
                if (nextElement.getRGroupId().equals(editedRGroupId)) {
                           
                    TreePath path = new TreePath(nextElement.getPath());                    
                    collapsePath(path);
                    nextElement.setMolecule(molecule);
                    nextElement.updateNode();
                    //TODO generate events espec. in case of depth modification
                    ((DefaultTreeModel) treeModel).nodeStructureChanged(nextElement);                    
                }
            }
        }
    }
    
    
    //
    // Getter methods for the currently selected node and molecule
    //    
    
    public MoleculeTreeNode getLastSelectedNode() {
        // The cast assumes every node in the tree is a MoleculeTreeNode.
        TreePath leadSelectionPath = getSelectionModel().getLeadSelectionPath();
        if (leadSelectionPath != null) {
            return (MoleculeTreeNode) leadSelectionPath.getLastPathComponent();            
        }
        return null;
    }

    
    //
    // MouseListener implementation - for edit
    //
    
    @Override
    public void mouseClicked(MouseEvent e) {        
        // Only right-clicks on a node count; the node under the pointer is selected first, so
        // editSelectedNode edits it and not the old selection.
        if (SwingUtilities.isRightMouseButton(e)) {
            TreePath path = getPathForLocation(e.getX(), e.getY());
            if (path != null) {
                setSelectionPath(path);
                // Hiding the frame first closes any edit still open before the frame is reloaded
                // and shown again.
                editor.setVisible(false);
                editSelectedNode();
            }
        }
    }   

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
    
    @Override
    public void mousePressed(MouseEvent e) {        
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }
    
    
    //
    // FragmentModelListener implementation - for auto update
    //
    
    @Override
    public void modelChanged(FragmentModelEvent e) {
        // Event type 1: content edited
        if (e.getType() == FragmentModelEvent.R_GROUP_CHANGED) {

            // Only R_GROUP_CHANGED events reach this point; other event types leave the tree
            // unchanged.
            int rGroupId = e.getRGroupId();
            if (NOT_AN_RGROUP.equals(rGroupId)) {
                // Editing happened on Scaffold
                MoleculeTreeNode root = (MoleculeTreeNode) treeModel.getRoot();                
                // The root's data is reloaded from the provider and then pushed through the same
                // update path that a Save uses.
                dataProvider.updateMolInfo(root);
                updateNode(root.getMolecule(), root);
                updateDepedentNodes(root);
                repaint();
            } else {
                // The group's first node stands for it, selected or not (with the scaffold
                // selected every group's list shows); updateDepedentNodes renews its other nodes.
                Enumeration<MoleculeTreeNode> nodes = ((MoleculeTreeNode) treeModel.getRoot()).depthFirstEnumeration();
                while (nodes.hasMoreElements()) {
                    MoleculeTreeNode node = nodes.nextElement();
                    if (node.getRGroupId().equals(rGroupId)) {
                        dataProvider.updateMolInfo(node);
                        updateNode(node.getMolecule(), node);
                        updateDepedentNodes(node);
                        break;
                    }
                }
            }
            // Re-notifies the selection listeners, as the tree's own edit does, so the views
            // re-read the edited molecule.
            TreePath lead = getSelectionModel().getLeadSelectionPath();
            fireValueChanged(new TreeSelectionEvent(this, getSelectionPath(), true, lead, lead));
        }
    }       

    

    /**
     * Lazy creation means add, remove and fire never meet a null list; the live list is returned.
     */
    public List<ChangeListener> getEditListeners() {
        if (editListeners == null) {
            editListeners = new ArrayList<ChangeListener>();
        }
        return editListeners;
    }
    
    public void removeEditListener(ChangeListener editListener) {
        getEditListeners().remove(editListener);
    }
    
    public void addEditListener(ChangeListener editListener) {
        getEditListeners().add(editListener);
    }
    
    
    /**
     * A listener must not add or remove edit listeners while being notified, since the for-each
     * over the ArrayList would then throw ConcurrentModificationException.
     */
    protected void fireEditEvent(ChangeEvent event) {
        for (ChangeListener listener : getEditListeners()) {
            listener.stateChanged(event);
        }
    }

    

}
