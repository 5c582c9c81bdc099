package beldetia.marvin.syng;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Vector;

/**
 * Hetero group nodes in the substituent tree are represented by this class.
 */
public class HeteroGroup extends CompositeMoleculeElement {

private int startIdx = -1;
boolean isPrefix = true;
boolean wasRearranged = false;
private Vector parentConnectionAtoms = new Vector();
private Vector groupConnectionAtoms = new Vector();
FGroupDictionary gDict = null;
FGroupDictionary raDict = null;
String suffix;
String prefix;
String seniority;
Vector smV = null;

// ASSIGNED VALUES TO DETERMINE THE PLACEMENT OF THE GROUP
static final int PLACEMENT_UNDECIDED = 0;
static final int PLACEMENT_PREFIX = 1;
static final int PLACEMENT_SUFFIX = 2;
static final int PLACEMENT_BOTH = 3;
int placement=PLACEMENT_UNDECIDED;

/** Groups that are named without a locant. */
private static String[] locantlessGroups = {
  "[CX3H1](=[O:1])[#6]",  // Aldehyde
  "[CX3](=[O:1])[OX2H1:2]", // parent is hydride - carboxy
  "[C](=[O:2])([Br:1])[CX4]", // bromide
  "[C](=[O:2])([Cl:1])[CX4]", // chloride
  "[C](=[O:2])([F:1])[CX4]", // fluoride
  "[C](=[O:2])([I:1])[CX4]", // iodide
  "[CX3](=[O:1])[O:2][#6]", // esteral
  "*[O:1]C([CX4])=[O:2]" // anhydride
};

/** Class constructor specifying a molecule to be processed. */
public HeteroGroup(Molecule mol) {
  pMol = mol;
}

/** Class constructor specifying the atom of the group attached to an aliphatic
	parent chain. */
public HeteroGroup(Molecule mol, int stIdx) {
  pMol=mol;
  compositeIndices=new int[1];
  compositeIndices[0]=stIdx;
  startIdx = stIdx;
}

/** Calculates the full name of the hetero group. */
String getGroupName(boolean needsParentheses) {
  Vector nameVect = new Vector();
  String groupName = new String();
  boolean parenthesesSet = false;
  for (int i=0;i<childrenSize();i++) {
	CompositeMoleculeElement child = (CompositeMoleculeElement)getChild(i);
	if (!child.getProcessedFlag()) {
	  Vector similarGroups = child.getSimilarGroupsOnParent();
	  if (needsParentheses) {
		nameVect.addElement("(");
		parenthesesSet = true;
	  }
  	  // Marking all similar groups as processed makes them appear once, under a single multiplier,
  	  // instead of once per child.
  	  for (int s=0;s<similarGroups.size();s++) {
		CompositeMoleculeElement sg = (CompositeMoleculeElement)
		  similarGroups.elementAt(s);
		sg.setProcessedFlag(true);
	  }
	  nameVect.addElement(getMultiplier(similarGroups.size()));
	  nameVect.addElement(child.getNodeName());
	  nameVect.addElement("-");
	}
  }
  nameVect.addElement(getNodeName());
  for (int i=0;i<nameVect.size();i++) {
	// The skipped element is the last "-", which sits just before the node name. For ["(", m, "X",
	// "-", N] this gives "(mXN", and one ")" is appended below. With no children the index is -1
	// and nothing is skipped.
	if (i!=nameVect.size()-2) {
	  groupName+=(String)nameVect.elementAt(i);
	}
  }
  if (parenthesesSet) {
	int openCount = 0;
	int closeCount = 0;
	for (int i=0;i<groupName.length();i++) {
	  char c = groupName.charAt(i);
	  if (c=='(')
		openCount++;
	  if (c==')')
		closeCount++;
	}
	// Adds one ")" for every unmatched "(", so two opens and no closes append "))".
	for (int i=0;i<openCount-closeCount;i++)
	  groupName += ")";
  }
  return groupName;
}

/** Returns the first heavy atom bound to the atom. */
MolAtom getHeavyNeighbour(MolAtom a) {
  MolAtom heavyNeighbour = null;
  for (int i=0;i<a.getBondCount() && heavyNeighbour==null;i++) {
	MolBond b = a.getBond(i);
	MolAtom otherEnd = b.getOtherAtom(a);
	// Atomic number above 1 excludes hydrogen. The result is null if the atom has no bonds or only
	// hydrogen neighbours.
	if (otherEnd.getAtno()>1) {
	  heavyNeighbour = otherEnd;
	}
  }
  return heavyNeighbour;
}

/** Return the name of the group based on IUPAC recommendations. */
String getIUPACName() {
  return getNodeName();
}

/** Return the neighbours of an atom in the molecule. */
AtomCollection getNeighbours(int idx) {
  MolAtom a = pMol.getAtom(idx);
  return getNeighbours(a);
}  

/** Return the neighbours of an molecule atom. */  
AtomCollection getNeighbours(MolAtom a) {
  Vector atomV = new Vector();
  for (int i=0;i<a.getBondCount();i++) {
	MolBond b = a.getBond(i);
	atomV.add(b.getOtherAtom(a));
  }
  return new AtomCollection(atomV);
}

/** Return the neighbours of a neighbour atom. */  
AtomCollection getNextNeighbours(int neighbourIdx, int rootIdx) {
  MolAtom neighbour = pMol.getAtom(neighbourIdx);
  MolAtom root= pMol.getAtom(rootIdx);
  return getNextNeighbours(neighbour,root);
}

/** Return the neighbours of a neighbour atom without the root node. */  
AtomCollection getNextNeighbours(MolAtom neighbour, MolAtom root) {
  Vector atomV = new Vector();
  for (int i=0;i<neighbour.getBondCount();i++) {
	MolBond b = neighbour.getBond(i);
	MolAtom nextNeighbour = b.getOtherAtom(neighbour);
	// The root is excluded by object identity, not by atomic number.
	if (nextNeighbour!=root)
	  atomV.add(nextNeighbour);
  }
  return new AtomCollection(atomV);
}

/** Return the name of the hetero node without any functionalisation. */
String getNodeName() {
  String nodeName = "";
  if (compositeIndices!=null) {
	// The two-argument lookup is tried first, and the three-argument form runs only when it gives
	// null or an empty string. Without composite indices the name is empty.
	nodeName=dict.lookupGroupSMARTS(querySMI,isPrefix);
	if (nodeName==null || nodeName.length()==0) 
	  nodeName=dict.lookupGroupSMARTS(querySMI,isPrefix,true);
  }
  return nodeName;
}

/** Generate IUPAC numbering for this composite node in the substituent tree. */
void generateIUPACNumbering() {
  if (!isParentHydride) {
	// A recorded parent connection atom takes priority. Otherwise connection points are computed
	// against the parent and stored, and the first one becomes the locant.
	if (parentConnectionAtoms!=null && parentConnectionAtoms.size()>0) {
	  MolAtom a = (MolAtom)parentConnectionAtoms.elementAt(0);
	  locantIdx = pMol.indexOf(a);
	}
	else {
	  int[] parentIdx = parent.compositeIndices;
	  int[] cNodes = findConnectionPoints(parentIdx,compositeIndices);
	  for (int i=0;i<cNodes.length;i++) {
		parentConnectionAtoms.add(pMol.getAtom(cNodes[i]));  
	  }
	  if (cNodes!=null && cNodes.length>0) {
		locantIdx=cNodes[0];
	  }
	}
  }
  else {
	int maxIdx=0;
	for (int i=0;i<compositeIndices.length;i++) {
	  if (maxIdx<compositeIndices[i])
		maxIdx=compositeIndices[i];
	}
	// The array length is the largest composite index, so indices {2,5,3} give a length of 5.
	IUPAC_Numbering = new int[maxIdx];
  }
}

/** Return atom index of the connecting atom attached to its branch 
	(node container) */
int getGroupConnectionNode() {
  // groupConnectionAtoms must be non-empty, since setConnectionNodes is what fills it.
  MolAtom a = (MolAtom)groupConnectionAtoms.elementAt(0);
  return pMol.indexOf(a);
}

/** Return atom index of the connecting atom attached to its parent chain. */
int getParentConnectionNode() {
  int cNodeIdx = -1;
  // Connection atoms are filled in lazily on the first call when empty. The result is -1 when
  // there are none and there is no parent.
  if (parentConnectionAtoms.size()!=0) {
	MolAtom a = (MolAtom)parentConnectionAtoms.elementAt(0);
	cNodeIdx = pMol.indexOf(a);
  }
  else if (parent!=null) {
	// LOOK FOR CONNECTION POINT BETWEEN PARENT AND CHILDREN
	int[] parentIdx = parent.getCompositeIndices();
	int[] cIndices = findConnectionPoints(compositeIndices,parentIdx);
	// findConnectionPoints must return at least one index here.
	cNodeIdx=cIndices[0];
	for (int i=0;i<cIndices.length;i++) {
	  parentConnectionAtoms.add(pMol.getAtom(cIndices[i]));
	}
  }
  return cNodeIdx;
}

/** Return the vector of connection atoms. */
Vector getParentConnectionVector() {
  return parentConnectionAtoms;
}

/** Set the vector of connection atoms. */
void setParentConnectionVector(Vector cAtoms) {
  parentConnectionAtoms=cAtoms;
}

/** Can be called to indicate some atoms as attachment points. */
void setConnectionNodes(Molecule queryMol) {
  int compositeArrayCounter = 0;
  for (int i=0;i<queryMol.getAtomCount();i++) {
	MolAtom a = queryMol.getAtom(i);
	// Query atoms with map number 1 mark the attachment. The neighbours of that group atom outside
	// compositeIndices become parent connection atoms.
	if (a.getAtomMap()>0) {
	  if (a.getAtomMap()==1) {
		int cmpAtomIdx = compositeIndices[compositeArrayCounter];
		MolAtom cmpAtom = pMol.getAtom(cmpAtomIdx);
		groupConnectionAtoms.add(cmpAtom);
		int[] connRow = pMol.getCtab()[cmpAtomIdx];
		for (int j=0;j<connRow.length;j++) {
		  if (intArrayContains(compositeIndices,connRow[j])<0) {
			MolAtom n = pMol.getAtom(connRow[j]);
			parentConnectionAtoms.add(n);
		  }
		}
	  }
	  compositeArrayCounter++;
	}
  }
}

/** Set whether the group is a prefix. */
void setPrefix(boolean prefixed) {
  isPrefix=prefixed;
}

/** Return if the group should be a prefix in the naming. */
boolean isGroupAPrefix() {
  return isPrefix;
}

/** Search the molecule for the functional groups of the dictionary. */
String recogniseFunctionalGroup(FGroupDictionary dictionary) {
  gDict = dictionary;
  String groupSMARTS = "";
  pMol.getSSSR();
  SSS mcs = new SSS();
  // Bond types and query properties take part in matching, and the search is limited to the atoms
  // returned by getPendingIndices.
  mcs.setIgnoreBondType(false);
  mcs.setSSSMode(true);
  mcs.setIgnoreQueryProperties(false);
  smV = gDict.getSMStrings();
  // The search stops once groupSMARTS is non-empty.
  for (int i=0;i<smV.size() && groupSMARTS.length()==0;i++) {
	String currentKey = (String)smV.elementAt(i);
	Molecule queryMol = gDict.getMoleculeByKey(currentKey);
	mcs.setMolecules(queryMol,pMol);
	int[] pendingIndices = getPendingIndices();
	mcs.restrictMatching(pendingIndices);
	if (mcs.findFirst()) {
	  boolean searchComplete = false;
	  while (!searchComplete && mcs.findNext()) {
	  }
	}
  }
  groupString = groupSMARTS;
  return groupSMARTS;
}

/** Called to recursively process the side-chains i.e. those sub-chains which
	doesn't contain the selected parent. */
	CompositeMoleculeElement processSideChain(CompositeMoleculeElement parentChain,
	                                          int[] idx, int aBranchPoint) {
	AliphaticChain ac = new AliphaticChain(pMol);
	ac.setCompositeIndices(idx);
	ac.setBranchIdx(aBranchPoint);
	ac.calculateLocants(parentChain);
	return ac;
}

/** Check if the functional group needs a locant. */
boolean groupNeedsLocant() {
  boolean needsLocant = true;
  // This is the negation of isLocantless over the same table. querySMI must be non-null.
  for (int i=0;i<locantlessGroups.length && needsLocant;i++) {
	if (locantlessGroups[i].compareTo(querySMI)==0)
	  needsLocant=false;
  }
  return needsLocant;
}

/** Check if the group already has a parent assigned. */
boolean isParentChainAssigned() {
  boolean parentAlreadyAssigned = false;
  if (getParent()!=null) {
	parentAlreadyAssigned = true;
  }
  return parentAlreadyAssigned;
}

/** Return the aliphatic branch containing the group node from a vector idx 
	v which is part of the branch simultaneously. */
int[] getBranchContainingNode(int[] idx) {
  BreadthFirstSearch bfs = new BreadthFirstSearch(pMol.getCtab());
  // The search is rooted at the first parent connection atom, so that vector must be non-empty.
  MolAtom connAtom = (MolAtom)parentConnectionAtoms.elementAt(0);
  int root = pMol.indexOf(connAtom);
  bfs.setRootNode(root);
  return bfs.doBreadthFirstSearch(idx);
}

/** Decide whether this group is similar to another group in the tree. */
boolean isGroupSimilar(CompositeMoleculeElement g) {
  boolean isSimilar = false;
  isSimilar = (querySMI.compareTo(g.querySMI)==0);
  return isSimilar;
}

/** Decide if the group is named without a locant. This is hard-coded based on
	IUPAC recommendations. */
boolean isLocantless() {
  boolean isLocantless = false;
  for (int i=0;i<locantlessGroups.length && !isLocantless;i++) {
    if (locantlessGroups[i].compareTo(querySMI)==0)
	  isLocantless=true;
  }
  return isLocantless;
}

/** Returns the neighbours of all nodes stored in this composite element without
	entering inside the branch. */
int[] getSurroundingNodes() {
  int[][] ctab = pMol.getCtab();
  Vector neighbourV = new Vector();
  for (int i=0;i<compositeIndices.length;i++) {
	// For group {3,4} with ctab[3]={2,4} and ctab[4]={3,5,6}, the result is {2,5,6}: outside atoms
	// only, each listed once.
	int[] nextAtoms = ctab[compositeIndices[i]];
	for (int j=0;j<nextAtoms.length;j++) {
	  Integer neighbourIdx = new Integer(nextAtoms[j]);
	  if ((intArrayContains(compositeIndices,nextAtoms[j])<0) &&
		  (!neighbourV.contains(neighbourIdx))) {
		neighbourV.add(neighbourIdx);
	  }
	}
  }
  return v2intArray(neighbourV);
}

/** Returns the connection node (in the arg chain) that connects to this 
	composite element. */
int findConnectionNode(int[] chain) {
  int cNode = -1;
  int[] cAtomsIdx = new int[parentConnectionAtoms.size()];
  for (int i=0;i<cAtomsIdx.length;i++) 
	cAtomsIdx[i]=pMol.indexOf((MolAtom)parentConnectionAtoms.elementAt(i));
  // Returns the first parent connection atom that lies in the chain, or -1 if none does.
  for (int i=0;i<cAtomsIdx.length && cNode<0;i++) {
	if (intArrayContains(chain,cAtomsIdx[i])>=0)
	  cNode = cAtomsIdx[i];
  }
  return cNode;
}

/** Returns the flag which says if the connection points had to be swapped
	during the operation. */
boolean wasConnectionRearranged() {
  return wasRearranged;
}

/** Set the connection rearranged flag. */
void setConnectionArrangementFlag(boolean flag) {
  wasRearranged = flag;
}

/** Assign the right atoms to the connection vectors. The atoms not in its
	right nodes are eliminated from the connection nodes.
	NOTE: Should be called after getSurroundingNodes was called. */
void setupConnectionNodes(int[] leafNodes, int[] parentNodes) {
  if (leafNodes!=null && leafNodes.length>0)
	branchIdx = leafNodes[0];
  if (parentNodes!=null && parentNodes.length>0)
	locantIdx = parentNodes[0];
  Vector atomsToRemove = new Vector();
  // Only parent connection atoms listed in parentNodes are kept. They are removed after the loop
  // so no element is skipped.
  for (int i=0;i<parentConnectionAtoms.size();i++) {
	MolAtom a = (MolAtom)parentConnectionAtoms.elementAt(i);
	int atomIdx = pMol.indexOf(a);
	if (intArrayContains(parentNodes,atomIdx)<0) {
	  atomsToRemove.add(a);
	}
  }
  for (int i=0;i<atomsToRemove.size();i++) {
	parentConnectionAtoms.remove(atomsToRemove.elementAt(i));
  }
  atomsToRemove.clear();
}

String getDictName() {
  // A suffix of "%" falls back to the prefix name. The suffix must be non-null.
  String name = suffix;
  if (suffix.compareTo("%")==0)
	name = prefix;
  return name;
}

/** Called to check if the name in dictionary can be used as a prefix when 
	naming. */
boolean canBePrefix() {
  boolean isPrefix = false;
  // The placement is decided on the first call to canBePrefix or canBeSuffix and reused
  // afterwards. "%" marks a missing form. A prefix of "%" means suffix only, a suffix of "%" means
  // prefix only, and any other pair means both. The prefix is tested first, so if both are "%" the
  // result is suffix. The local isPrefix shadows the field and leaves it unchanged.
  switch (placement) {
	case PLACEMENT_UNDECIDED:
	  if (prefix.compareTo("%")==0) {
		placement=PLACEMENT_SUFFIX;
	  }
	  else {
		if (suffix.compareTo("%")==0) {
		  placement=PLACEMENT_PREFIX;
 		  isPrefix = true;
		}
		else {
		  placement=PLACEMENT_BOTH;
 		  isPrefix = true;
		}
	  }
	  break;
	case PLACEMENT_PREFIX:
	case PLACEMENT_BOTH:
	  isPrefix = true;
	  break;
  }
  return isPrefix;
}

/** Called to check if the name in dictionary can be used as a suffix. */
boolean canBeSuffix() {
  boolean isSuffix = false;
  // The same decision table as canBePrefix, so whichever method runs first fixes the placement for
  // both.
  switch (placement) {
	case PLACEMENT_UNDECIDED:
	  if (prefix.compareTo("%")==0) {
		placement=PLACEMENT_SUFFIX;
 		isSuffix = true;
	  }
	  else {
		if (suffix.compareTo("%")==0) {
		  placement=PLACEMENT_PREFIX;
		}
		else {
		  placement=PLACEMENT_BOTH;
 		  isSuffix = true;
		}
	  }
	  break;
	case PLACEMENT_SUFFIX:
	case PLACEMENT_BOTH:
	  isSuffix = true;
	  break;
  }
  return isSuffix;
}

String getPrefixName() {
  return prefix;
}

String getSuffixName() {
  return suffix;
}

String getSeniorityStr() {
  return seniority;
}

void setSeniorityStr(String seniorityStr) {
  seniority = seniorityStr;
}

String getSubstName() {
  return getPrefixName();
}

}
