package beldetia.marvin.syng;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Functional Parent structures are created for maximum carbon parent groups containing one 
 * or more charactering groups. Parent groups can be either carbon chains or preferred rings 
 * according to IUPAC rules.
 */
public class FunctionalParent  extends  CompositeMoleculeElement {

    // substitutionType types
	final static int TYPE_1 = 0;
	final static int TYPE_2A = 1;
	final static int TYPE_2B = 2;
	final static int TYPE_2C = 3;
	final static int TYPE_3 = 4;
	final static int TYPE_X = 5;
	int  substitutionType = TYPE_1;
    
    final static int PARENT_UNDECIDED = 0;
    final static int PARENT_ONLY_PH = 1;
    final static int PARENT_ONLY_SUBS = 2;
    final static int PARENT_BOTH = 3;
    int canBeParentStruct = PARENT_UNDECIDED;
    
    String dictName;   		// name of this node if it is treated as a parent node
    String dictSubstName; 			// substituent name of the node if it can be used as a substituent, like 'benzene' comp has 'ph' name
    
    private Vector parentConnectionAtoms = new Vector();
    private Vector groupConnectionAtoms = new Vector();
    
    MolAtom ringStartAtom = null;
    int groupRingIndices [];
	
	public FunctionalParent (Molecule mol) {
		pMol = mol;
	}
	/**
	 * Empty constructor
	 */
	public FunctionalParent () {
	}
	
	/**
	 * 
	 * @param	boolean needsParentheses - no use in this class
	 * @return	String - Composite name, the name of the node in the final IUPAC name.
	 */
    String getGroupName (boolean needsParentheses) {
    	return getNodeName ();
    }

    /**
     * 
     * @param	int[] leafNodes - its first element is used as the branchIdx of the node.
     * @param	int[] parentNodes - its first element is used as the locantIdx of the node.
     */
    void setupConnectionNodes (int[] leafNodes, int[] parentNodes) {
    	
    	// Null or empty arrays leave branchIdx and locantIdx unchanged.
    	if (leafNodes != null && leafNodes.length > 0)
    		branchIdx = leafNodes [0];
    	if (parentNodes != null && parentNodes.length > 0)
    		locantIdx = parentNodes [0];
    	
    }
    
    /**
     * 
     * @param	boolean isFunctionalised - dummy boolean 
     * @return	String nodeName - the name of the node in the final IUPAC name
     */
    String getNodeName (boolean isFunctionalised) {
    	return getNodeName ();
    }
    
    /**
     * 
     * @return	String nodeName - the name of the node in the final IUPAC name.
     */
    String getNodeName () {
    	String name = null;
    	if (isParentHydride() || haveAnhydrideParent()) {
    		name = dictName;
    	} else {
	    	// dictName must be non-null here. A word used for both parent and substituent gets
	    	// "yl" appended after checkElision.
	    	if (dictName.equals (dictSubstName)) {
	    		name = checkElision (dictSubstName, "yl", 2);
	    		name += "yl";
	    	} else {
	    		name = dictSubstName;
	    	}
    	}
    	return name;
    }
    
