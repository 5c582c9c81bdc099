/*
 * Holds the Markush molecule behind the tree and turns it into nodes: a root node for the root
 * structure and, on demand, one child per R-group id referenced by a parent node's molecule.
 * Replacing the molecule notifies the registered listeners synchronously. The hit coloring
 * controller decides which nodes are marked.
 */
package beldetia.alchemist.markushview.components.editors;

import beldetia.alchemist.markushview.PropertyInterface;
import beldetia.alchemist.markushview.components.HitColoringController;
import beldetia.marvin.swing.moleculeview.RGMoleculeGraphUtils;
import beldetia.marvin.swing.moleculeview.RGroupData;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MoleculeTreeDataProvider implements PropertyInterface {
	private RgMolecule markushMolecule;
	private HitColoringController hitColoringController = new HitColoringController();
	private List<ChangeListener> listeners = new ArrayList<>();
	public MoleculeTreeDataProvider() {
		markushMolecule = new RgMolecule();
	}
	/**
	 * Sgroups are expanded only while child groups are looked up, so the parent's molecule is left
	 * contracted afterwards. Say the parent holds R1 and R2 atoms and the groups found are R1 and
	 * R3. R1 gets a node from its data, R3 is dropped because it is not referenced, and R2 gets an
	 * empty placeholder. The sorted result is [R1, R2].
	 */
	public List<MoleculeTreeNode> getTreeData(MoleculeTreeNode parentNode){
		List<MoleculeTreeNode> nodeList = new ArrayList<>();
		RgMolecule markushClone = (RgMolecule)markushMolecule.cloneMolecule();
		Molecule parentMolecule = parentNode.getMolecule();
		
		parentMolecule.expandSgroups();
		markushClone.expandSgroups();
		List<RGroupData> childGroups = RGMoleculeGraphUtils.getChildGroups(parentMolecule.getGraphUnion(), markushClone, true);
		parentMolecule.contractSgroups();
		markushClone.contractSgroups();
		
		// A null lookup result is passed on as null.
		if (childGroups == null){
			return null;
		}
		
		Set<Integer> rAtomSet = RgMoleculeUtilities.gatherRAtoms(parentMolecule);
		for (RGroupData childGroup:childGroups){
			if (childGroup.getGraphArray()!= null) {			
				int rGroupId = childGroup.getRGroupNumber();
				MoleculeTreeNode node = new MoleculeTreeNode(childGroup, Integer.valueOf(rGroupId));
				colorTreeNode(node);
				if (rAtomSet.contains(rGroupId)) {					
					nodeList.add(node);					
				}
				// The id is removed even for a group that was not added, and a later group with
				// the same id is not added either.
				rAtomSet.remove(rGroupId);
			}
		}		
		for (Integer rGroupId:rAtomSet){
			MoleculeTreeNode node = new MoleculeTreeNode(null, rGroupId);
			nodeList.add(node);
		}		
		Collections.sort(nodeList);
		return nodeList;
	}

	public MoleculeTreeNode getRootNode() {
		// Each call builds a new node. updateNode is repeated after setMolecule because the
		// constructor computed the caption from an empty molecule.
		MoleculeTreeNode rootNode = new MoleculeTreeNode();
		Molecule rootFragment = markushMolecule.getRoot().cloneMolecule();
		rootFragment.contractSgroups();
		rootNode.setMolecule(rootFragment);
		rootNode.updateNode();
		colorTreeNode(rootNode);
		return rootNode;
	}
	protected void colorTreeNode(MoleculeTreeNode node){
		Integer rGroupId = node.getRGroupId();
		Color color = hitColoringController.getNodeColor(rGroupId);
		// When the controller has a color for the id, the default border is set to blue and
		// createDocumentFor is called on the node's molecule with the controller's colors.
		if (color != null){
			node.setDefaultBorderColor(Color.blue);
			Color[] colors = getHitColoringController().getColors();
			HitColoringController.createDocumentFor(node.getMolecule(), colors);
		}
	}
	
	public void updateMolInfo(MoleculeTreeNode node) {
		// Rebuilds the parent's children and copies the molecule of the one with the same id; a
		// node with no match keeps its molecule. A node without a parent takes a fresh root
		// molecule.
		MoleculeTreeNode parentNode = (MoleculeTreeNode) node.getParent();
		
		if (parentNode != null){
			List<MoleculeTreeNode> treeData = getTreeData(parentNode);
			for (MoleculeTreeNode newNode:treeData){
				if (newNode.getRGroupId().equals(node.rGroupId)){
					node.setMolecule(newNode.getMolecule());
					return;
				}
			}
		}else{
			MoleculeTreeNode rootNode = getRootNode();
			node.setMolecule(rootNode.getMolecule());
		}
	}
	public RgMolecule getMarkushMolecule() {
		return markushMolecule;
	}
	public void setMarkushMolecule(RgMolecule markushMolecule) {
		this.markushMolecule = markushMolecule;
		// Listeners run on the caller's thread before this returns; MoleculeTree rebuilds its root
		// at this point.
		fireValueChanged(new ChangeEvent(this));
	}
	public List<ChangeListener> getListeners() {
		// The list is created again if it has become null.
		if (listeners == null){
			listeners = new ArrayList<>();
		}
		return listeners;
	}
	public void removeListener(ChangeListener listener) {
		getListeners().remove(listener);
	}
	public void addListener(ChangeListener listener) {
		getListeners().add(listener);
	}
	protected void fireValueChanged(ChangeEvent event){
		for(ChangeListener listener:getListeners()){
			listener.stateChanged(event);
		}
	}
	public HitColoringController getHitColoringController() {
		return hitColoringController;
	}
	public void setHitColoringController(HitColoringController hitColoringController) {
		// A null controller is rejected with IllegalArgumentException.
		if (hitColoringController == null ){
			throw new IllegalArgumentException("HitColoringController can't be null.");
		}
		this.hitColoringController = hitColoringController;
	}
}
