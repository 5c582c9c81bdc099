/*
 * Names an oxy substituent held as a set of atom indices in a molecule, returning the name plus
 * "oxy". A retained group takes its name from the dictionary's RO table keyed by querySMI and, if
 * cyclic, numbers its ring itself. Any other group builds a helper AliphaticChain on the first
 * call to getNodeName, from its carbons ordered from the carbon bonded to the linking oxygen, and
 * delegates names and locants to that chain.
 */
package beldetia.marvin.syng;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class will represent all RO (oxy) groups attached to a composite part
 */
public class ROGroup extends CompositeMoleculeElement {
  Molecule queryMol=null;
  boolean isRetained=false;
  /**
   * Helper chain over the same molecule; its compositeIndices stay null until buildAliphaticChain
   * runs.
   */
  AliphaticChain ac;

  MolAtom linkO;
  MolAtom linkC;
  MolAtom ringStartAtom=null;

  public ROGroup(Molecule mol) {
      pMol=mol;
      ac=new AliphaticChain(mol);
  }
  String getPrefixName() {return "";}
  String getSuffixName() {return "";}
  boolean isRetained() {return isRetained;}
  void setRetainedFlag(boolean flag) {isRetained=flag;}
 String getGroupName(boolean needsParentheses) {
      return getPrefixName();
  }

  /**
   * Only the first entry of each array is used; a null or empty array leaves the matching index
   * unchanged.
   */
  void setupConnectionNodes(int[] leafNodes,int[] parentNodes) {
    if((leafNodes!=null)&&(leafNodes.length>0))
      branchIdx= leafNodes[0];
    if((parentNodes!=null)&&(parentNodes.length>0))
	locantIdx=parentNodes[0];
  }


  String getIUPACName() {return getNodeName();}
  String getNodeName() {return getNodeName(false);}
void buildAliphaticChain() {
    int[] carbons=getCarbons(compositeIndices);

    // Stops at the first carbon, in getCarbons order, bonded to an oxygen that belongs to this
    // group; that pair becomes the link.
    for(int i=0;(i<carbons.length)&&(linkO==null);i++) {
	MolAtom atom=pMol.getAtom(carbons[i]);
	int bc=atom.getBondCount();
	for(int j=0;(j<bc)&&(linkO==null);j++) {
	    MolBond bond=atom.getBond(j);
	    MolAtom other=bond.getOtherAtom(atom);
	    if(	(other.getAtno()==8) && 
		(intArrayContains(compositeIndices,pMol.indexOf(other))>=0)) {
		linkO=other;
		linkC=atom;
	    }
	}
    }
    // Falls back to the first oxygen in compositeIndices and a carbon bonded to it.
    if(linkC==null) getLinkC();

    int[] co=getChainOrder(carbons, pMol.indexOf(linkC));
    ac.setCompositeIndices(co,true);

    // Add IUPAC locant numbers
    int maxIdx=0;
    for(int i=0;i<carbons.length;i++)
	if(maxIdx<carbons[i]) maxIdx=carbons[i];
    // Sized by the largest carbon index so it can be indexed by atom index; e.g. chain order
    // {7,3,5} gives numArray[7]=1, numArray[3]=2, numArray[5]=3.
    int[] numArray=new int[maxIdx+1];
    
    int[] acIdx=ac.getCompositeIndices();
    for(int i=0;i<acIdx.length;i++)
	numArray[acIdx[i]]=i+1;
    
    ac.IUPAC_Numbering=numArray;
    ac.setDictionary(dict);
    ac.setBranchIdx(pMol.indexOf(linkC));
    ac.setLocantIdx(pMol.indexOf(linkO));   
    ac.setupMultipleBondArrays();
}

  String getNodeName(boolean isFunctionalised) {

      String nodeName="";
      if(isRetained) {
	  Hashtable roDict=dict.dROGroups;
	  nodeName=(String)roDict.get(querySMI);
      } else {
	  // Builds the chain only on the first call, so later calls reuse it.
	  if(ac.compositeIndices==null) buildAliphaticChain();
	  nodeName=ac.getNodeName(false);	
      }

      // Unretained names without multiple bonds lose their last two characters before "oxy" is
      // appended.
      if((ac.hasMultipleBonds()==false)&&(isRetained==false))
		nodeName=nodeName.substring(0,nodeName.length()-2);
	  
      return nodeName+"oxy";
  }

  MolAtom getLinkO() {
      if(linkO==null) {
	  // Takes the first oxygen in compositeIndices order and caches it.
	  for(int i=0;(i<compositeIndices.length)&&(linkO==null);i++) {
	      MolAtom atom=pMol.getAtom(compositeIndices[i]);
	      if(atom.getAtno()==8) linkO=atom;
	  }
      }
      return linkO;
  }