    /**
     * Method to generate IUPAC numbering
     */
    void generateIUPACNumbering () {
    	// Once parentConnectionAtoms is filled, later calls only reset locantIdx from its first
    	// atom. Branch index and substituent numbering are not recomputed.
    	if (parentConnectionAtoms != null && parentConnectionAtoms.size() > 0) {
    		MolAtom atom = (MolAtom) parentConnectionAtoms.elementAt (0);
    		locantIdx = pMol.indexOf (atom);
    	} else if (parent != null && parent.compositeIndices != null && !isParentHydride) {

    		int [] parentIdx = parent.compositeIndices;

    		// Argument order matters: this call supplies the parent connection atoms and
    		// locantIdx, the swapped call below supplies branchIdx.
    		int [] cNodes =  findConnectionPoints (parentIdx, compositeIndices);
    		
    		for (int i = 0; i < cNodes.length; i++) {
    			parentConnectionAtoms.add (pMol.getAtom (cNodes [i]));
    		}
    		
    		if (cNodes != null && cNodes.length > 0)
    			locantIdx = cNodes [0];
    		
		    cNodes =  findConnectionPoints (compositeIndices, parentIdx);
    		
		    if (cNodes != null && cNodes.length > 0)
    			branchIdx = cNodes [0];
		    
		    int [] ringAtomIdx = getRingAtomIndices();
		    if (ringAtomIdx != null && ringAtomIdx.length > 0)
		    	generateSubstituentNumbering (branchIdx);
        } else if (isParentHydride) {

    		int [][] querySSSR = originalQuery.getSSSR ();
    		// Rings in the query select ring numbering. A set ringStartAtom fixes locant 1,
    		// otherwise all starts and directions are compared.
    		if (querySSSR.length > 0) {
    			if (ringStartAtom != null) {
    				generateAsymmetricNumbering ();
    			} else {
    				generateSymmetricNumbering ();
    			}
    		} else if (hasGroupHeteroAtom() && childrenSize() > 0) {
    			if (useMaps () || !isQuerySymmetric()) {
        			
	    			// Find the maximum index value from the composite indices
	    			int maxIdx = 0;
	    			for (int i = 0; i < compositeIndices.length; i++) {
	    				if (compositeIndices [i] > maxIdx)
	    					maxIdx = compositeIndices [i];
	    			}
    			
    				// The array is indexed by molecule atom index, so it is sized by the largest
    				// composite index; atoms outside the node keep 0. The k-th query atom with a
    				// nonzero map number gives its map number to compositeIndices[k], so both must
    				// list the atoms in matching order.
    				IUPAC_Numbering = new int [maxIdx + 1];
    				int count = 0;
    				for (int i = 0; i < originalQuery.getAtomCount(); i++) {
    					MolAtom atom = originalQuery.getAtom (i);
    					int aMap = atom.getAtomMap();
    					if (aMap != 0) {
    						IUPAC_Numbering [compositeIndices [count]] = aMap;
    						count++;
    					}
    				}
    			} else {
    				generateChainNumbering ();
    			}
    		}
    	}
    }
    
    /**
     * Generate the numbering of a non cyclic node, except for simple, symmetrical chains
     */
    void generateChainNumbering () {
    	
    	Vector nameVect = new Vector ();
    	Vector atomVect = new Vector ();
    	
    	for (int i = 0; i < childrenSize(); i++) { 
    		
    		CompositeMoleculeElement child = (CompositeMoleculeElement) getChild (i);
    		nameVect.add (child.getNodeName ());
    		
    		int cAtom = child.getLocantIdx ();
    		atomVect.add (pMol.getAtom (cAtom));
    	}
    	
    	Vector pair = new Vector ();
		pair.add (nameVect);
		pair.add (atomVect);
		
    	pair = naturalSortVectors (pair);
    	
    	// Requires at least one child; firstElement throws NoSuchElementException on an empty
    	// vector.
    	MolAtom startAtom = (MolAtom) atomVect.firstElement ();
    	int startIdx = pMol.indexOf (startAtom);
    	
    	// The chain is numbered from the start atom by breadth-first order restricted to
    	// compositeIndices, e.g. chainOrder [7,3,9] gives atom 7 locant 1, atom 3 locant 2 and
    	// atom 9 locant 3.
    	BreadthFirstSearch bfs = new BreadthFirstSearch (pMol.getCtab());
    	bfs.setRootNode (startIdx);
    	int[] chainOrder = bfs.doBreadthFirstSearch (compositeIndices);
    	
    	// Find the maximum index value from the indices
    	int maxIdx = 0;
    	for (int i = 0; i < chainOrder.length; i++) {
    		if (chainOrder [i] > maxIdx) 
    			maxIdx = chainOrder [i];
    	}
    	IUPAC_Numbering = new int [maxIdx + 1];

    	for (int i = 0; i < chainOrder.length; i++) {
    		IUPAC_Numbering [chainOrder [i]] = i + 1;
    	}
    	
    	// Children are then replaced by the sorted second vector so they follow the name order.
    	Vector newChildVect = new Vector ();
    	nameVect.clear();
    	
    	for (int i = 0; i < childrenSize(); i++) { 
    		
    		CompositeMoleculeElement child = (CompositeMoleculeElement) getChild (i);
    		nameVect.add (child.getNodeName ());
    		newChildVect.add (child);
    	}
    	
    	pair.clear();
		pair.add (nameVect);
		pair.add (newChildVect);
		
    	pair = naturalSortVectors (pair);
    	
    	replaceChildVector ((Vector) pair.elementAt (1));
    }
	     
