package beldetia.marvin.syng;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Vector;

/**
 * Node of the naming tree representing a fused ring system.
 */
public class FusedRingSystem extends CompositeMoleculeElement {
  int[][] ringSet;
  Vector componentRings;
  String cachedName;
  
  /** Class constructor specifying a molecule to be processed. */
  public FusedRingSystem(Molecule mol) {
	componentRings = new Vector();
	cachedName=null;
	// pMol is the inherited molecule that every atom index in this node refers to.
	pMol=mol;
  }

  void setRingSetIndices(int[][] indices) {
	ringSet = indices;
  }

  /** Separate the rings of the fused ring system and their likeness. */
  boolean separateRings(Vector rings, Vector aromaticRings, Vector heteroRings) {
	boolean separatedSuccessfully = false;
	// 4. FIND ALL HANTZSCH-WIDMAN RINGS
	Vector hwSet = findAllHWRings(rings,heteroRings);
	// 5. FIND ALL BENZO-FUSED RINGS
	Vector benzoSet = findAllBenzoRings(rings,hwSet,aromaticRings);
	// 6. FORM THE LIST OF POTENTIAL 'TILES' USING THE SENIORITY ORDER
	Vector tiles = new Vector();
	for (int i=0;i<hwSet.size();i++)
	  tiles.add(hwSet.elementAt(i));
	for (int i=0;i<benzoSet.size();i++)
	  tiles.add(benzoSet.elementAt(i));
	for (int i=0;i<aromaticRings.size();i++)
	  tiles.add(aromaticRings.elementAt(i));
	for (int i=0;i<heteroRings.size();i++)
	  tiles.add(heteroRings.elementAt(i));
	// 7. WE HAVE AN ISLAND ... THEN FIND PERFECT TILINGS
	if (tiles.size()>0) {
	  Vector perfectTilings = new Vector();
	  // Atom indices are boxed so that Vector.contains compares by value; each atom is kept once,
	  // in first-seen order. For example, rings {0,1,2,3,4,5} and {4,5,6,7,8,9} give ten indices.
	  int[] islandIndices = getIslandIndices(rings);
	  // Each round starts from the next tile, and the first round that yields any tiling ends the
	  // search.
	  for (int i=0;i<tiles.size() && perfectTilings.size()==0;i++) {
		  perfectTilings = findPerfectTiling(islandIndices,tiles,i);
	  }
	  if (perfectTilings.size()>0) {
		// 9. IF THERE ARE PERFECT TILINGS FIND SENIOR TILING		
		separatedSuccessfully = selectSeniorTiling(perfectTilings);
	  }
	  else {
		separatedSuccessfully = false;
	  }
	}
	// 10. SEPARATION FAILS
	else {
	  separatedSuccessfully = false;
	}
	return separatedSuccessfully;
  }

  /** Find all possible and perfect tiling combinations of the ring system.
	  @param tiles Vector of ring system elements to be tiled.*/
  Vector findPerfectTiling(int[] islandIdx, Vector tiles, int round) {
	return new Vector();
  }

  /** Select senior tiling from a group of possible and perfect tilings. */
  boolean selectSeniorTiling(Vector perfectTilings) {
	/// NOT-IMPLEMENTED
	return componentRings.size()>0;
  }
  
  /** Get the indices of the atoms from which the ring system is composed. */
  int[] getIslandIndices(Vector rings) {
	Vector idxV = new Vector();
	for (int i=0;i<rings.size();i++) {
	  int[] ring = (int[])rings.elementAt(i);
	  for (int j=0;j<ring.length;j++) {
		Integer idx = new Integer(ring[j]);
		if (!idxV.contains(idx))
		  idxV.add(idx);
	  }
	}
	return v2intArray(idxV);
  }

