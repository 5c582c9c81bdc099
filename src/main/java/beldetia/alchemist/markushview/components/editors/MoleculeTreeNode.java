/*
 * Tree node whose user object is a fragment molecule and which carries the R-group id it stands
 * for; NOT_AN_RGROUP marks the scaffold. updateNode derives the caption and whether children are
 * allowed from the R atoms in the molecule. It must run again after the molecule or the parent
 * changes, because recursion detection walks the parent chain. Nodes order by R-group id and hold
 * the three border colors the renderer chooses from.
 */
package beldetia.alchemist.markushview.components.editors;

import beldetia.alchemist.markushview.PropertyInterface;
import beldetia.marvin.swing.moleculeview.RGroupData;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.awt.Color;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

public class MoleculeTreeNode extends DefaultMutableTreeNode  implements PropertyInterface,Comparable<MoleculeTreeNode>{
	protected Color defaultBorderColor = Color.black;
	protected Color seletedBorderColor = Color.green;
	protected Color taggedBorderColor = Color.red;
	protected Integer rGroupId;	
	protected String nodeCaption;
	protected boolean tagged = false;	
	public MoleculeTreeNode() {			
		this.rGroupId = NOT_AN_RGROUP;		
		setMolecule(new Molecule());		
		updateNode();
	}	
	public MoleculeTreeNode(RGroupData childGroup, Integer rGroupId) {
		this.rGroupId = rGroupId;
		// All graphs of the group are fused into one molecule, and its components are arranged
		// while sgroups are contracted. A null group gives an empty placeholder molecule.
		if (childGroup != null){			
			Molecule mol =  new Molecule();			
			MoleculeGraph[] graphArray = childGroup.getGraphArray();
			for (int i = 0; i < graphArray.length; i++) {				
				mol.fuse(graphArray[i], false);
			}
			mol.contractSgroups();
			CleanUtil.arrangeComponents(mol, true, true);
			mol.expandSgroups();			
			setMolecule(mol);			
		}else{			
			setMolecule(new Molecule());		
		}		
		updateNode();
	}
	public Molecule getMolecule() {
		// Any other user object yields null.
		if (getUserObject() instanceof Molecule){
			return (Molecule)getUserObject();
		}
		return null;
	}
	public void setMolecule(Molecule molecule) {
		setUserObject(molecule);
	}
	public Integer getRGroupId() {
		return rGroupId;
	}
	public boolean isRecursive(){
		// True when an ancestor has the same id, e.g. R1 under R2 under R1.
		MoleculeTreeNode parentNode = (MoleculeTreeNode)getParent();
		while(parentNode != null){
			if (parentNode.getRGroupId().equals(rGroupId)){
				return true;
			}
			parentNode = (MoleculeTreeNode)parentNode.getParent();
		}
		return false;
	}
	public boolean isScaffold(){
		// A null id also counts as scaffold.
		return getRGroupId() == null || getRGroupId().equals(NOT_AN_RGROUP);
	}
	public void updateNode(){
		// Works on a clone. An R2 molecule with one fragment and R atoms for two ids gets "R2
		// [1,2]" and may have children. Without R atoms it gets "R2 [1]", and a scaffold gets
		// "Scaffold[1]" with no space.
		Molecule molecule = getMolecule().cloneMolecule();
		int fragCount = molecule.getFragCount(0);
		Set<Integer> rGroupSet = RgMoleculeUtilities.gatherRAtoms(molecule);		
		setAllowsChildren(false);
		if (rGroupSet.size() > 0){
			if(getRGroupId().equals(NOT_AN_RGROUP)){
				nodeCaption = "Scaffold [" + fragCount + "," + rGroupSet.size() + "]";
			}else{
				nodeCaption = "R"+ getRGroupId() + " [" + fragCount + "," + rGroupSet.size() + "]";
			}
			setAllowsChildren(true);
		}else{
			if(getRGroupId().equals(NOT_AN_RGROUP)){
				nodeCaption = "Scaffold[" + fragCount + "]";
			}else{
				nodeCaption = "R" + getRGroupId() + " [" + fragCount + "]";
			}
			setAllowsChildren(false);
		}
		// A recursive node never allows children, which keeps expansion from repeating a cycle;
		// its default border turns pink.
		if (isRecursive()){
			setAllowsChildren(false);
			defaultBorderColor = new Color(255, 0, 153);
		}		
	}
	public String getNodeCaption() {
		return nodeCaption;
	}

	@Override
	public int compareTo(MoleculeTreeNode other) {
		// Orders by id using Integer.compareTo; getTreeData sorts children with this.
		return getRGroupId().compareTo(other.getRGroupId());
	}
	public boolean isTagged() {
		return tagged;
	}
	public void setTagged(boolean tagged) {
		this.tagged = tagged;
	}
	public Color getDefaultBorderColor() {
		return defaultBorderColor;
	}
	public void setDefaultBorderColor(Color defaultBorderColor) {
		this.defaultBorderColor = defaultBorderColor;
	}
	public Color getSeletedBorderColor() {
		return seletedBorderColor;
	}
	public void setSeletedBorderColor(Color seletedBorderColor) {
		this.seletedBorderColor = seletedBorderColor;
	}
	public Color getTaggedBorderColor() {
		return taggedBorderColor;
	}
	public void setTaggedBorderColor(Color taggedBorderColor) {
		this.taggedBorderColor = taggedBorderColor;
	}
}