    /**
     * Generate the numbering for asymmetrical rings
     *
     */
     void generateAsymmetricNumbering () {
    	 
    	 int [] ringOrder = getRingAtomIndices ();	// Already ordered

    	 String dirForward = new String ();

    	 dirForward += generateConnectedGroupString	(cPGroups, 	ringStartAtom, ringOrder);
    	 dirForward += generateConnectedGroupString	(cFGroups, 	ringStartAtom, ringOrder);
    	 dirForward += generateBranchNumString 		(ringOrder);
    	 dirForward += generateAlphabeticalString 	(ringOrder);
    	 
    	 int [] reverseOrder = new int [ringOrder.length];
    	 // The start atom stays first and the remaining atoms are walked the other way round, e.g.
    	 // [a,b,c,d] becomes [a,d,c,b].
    	 reverseOrder [0] = ringOrder [0];

    	 for (int i = 1; i < reverseOrder.length; i++) {
    		 reverseOrder [i] = ringOrder [ringOrder.length - i];
    	 }

    	 String dirReverse = new String ();
    	 dirReverse += generateConnectedGroupString	(cPGroups, 	ringStartAtom, reverseOrder);
    	 dirReverse += generateConnectedGroupString	(cFGroups, 	ringStartAtom, reverseOrder);
    	 dirReverse += generateBranchNumString 		(reverseOrder);
    	 dirReverse += generateAlphabeticalString 	(reverseOrder);

    	 // Find the maximum index value from the indices
    	 int maxIdx = 0;
    	 for (int i = 0; i < ringOrder.length; i++) {
    		 if (maxIdx < ringOrder [i])
    			 maxIdx = ringOrder [i];
    	 }

    	 IUPAC_Numbering = new int [maxIdx + 1];
    	 
    	 boolean doForward = false;
    	 // A lexicographically lower string means lower locants for the listed groups. The forward
    	 // order is taken only when the reversed string is strictly higher.
    	 if (dirReverse.compareTo (dirForward) > 0) {
    		 doForward = true;
    	 } else if (childrenSize() > 0 && dirReverse.compareTo (dirForward) == 0) {
    		 
    		 reArrangeChildrenByAlphabeticOrder ();
    		 CompositeMoleculeElement firstChild = (CompositeMoleculeElement) getChild (0);
    		 int firstChildBranch = firstChild.getBranchIdx ();

    		 // Compare the branch indices
    		 int forwardOrder = intArrayContains (ringOrder, firstChildBranch);
    		 int backwardOrder = intArrayContains (reverseOrder, firstChildBranch);
    		 if (forwardOrder < backwardOrder) 
    			 doForward = true;
    		 else
    			 doForward = false;
    	 }
    	 if (doForward) {
    		 for (int i = 0; i < ringOrder.length; i++)
    			 IUPAC_Numbering [ringOrder [i]] = i + 1;
    	 } else {
    		 // the start atom keeps locant 1, the rest is numbered backwards
    		 for (int i = 0; i < ringOrder.length; i++)
    			 IUPAC_Numbering [ringOrder [i]] =  (ringOrder.length - i) % ringOrder.length + 1;
    	 }
     }
     
     /**
      * Generate the string of the ring connected groups
      * @param	Vector groupV - Either the Prinicipal characteristic group vector or free atoms
      * @param	MolAtom startAtom - Ring starting mapped atom.
      * @param	int[] ringOrder - Indices of the ring atoms
      * @return	String groupString - The invariant directional string (Like PLP2)
      */
     String generateConnectedGroupString	(Vector groupV, MolAtom startAtom, int[] ringOrder) {
    	 
    	 String groupString = new String ();

    	 for (int i = 0; i < ringOrder.length; i++) {
    		 
    		 int atomIdx = ringOrder [i];
    		 
    		 MolAtom atom = pMol.getAtom (atomIdx);
    		 for (int j = 0; groupV != null && j < groupV.size(); j++) {
    			 CompositeMoleculeElement group = (CompositeMoleculeElement) groupV.elementAt (j);

    			 if (group.isGroupConnectedTo (atom))
    				 groupString += new Character 	(Character.forDigit 
    						 								(i + 1,  32)).toString();
    		 }
    	 }

    	 return groupString;
     }