  /** Find all possible Hantzsch-Widman rings once you separate rings and their
	  likeness. */
  Vector findAllHWRings(Vector rings, Vector heteroRings) {
	Vector pr = new Vector();

	for (int i=0;i<rings.size();i++) {
	  int[] ring = (int[])rings.elementAt(i);
	  // CHECK BOND ORDER ON EACH ATOM
	  int maxRingBondCount = 0;
	  // A ring is kept only if none of its atoms has three or more neighbours in the same ring.
	  // The count is reset after each atom, so neighbours are never summed across atoms, and atoms
	  // with two or fewer bonds are skipped.
	  for (int j=0;j<ring.length && maxRingBondCount<3;j++) {
		MolAtom a = pMol.getAtom(ring[j]);
		int bondCount = a.getBondCount();
		if (bondCount>2) {
		  for (int k=0;k<bondCount;k++) {
			MolBond b = a.getBond(k);
			MolAtom other = b.getOtherAtom(a);
			int otherIdx = pMol.indexOf(other);
			if (intArrayContains(ring,otherIdx)>=0)
			  maxRingBondCount++;
		  }
		  if (maxRingBondCount<3)
			maxRingBondCount=0;
		}
	  }
	  if (maxRingBondCount<3) {
		///NOT FULLY CONJUGATED
		pr.add(ring);
	  }
	}
	//REMOVE CYCLES WITHOUT ANY HETERATOMS
	Vector itemsToRemove = new Vector();
	for (int i=0;i<pr.size();i++) {
	  int[] ring = (int[])pr.elementAt(i);
	  boolean haveHeteroAtom = false;
	  for (int j=0;j<ring.length && !haveHeteroAtom;j++) {
		MolAtom a = pMol.getAtom(ring[j]);
		// Any element other than carbon (atomic number 6) counts as a heteroatom, and the scan
		// stops at the first one.
		haveHeteroAtom = a.getAtno()!=6;
	  }
	  if (!haveHeteroAtom) 
		//NO HETERO ATOM
		itemsToRemove.add(ring);
	}
	// Removal waits until the scan ends so the loop indexes are not shifted. Vector.remove matches
	// by equals, which for int[] means the same array object.
	for (int i=0;i<itemsToRemove.size();i++) {
	  pr.remove(itemsToRemove.elementAt(i));
	}
	itemsToRemove.clear();
	//REMOVE ALL RINGS THAT CONTAINS THE SAME ATOMS THAN A RETAINED RING
	for (int i=0;i<heteroRings.size();i++) {
	  RingSystem r = (RingSystem)heteroRings.elementAt(i);
	  if (r.isRetainedRing()) {
		int[] rIdx = r.getCompositeIndices();
		for (int j=0;j<pr.size();j++) {
		  int[] prIdx = (int[])pr.elementAt(j);
		  // This check keeps a ring from being queued twice, so each one is removed exactly once.
		  if (!itemsToRemove.contains(prIdx)) {
			if (intArrayContains(prIdx,rIdx)) {
			  itemsToRemove.add(prIdx);
			}
		  }
		}
	  }
	}
	for (int i=0;i<itemsToRemove.size();i++) {
	  pr.remove(itemsToRemove.elementAt(i));
	}
	itemsToRemove.clear();
	return pr;
  }

  /** Find possible benzo-fused rings. */
  Vector findAllBenzoRings(Vector rings, Vector hwSet, Vector aromaticRings) {
	return new Vector();
  }

  /** Return the sub-chain name of this node. */
  String getPrefixName() {
	return getNodeName();
  }

  /** Return the node-group name of this node. */
  String getSuffixName() {
	return getNodeName();
  }

  /** Return the full name of this node. */
  String getGroupName(boolean needsParentheses) {
	return getNodeName();
  }

  void setupConnectionNodes(int[] leafNodes, int[] parentNodes) {}

  /** Return the name of this node without any functionalisation. */  
  String getNodeName() {
	// An empty cached name is recomputed on every call. A non-empty one is returned even if
	// componentRings changes later.
	if (cachedName==null || cachedName.length()==0)
	  cachedName = getNodeName(false);
	return cachedName;
  }

  /** Calculate the name of the node from its component rings. */
  String getNodeName(boolean isFunctionalised) {
	String nodeName = "";
	for (int i=0;i<componentRings.size();i++) {
	  RingSystem r = (RingSystem)componentRings.elementAt(i);
	  // Every ring name is followed by "-", so two rings "A" and "B" give "A-B-".
	  nodeName += r.getNodeName()+"-";
	}
	return nodeName;
  }

  void setRingSet(int[] indices) {}
  String getDictName() {return null;}
  String getSubstName() {return null;}
}