  MolAtom getLinkC() {
      if(linkC==null) {
	  getLinkO();
	  // Needs linkO set first; picks the first carbon in compositeIndices bonded to it.
	  for(int i=0;(i<compositeIndices.length)&&(linkC==null);i++) {
	      MolAtom atom=pMol.getAtom(compositeIndices[i]);
	      if(	(atom.getAtno()==6) && 
			(atom.isBoundTo(linkO))) linkC=atom;
	  }
      }
      return linkC;
  }

  String getAtomLocant(int atomIdx) {
      String locantStr="";
      // Retained groups read their own numbering, which generateIUPACNumbering must have filled;
      // others ask the chain.
      if(isRetained()) {
	  locantStr=new Integer(IUPAC_Numbering[atomIdx]).toString();
      } else {  
	  locantStr=ac.getAtomLocant(atomIdx);
      }
      return locantStr;
  }
  
 Molecule getQueryMol() {return queryMol;}

  void generateIUPACNumbering() {
      if(isRetained() && isGroupCyclic()) {
	  int[] ringOrder=getRingAtomIndices();
	  String forwardStr=new String();
	  int ringStartIdx=pMol.indexOf(ringStartAtom);
	  int startIdx=intArrayContains(ringOrder,ringStartIdx);
	  // Neighbour positions wrap around the ring: the next after the last is 0, and the one before
	  // 0 is the last.
	  int dirIdx=(startIdx==ringOrder.length-1)?0:startIdx+1;
	  int[] forwardOrder=reorderRing(startIdx,dirIdx,ringOrder);
	  forwardStr=generateConnectedGroupString(cFGroups,ringStartAtom,forwardOrder);
	  forwardStr=forwardStr+generateBranchNumString(forwardOrder);
	  // compare forwardStr and backwardStr
	  String backwardStr=new String();
	  dirIdx=(startIdx==0)?ringOrder.length-1:startIdx-1;
	  int[] backwardOrder=reorderRing(startIdx,dirIdx,ringOrder);
	  backwardStr=generateConnectedGroupString(cFGroups,ringStartAtom,backwardOrder);
	  backwardStr=backwardStr+generateBranchNumString(backwardOrder);
	  
	  int maxIdx=0;
	  for(int i=0;i<compositeIndices.length;i++)
	      if(maxIdx<compositeIndices[i]) maxIdx=compositeIndices[i];
	  IUPAC_Numbering=new int[maxIdx+1];
	      
	  // set IUPAC numbering based on forward or backward directional priority
	  if(forwardStr.compareTo(backwardStr)<=0) {
	      for(int i=0;i<forwardOrder.length;i++)
		  IUPAC_Numbering[forwardOrder[i]]=i+1;
	  } else {
	      for(int i=0;i<backwardOrder.length;i++)
		  IUPAC_Numbering[backwardOrder[i]]=i+1;
	  }
      } else buildAliphaticChain();
    }

  /**
   * Appends the ring position once for every group in groupV connected to that atom; a null groupV
   * gives an empty string.
   */
  String generateConnectedGroupString(Vector groupV,MolAtom startAtom,int[] ringOrder) {
      String str=new String();
      for(int i=0;i<ringOrder.length;i++) {
	  int atomIdx=ringOrder[i];
	  MolAtom atom=pMol.getAtom(atomIdx);
	  // go through the ordered ring atoms and see who has groups attached
	  for(int j=0;(groupV!=null)&&(j<groupV.size());j++) {
	      CompositeMoleculeElement g=(CompositeMoleculeElement)groupV.elementAt(j);
	      if(g.isGroupConnectedTo(atom)) 
		  str=str+(new Character(Character.forDigit((i+1),32)).toString());
	  }
      }
      return str;
  }

  String generateBranchNumString(int[] ringOrder) {
      String branchStr=new String();
      for(int i=0;i<ringOrder.length;i++) { // go through the ordered ring atoms
	  MolAtom atom=pMol.getAtom(ringOrder[i]); int otherIdx;
	  int bc=atom.getBondCount();
	  // Appends the position once for each bond from this ring atom to an atom outside the group.
	  if(bc>2) { // more than 2 bonds: something should be attached
	      for(int j=0;j<bc;j++) {
		  MolBond bond=atom.getBond(j);
		  MolAtom other=bond.getOtherAtom(atom);
		  otherIdx=pMol.indexOf(other);
		  if(intArrayContains(compositeIndices,otherIdx)<0) 
		  branchStr=branchStr+(new Character(Character.forDigit((i+1),32)).toString());
	      }
	  }	
      }
      return branchStr;
  }

  String getDictName() {return null;}
  String getSubstName() {return null;}

}