     /**
      * Generate the branch numbering string
      * @param	int[] ringOrder - Indices of the ringAtoms
      * @return	String branchStr - The invariant directional string
      */
     String generateBranchNumString 		(int[] ringOrder) {

    	 String branchStr = new String ();

    	 for (int i = 0; i < ringOrder.length; i++) {

    		 MolAtom atom = pMol.getAtom (ringOrder [i]);
    		 int bondCount = atom.getBondCount();  
    		 // Atoms with at most two explicit bonds are skipped. One position character is
    		 // appended per bond that leaves compositeIndices, so an atom with two outside bonds
    		 // contributes its position twice.
    		 if (bondCount > 2) {
    			 for (int j = 0; j < bondCount; j++) {
    				 MolBond bond = atom.getBond (j);
    				 MolAtom other = bond.getOtherAtom (atom);
    				 int otherIdx = pMol.indexOf (other);
    				 if (intArrayContains (compositeIndices, otherIdx) < 0)
    					 branchStr += new Character 	(Character.forDigit 
    																	(i + 1,  32)).toString();
    			 }
    		 }
    	 }

    	 return branchStr;
     }
     
     /**
      * Generate the symmtrical rings numbering
     */
     void generateSymmetricNumbering	() {
    	 
    	 int [] ringOrder = getRingAtomIndices ();

    	 if (isParentHydride) {
    		 Vector numStrs = new Vector ();
    		 Vector atomOrders = new Vector ();
    		 
        	 // Every ring atom is tried as locant 1 in both directions, which gives 2n candidate
        	 // orders. The concatenation order cFCGroups, cPGroups, cFGroups, branches, alphabetical
        	 // order sets the priority of the comparison.
        	 for (int i = 0; i < ringOrder.length; i++) {
        		 MolAtom ringAtom = pMol.getAtom (ringOrder [i]);
        		 // This is i itself when ringOrder has no duplicate indices. dirIdx is the next
        		 // atom, wrapping from the last back to index 0.
        		 int startIdx = intArrayContains (ringOrder, ringOrder [i]);
        		 int dirIdx = (startIdx == ringOrder.length - 1) ? 0 : startIdx + 1;
        		 
        		 int [] newOrder = reorderRing (startIdx, dirIdx, ringOrder);
        		 
        		 String dirStr = new String ();
        		 dirStr += generateConnectedGroupString (cFCGroups, ringAtom, newOrder);
        		 dirStr += generateConnectedGroupString (cPGroups, ringAtom, newOrder);
        		 dirStr += generateConnectedGroupString (cFGroups, ringAtom, newOrder);
        		 dirStr += generateBranchNumString		(newOrder);
        		 dirStr += generateAlphabeticalString	(newOrder);
        		 
        		 numStrs.add (dirStr);
        		 atomOrders.add (newOrder);
        	 }
        	 
        	 for (int i = 0; i < ringOrder.length; i++) {
        		 MolAtom ringAtom = pMol.getAtom (ringOrder [i]);
        		 int startIdx = intArrayContains (ringOrder, ringOrder [i]);
        		 // Same candidates walked the other way. The previous atom wraps from index 0 to
        		 // the last index.
        		 int dirIdx = (startIdx == 0) ? ringOrder.length - 1 : startIdx - 1;
        		 
        		 int [] newOrder = reorderRing (startIdx, dirIdx, ringOrder);
        		 
        		 String dirStr = new String ();
        		 dirStr += generateConnectedGroupString (cFCGroups, ringAtom, newOrder);
        		 dirStr += generateConnectedGroupString (cPGroups, ringAtom, newOrder);
        		 dirStr += generateConnectedGroupString (cFGroups, ringAtom, newOrder);
        		 dirStr += generateBranchNumString		(newOrder);
        		 dirStr += generateAlphabeticalString	(newOrder);
        		 
        		 numStrs.add (dirStr);
        		 atomOrders.add (newOrder);
        	 }
        	 
        	 Vector pair = new Vector ();
     		 pair.add (numStrs);
     		 pair.add (atomOrders);
     		 
        	 pair = naturalSortVectors (pair);
        	 
        	 atomOrders = (Vector) pair.elementAt (1);
        	 
        	 // The lowest dirString is in the first place in the Vector
        	 int [] reordered = (int[]) atomOrders.firstElement ();
        	 
        	 // Now generate numbering from it
        	 // Find the maximum index value from the indices
        	 int maxIdx = 0;
        	 for (int i = 0; i < reordered.length; i++) {
        		 if (maxIdx < reordered [i]) 
        			 maxIdx = reordered [i];
        	 }

        	 IUPAC_Numbering = new int  [maxIdx + 1];
        	 
        	 for (int i = 0; i < reordered.length; i++) {
        		 IUPAC_Numbering [reordered [i]] = i + 1;
        	 }
         }
     }
     
