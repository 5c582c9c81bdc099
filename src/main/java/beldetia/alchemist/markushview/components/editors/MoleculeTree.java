/*
 * Shows a Markush molecule as a tree of R-group fragments that is built lazily: a node's children
 * come from the data provider only when that node is about to expand. Selecting nodes tags every
 * node that shares a selected R-group id. Tagging is recomputed on both selection and expansion,
 * so newly added children are covered too. When the provider fires a change, the tree installs a
 * fresh root, re-expands it and selects it. As a fragment selector it builds a reduced copy of the
 * Markush molecule that keeps the selected R-groups and the fragments that lead to them.
 */
package beldetia.alchemist.markushview.components.editors;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class MoleculeTree extends JTree implements TreeSelectionListener,TreeWillExpandListener, FragmentSelector,ChangeListener {
	private static final long serialVersionUID = -6081110980305939949L;
	protected int nodeSize = 110;
	protected final MoleculeTreeDataProvider dataProvider;
	protected boolean displayMolecules = true;	
	
	public MoleculeTree(MoleculeTreeDataProvider dataProvider){
		// The model's asks-allows-children flag is switched on a few lines below, so expand
		// handles follow each node's allowsChildren instead of its current child count. This
		// matters because children exist only after expansion.
		super(dataProvider.getRootNode(),false);
		addTreeSelectionListener(this);
		addTreeWillExpandListener(this);
		// Registers for the provider's change events; stateChanged ignores events from any other
		// source.
		dataProvider.addListener(this);
		this.dataProvider = dataProvider;
		setExpandsSelectedPaths(true);
		setShowsRootHandles(true);
		setScrollsOnExpand(true);
		setRootVisible(true);
		setCellRenderer(new MoleculeTreeCellRenderer());
		// setNodeSize casts the installed UI to BasicTreeUI, so the look and feel must supply a
		// BasicTreeUI subclass.
		setNodeSize(nodeSize);
		((DefaultTreeModel) treeModel).setAsksAllowsChildren(true);
		// A JTree shows renderer tooltips only once it is registered with the shared
		// ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(this);		
	}
		
	/**
	 * Keep track what is selected. Used for highlighting functionality 
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		updateRGroupHighlight();
	}

	@Override
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
		MoleculeTreeNode expandingNode = (MoleculeTreeNode) event.getPath().getLastPathComponent();
		// Children are rebuilt on every expansion, so they reflect the provider's current
		// molecule.
		expandingNode.removeAllChildren();
		List<MoleculeTreeNode> treeData = dataProvider.getTreeData(expandingNode);
		for (MoleculeTreeNode newNode : treeData) {
			expandingNode.add(newNode);
			// updateNode runs after add because isRecursive walks the parent chain, and a node
			// that is not yet attached has no parent to compare with.
			newNode.updateNode();
		}
		((DefaultTreeModel) treeModel).nodeStructureChanged(expandingNode);
		// Newly added children may carry a selected R-group id, so tagging is redone.
		updateRGroupHighlight();
	}
	@Override
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {

	}
	/**
	 * Gathers the R-group id of each selected path's last node, then walks the whole tree
	 * breadth-first and tags each node with one of those ids. For example, selecting one R1 node
	 * also tags every R1 node in other branches.
	 */
	private void updateRGroupHighlight() {
		TreePath[] selectionPaths = selectionModel.getSelectionPaths();
		Set<Integer> selectedRGroups = new HashSet<>();
		if (selectionPaths != null){
			for (int i = 0; i < selectionPaths.length; i++) {
				MoleculeTreeNode selectedNode = (MoleculeTreeNode) selectionPaths[i].getLastPathComponent();
				
				selectedRGroups.add(selectedNode.getRGroupId());
			}
		}
		
		MoleculeTreeNode root = (MoleculeTreeNode)treeModel.getRoot();
		Enumeration<MoleculeTreeNode> enumeration = root.breadthFirstEnumeration();
		while (enumeration.hasMoreElements()) {
			MoleculeTreeNode nextElement = enumeration.nextElement();
			// Clearing first removes the tag from nodes whose id is no longer selected.
			nextElement.setTagged(false);
			if (selectedRGroups.contains(nextElement.getRGroupId())){
				nextElement.setTaggedBorderColor(Color.green);
				nextElement.setTagged(true);
			}
		}
		repaint();
	}

	public void expandAllNodes(){
		// getRowCount is read on each pass, so rows revealed by an expansion are reached and
		// expanded in turn.
		for (int i=0; i<getRowCount(); i++) {
			expandRow(i);
		}
	}
	
	public void collapseAllNodes(){
		// Collapsing from the bottom up keeps the indices of the rows still to be visited
		// unchanged.
		for (int i=getRowCount()-1; i>=0; i--) {	
			collapseRow(i);
		}
	}
	public int getNodeSize() {
		return nodeSize;
	}
	/**
	 * Row height equals the node size and both indents are half of it, e.g. 110 gives rows 110
	 * high and indents of 55.
	 */
	public void setNodeSize(int imageSize) {
		this.nodeSize = imageSize;		
		setRowHeight(nodeSize);
		((BasicTreeUI)getUI()).setLeftChildIndent(nodeSize/2);
		((BasicTreeUI)getUI()).setRightChildIndent(nodeSize/2);
	}
	
	@Override
	public RgMolecule getSeletionTruncatedMolecule(){
		TreePath[] selectionPaths = getSelectionModel().getSelectionPaths();
		if (selectionPaths == null || selectionPaths.length == 0){
			return new RgMolecule();
		}
		RgMolecule resultMolecule = (RgMolecule)dataProvider.getMarkushMolecule().cloneMolecule();
		Set<Molecule> parentFragmentSet = new HashSet<>(); // All fragments that have selected items that they are connected to via r1, r2.. 
		Set<Integer> parentRGroupIds = new HashSet<>(); // An id set of parent fragments
		Map<Molecule,Integer> rGroupMap = new HashMap<>(); // During search, remember in which r group id we found one fragment.
		
		for (TreePath path:selectionPaths){
			MoleculeTreeNode lastNode = (MoleculeTreeNode)path.getLastPathComponent();
			parentRGroupIds.add(lastNode.getRGroupId());
		}

		int parentSize = 0;
		Set<Molecule> baseFragmentSet = new HashSet<>();
		
		// collect all fragments with r group ids
		for (int i = 0; i < resultMolecule.getRgroupCount(); i++) {
			int id = resultMolecule.getRgroupId(i);
			for (int j = 0; j < resultMolecule.getRgroupMemberCount(i); j++) {
				// Each member is mapped to the R-group id of the group it came from.
				Molecule rgroupMember = resultMolecule.getRgroupMember(i,j).cloneMolecule();
				baseFragmentSet.add(rgroupMember);
				rGroupMap.put(rgroupMember, id);
			}			
		}
		
		// The while loop traverses the parent fragment set 
		// and stops when the size of the set does not increase any more.
		while(true){
			parentSize = parentFragmentSet.size();
			// Worked case: with R1 selected, a fragment of R2 that holds an R1 atom is added in
			// the first pass, and id 2 joins the set. The next pass then picks up any fragment
			// holding an R2 atom. The loop stops after a pass that adds nothing.
			for(Molecule mol: baseFragmentSet){
				Set<Integer> rAtoms = RgMoleculeUtilities.gatherRAtoms(mol);
				rAtoms.retainAll(parentRGroupIds);
				if(rAtoms.size() > 0){
					parentFragmentSet.add(mol);
					parentRGroupIds.add(rGroupMap.get(mol));
				}
			}
			
			// The empty branch means another pass is needed.
			if(parentSize < parentFragmentSet.size()){
				
			}else{
				break;
			}
		}
		
		// The selected ids are collected again because parentRGroupIds has grown with the ancestor
		// ids.
		Set<Integer> selectedRGoups = new HashSet<>();
		for (TreePath path:selectionPaths){
			MoleculeTreeNode lastNode = (MoleculeTreeNode)path.getLastPathComponent();
			selectedRGoups.add(lastNode.getRGroupId());
		}
		
		
		// Every R-group id found by gatherRAtoms in the result that is not selected is passed to
		// removeRGroup.
		Set<Integer> rAtoms = RgMoleculeUtilities.gatherRAtoms(resultMolecule);
		for(Integer rGroupId: rAtoms){
			if(!selectedRGoups.contains(rGroupId)){
				RgMoleculeUtilities.removeRGroup(resultMolecule, rGroupId);
			}
		}
		
		for(Molecule fragment: parentFragmentSet){
			// Selected fragments are skipped; only unselected ancestors are rebuilt and added.
			if(!selectedRGoups.contains(rGroupMap.get(fragment))){
				
				Molecule fragmentClone = fragment.cloneMolecule();
				fragmentClone.expandSgroups();
				MolAtom pseudo = createPseudoAtom(rGroupMap.get(fragment), fragmentClone);
				
				// connect r group to the pseudo atom.
				MolBond[] bondArray = fragmentClone.getBondArray();
				// Each bond is replaced by two bonds, one from each of its ends to the pseudo
				// atom, so every bonded atom ends up linked to the pseudo atom. An add that throws
				// IllegalArgumentException is passed over, and the original bond is still removed.
				for(MolBond molBond:bondArray){
					MolAtom atom1 = molBond.getAtom1();
					MolAtom atom2 = molBond.getAtom2();
					MolBond newBond1 = molBond.cloneBond(atom1, pseudo);
					MolBond newBond2 = molBond.cloneBond(pseudo, atom2);
					try {
						fragmentClone.add(newBond1, true);
					} catch (IllegalArgumentException e) {
					}
					try {
						fragmentClone.add(newBond2, true);
					} catch (IllegalArgumentException e) {
					}
					fragmentClone.removeBond(molBond);				
				}
				
				
				// remove all expanded atoms that not related to selected fragment parents.

				MolAtom[] atomArray = fragmentClone.getAtomArray();
				// Only attachment atoms, pseudo atoms (including the new one) and atoms whose
				// R-group id is in parentRGroupIds survive. Take C, C and an R1 atom with R1
				// selected, and suppose the carbons carry no id in that set: the carbons go, and
				// the R1 atom stays bonded to the pseudo atom.
				for(MolAtom molAtom:atomArray){
					boolean removeable = true;
					removeable &= molAtom.getAtno() != MolAtom.ATTACHMENT;
					removeable &= molAtom.getAtno() != MolAtom.PSEUDO;
					removeable &= !parentRGroupIds.contains(molAtom.getRgroup());
					if(removeable){
						// A removed atom's attach bits (the other form of attachment point) pass to the pseudo atom.
						pseudo.setAttach(pseudo.getAttach() | molAtom.getAttach());
						fragmentClone.removeAtom(molAtom);
					}
				}
				
				// The reduced fragment goes back under its original R-group id.
				resultMolecule.addRgroup(rGroupMap.get(fragment), fragmentClone);
			}
		}
		return resultMolecule;
	}

	/**
	 * The alias is "R" followed by the id, e.g. group 3 gives "R3"; the atom is added to the given
	 * molecule.
	 */
	private MolAtom createPseudoAtom(int groupId,Molecule mol) {
		MolAtom newPseudo = new MolAtom(MolAtom.PSEUDO);
		newPseudo.setAliasstr("R" + groupId);
		mol.add(newPseudo);
		return newPseudo;
	}
	public MoleculeTreeDataProvider getDataProvider() {
		return dataProvider;
	}	

	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource().equals(dataProvider)){
			MoleculeTreeNode rootNode = dataProvider.getRootNode();
			((DefaultTreeModel)treeModel).setRoot(rootNode);
			
			MoleculeTreeNode root = (MoleculeTreeNode)((DefaultTreeModel)treeModel).getRoot();
			TreePath rootPath = new TreePath(root.getPath());
			// Collapsing first makes the following expandPath fire treeWillExpand, which rebuilds
			// the children from the new molecule.
			collapsePath(rootPath);
			// Recomputes the caption and allowsChildren so the root may expand.
			root.updateNode();
			expandPath(rootPath);
			// Selecting the root triggers valueChanged, which refreshes the tagging.
			selectionModel.setSelectionPath(rootPath);
		}
	}

	public boolean isDisplayMolecules() {
		return displayMolecules;
	}

	public void setDisplayMolecules(boolean displayMolecules) {
		this.displayMolecules = displayMolecules;
		if (!displayMolecules){
			// A 26-pixel row leaves room only for the caption; the renderer then skips painting
			// the molecule.
			setRowHeight(26);
		}else{
			setRowHeight(nodeSize);
		}
	}
}