     /**
      * Generate the numbering for the substituents connected to cyclic suffix and prefix only types
      * @param linkAtom - index of the atom linking the node to its parent
      */
     void generateSubstituentNumbering					(int linkAtom) {
    	 
        int [] ringOrder = getRingAtomIndices ();
        int linkIdx = intArrayContains (ringOrder, linkAtom);

        // If the link atom is not on the ring, IUPAC_Numbering is left unchanged.
        if (linkIdx >= 0) {
        	int dirIdx = (linkIdx == ringOrder.length - 1) ? 0 : linkIdx + 1;
            int[] forward = reorderRing (linkIdx, dirIdx, ringOrder);
            
            MolAtom aLink = pMol.getAtom (linkAtom);
            String dirForward = generateConnectedGroupString (cFGroups, aLink, forward);
            dirForward += generateBranchNumString (forward);
            
            dirIdx = (linkIdx == 0) ? ringOrder.length - 1 : linkIdx - 1;
            int[] reverse = reorderRing (linkIdx, dirIdx, ringOrder);
         
            String dirReverse = generateConnectedGroupString (cFGroups, aLink, reverse);
            dirReverse += generateBranchNumString (reverse);

            // Strict comparison, so equal strings select the reverse order.
            ringOrder = (dirForward.compareTo (dirReverse) < 0) ? forward : reverse;
            int maxIdx = 0;
            for (int i = 0; i < ringOrder.length; i++) {
                if (maxIdx < ringOrder [i]) {
                  	 maxIdx = ringOrder [i];
                }
            }
            IUPAC_Numbering = new int [maxIdx + 1];

            for (int i = 0; i < ringOrder.length; i++) {
            	IUPAC_Numbering [ringOrder [i]] = i + 1;
            }
         }
     }
     
     /**
      * Get the mapped ordered ring Atom indices
      * @return	int[] - ring atom indices.
      */
     int[] getRingAtomIndices () {
         
         // The result is cached in groupRingIndices. A null result (no start atom found) is not
         // cached, so it is recomputed on the next call. A non-cyclic group returns the current
         // groupRingIndices, null unless it was set elsewhere.
         if (isGroupCyclic () && groupRingIndices == null) {
         
	           int[][] sssr = pMol.getSSSR ();
	           int startIdx = -1;

	           if (ringStartAtom != null) {
	               startIdx = pMol.indexOf (ringStartAtom);
	           } else {
	               // Without ringStartAtom, the start is the first composite index that lies in
	               // any SSSR ring of the molecule.
	               for (int i = 0; i < compositeIndices.length && startIdx < 0; i++) { 
	                   for (int j = 0; j < sssr.length && startIdx < 0; j++) {
	                       if (intArrayContains (sssr [j], compositeIndices [i]) >= 0) {
		                    		startIdx = compositeIndices [i];
	                       }
	                   }
	               }
	           }
	
	           Vector sssrAtoms = new Vector ();

	           // Union of the atoms of all SSSR rings, each added once, since fused rings share
	           // atoms.
	           for (int i = 0; i < sssr.length; i++) {
	                for (int j = 0; j < sssr [i].length; j++) {
	                	MolAtom atom = pMol.getAtom (sssr [i][j]);
		                    if (!sssrAtoms.contains (atom))
		                        sssrAtoms.add (atom);
	                }
	           }
	
	           Vector compRingAtoms = new Vector ();
	
	           // Only ring atoms that belong to this node are kept, in compositeIndices order. The
	           // depth-first search below imposes the walking order.
	           for (int i = 0; i < compositeIndices.length; i++) {
	               MolAtom atom = pMol.getAtom (compositeIndices [i]);
	               if (sssrAtoms.contains (atom) && !compRingAtoms.contains (atom))
	                   compRingAtoms.add (atom);
	           }

           int[] ringOrder = null;
           
           if (startIdx >= 0) {
        	   
               int[] ringIndices = new int [compRingAtoms.size()];
               
               for (int i = 0; i < ringIndices.length; i++) {
                   
            	   MolAtom atom = (MolAtom)compRingAtoms.elementAt  (i);
                   ringIndices [i] = pMol.indexOf (atom);
               }
           
               // Order the ring atoms by a depth first search from the start atom
               DepthFirstSearch dfs = new DepthFirstSearch (pMol.getCtab(), startIdx);
               ringOrder = dfs.doDepthFirstSearch(ringIndices);
           }
           
           groupRingIndices = ringOrder;
       }
         return groupRingIndices;
     }
     
     /**
      * Sort ordered number arrays and items of vector in the same order
      * @param keys
      * @param items
      */
     void sortMaps (int [] keys, Vector items) {
    	 
 	    // Ascending bubble sort on keys, swapping items in step. items must have at least
 	    // keys.length elements. Equal keys are never swapped, so their order is kept.
 	    for (int i = keys.length - 1; i >= 0; i--) {
 	        for (int j = 1; j <= i; j++) {
  	        	int top = keys [j];
  	        	int bottom = keys [j - 1];
  	        	Object topV = items.elementAt (j);
  	        	Object bottomV = items.elementAt (j - 1);
  	          	if (bottom > top) {                      // compare the two neighbors
  	          		keys [j] = bottom;                     // swap keys[j] and keys[j-1]
  	          		keys [j - 1] = top;
  	            	items.setElementAt (bottomV, j);            // swap items[j] and items[j-1]
  	            	items.setElementAt (topV, j - 1);
  	          	}
  	        }
  	    }
     }
     
     boolean canBeParentHydride (NameComposite nameComposite) {
         
         boolean phCheck = true;
         
         // The nameComposite argument is not read. TYPE_2A, TYPE_2B and TYPE_2C keep the default
         // true.
         switch (substitutionType) {
		 case TYPE_1 :
		 case TYPE_3 :
		     phCheck = true;
		 	 break;
		 case TYPE_X :
		     phCheck = false;
		 	 break;
		 }

         if (dictName.equals ("%"))
        	 phCheck = false;
         
         return phCheck;
     }
     
     boolean canBeParentHydride () {
         
         // An empty or "%" dictName cannot be a parent hydride. A null dictName throws
         // NullPointerException.
         return (!(dictName.equals ("%") ||
        		 dictName.length() == 0));
     }
     
     int getTypeFlag () {
     	return substitutionType;
     }
     
     boolean isRetainedRingSenior (Vector rings) {
         
         // A non-cyclic group is never senior. ringAtoms is filled once and then reused.
         boolean isFPSenior = isGroupCyclic ();
         
         if (isFPSenior) {
        	 
	         if  (ringAtoms == null) {
	             ringAtoms = new Vector ();
	             for (int i = 0; i < compositeIndices.length; i++)
	                 if (isRingAtom (compositeIndices[i]))
	                     ringAtoms.add (pMol.getAtom (compositeIndices[i]));
	         }
	         
	         for (int i = 0; i < rings.size() && isFPSenior; i++) {
	
	        	 CompositeMoleculeElement ring = (CompositeMoleculeElement) rings.elementAt (i);
	             int[] rIdx =  ring.getCompositeIndices ();
	             
	             // The node stays senior only while its ring atom count is at least the index
	             // count of every given ring. An empty vector leaves it senior.
	             isFPSenior = ringAtoms.size() >= rIdx.length;
	         }
         
        }
         
         return isFPSenior;
     }
 	 String getAlternatePHName (boolean isFunctionalised) {
 		
 		String nodeName = "";
 		Hashtable altNameDict = dict.dAlternateNames;
 		
 		// The alternate name is looked up by querySMI. A missing or empty entry falls back to the
 		// node name.
 		if (querySMI != null)
 			nodeName = (String) altNameDict.get (querySMI);
 		
 		if (nodeName == null || nodeName.length() == 0)
 			nodeName = getNodeName (isFunctionalised);
 		
 		return nodeName;
 		
 	}

	boolean canBeParent () {
		
		boolean canBeParent = false;
		
		// The first call classifies the node from dictName and dictSubstName and caches the result
		// in canBeParentStruct. Later calls read only the cache, even if the names change.
		switch (canBeParentStruct) {
			case PARENT_UNDECIDED	:
				if (dictName != null && dictName.length() != 0) {
					if (dictSubstName != null && dictSubstName.length() != 0) {
						canBeParentStruct = PARENT_BOTH;
						canBeParent = true;
					} else {
						canBeParentStruct = PARENT_ONLY_PH;
						canBeParent = true;
					}
				} else {
					canBeParentStruct = PARENT_ONLY_SUBS;
				}
				break;
			case PARENT_ONLY_PH	:
			case PARENT_BOTH	:
				canBeParent = true;
				break;
			
		}
		
		return canBeParent;
	}
	boolean canBeSubstituent () {
		
		boolean canBeSubstituent = false;
		
		// Same classification as canBeParent, so whichever of the two runs first sets the cached
		// state.
		switch (canBeParentStruct) {
			case PARENT_UNDECIDED	:
				if (dictName != null && dictName.length() != 0) {
					if (dictSubstName != null && dictSubstName.length() != 0) {
						canBeParentStruct = PARENT_BOTH;
						canBeSubstituent = true;
					} else {
						canBeParentStruct = PARENT_ONLY_PH;
					}
				} else {
					canBeParentStruct = PARENT_ONLY_SUBS;
					canBeSubstituent = true;
				}
				break;
			case PARENT_ONLY_SUBS	:
			case PARENT_BOTH	:
				canBeSubstituent = true;
				break;
			
		}
		
		return canBeSubstituent;
	}
	
	boolean isParentOnly () {
		
		boolean isParentOnly = false;
		
		if (dictName != null && dictName.length() > 0) {
			isParentOnly = dictSubstName == null || dictSubstName.length() == 0;
		}
		
		return isParentOnly;		
	}

	boolean isSubstituentOnly () {
		
		boolean isSubstituentOnly = false;
		
		if (dictSubstName != null && dictSubstName.length() > 0) {
			isSubstituentOnly = dictName == null || dictName.length() == 0;
		}
		
		return isSubstituentOnly;		
	}

	boolean isParentAndSubstituent () {
		
		return (dictName != null && dictName.length() > 0) && 
		(dictSubstName != null && dictSubstName.length() > 0);
			
	}
	
	String getPrefixName () {
		return getNodeName (false);
	}

	String getSuffixName () {
		return getNodeName (false);
	}

	
	/**
	 * <p>Determines if the parameter contains the ring atom indices of this node.</p>
	 */
	boolean isRingPartCovering (int[] indices) {
		
		boolean isCovering = isGroupCyclic ();
		
		if (isCovering) {
			int[] ringIdx = getRingAtomIndices();
			isCovering = intArrayContains (indices, ringIdx);
		}
		
		return isCovering;
	}
	
	/**
	 * 
	 * @return	boolean useMaps - true if the querySMILES (Not the exportedSMILES which is public) has keyword "usemaps".
	 */
	boolean useMaps () {
		
		// Matches "usemaps" anywhere in querySMI. A null querySMI throws NullPointerException.
		return querySMI.indexOf ("usemaps") >= 0; 
	}
	
	String getDictName () {
		return dictName;
	}
	
	String getSubstName () {
		return dictSubstName;
	}

	/** "0" (no locant) for the single prefix of a ring of one element (chlorobenzene). */
	String getAtomLocant(int atomIdx) {
		return isLocantlessRingPrefix() ? "0" : super.getAtomLocant(atomIdx);
	}
}
