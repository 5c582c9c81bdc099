/*
 * Builds the naming tree of one molecule for substitutive or functional-class names. It sorts the
 * atoms into principal and functional hetero groups, rings, retained functional parents, RO and
 * oxy groups and aliphatic chains, then picks one fragment as the parent hydride, hangs the
 * remaining fragments under it and numbers the tree. The state all steps share is the molecule's
 * "pendingAtoms" property, an int array indexed by atom in which -1 marks an atom not yet claimed
 * by any fragment; resetPendingIndices refills it, the finders read it and the attach steps clear
 * entries. findParentHydride calls findPrincipalGroup itself and then dispatches on getPGPosition,
 * so principalGroups and functionalGroups are settled before a parent is chosen. decorateCore and
 * generateNumbering need a parent hydride, and the name builders then read principal-group
 * locants, multipliers and the detachable prefixes from the finished tree.
 */
package beldetia.marvin.syng;
import beldetia.marvin.modules.SmilesImport;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Root of the name tree: the chosen parent hydride is its child, and the candidate fragments wait
 * in the Vector fields below until they are attached under that parent or dropped. Many methods
 * edit these Vectors in place, and getters and allFragments hand out the same objects, so an edit
 * made through one path is seen through the others.
 */
public class NameComposite extends CompositeMoleculeElement
{
 	
	/**
	 * Keys are query SMILES strings of groups that can only be cited as prefixes; only containsKey
	 * is used. It stays null until setPrefixTable is called, and isPrefixOnly(String) dereferences
	 * it, so the table must be set before any element that is not a HeteroGroup is tested.
	 */
	Hashtable prefixTable = null;
	boolean isCyclic = false;
	/**
	 * Carbocyclic ring systems; hRings holds the ring systems with hetero atoms. fuseRings,
	 * getRingContainingNode, getRingParent and the ring selectors read both lists, and they look
	 * at the hetero rings first.
	 */
	Vector cRings = new Vector();
	Vector hRings = new Vector();
	/**
	 * Ring-bearing functional parents. Every reader casts the elements to FunctionalParent, and
	 * they are weighed next to retainedParts whenever a ring parent is chosen.
	 */
	Vector smrRings = new Vector();
	/**
	 * AliphaticChain objects. assembleFragments appends one per entry of aChainIndices and
	 * addToCarbonChains appends one more, so the list is grown and never rebuilt.
	 */
	Vector aChains = new Vector();
  	/**
  	 * Raw aliphatic chains as int[] atom-index arrays; the chain finders and
  	 * findPrincipalGroupAtoms cast the elements back to int[].
  	 */
  	Vector aChainIndices = new Vector();
  	
	// A container object whose sole purpose is to hold
	// two arrays of chain indices (public access).
	public class chainContainer
	{
		/**
		 * Chains, as atom-index arrays, whose atoms are all carbon; hChain holds the chains with
		 * at least one atom of another element, as sorted by separateCarbonAndHeteroChains.
		 */
		public int[][] cChain;
		public int[][] hChain;
      
		chainContainer(int[][] cChains, int[][] hChains)
		{
			cChain = cChains;
			hChain = hChains;
		}
	} // chainContainer


	public NameComposite(Molecule m)
	{
		this.pMol = m;
	}

	/**
	 * HeteroGroups cited as the suffix. findPrincipalGroup and setPrincipalGroups replace this
	 * Vector object, and removeCovered and findParentHeteroGroup shrink it in place.
	 */
	Vector principalGroups   = new Vector();
  	Vector functionalGroups  = new Vector();
  	/**
  	 * Retained FunctionalParent fragments. Several pruning methods assign a new Vector to this
  	 * field, so a list that captured the old object, such as allFragments, keeps the old contents.
  	 */
  	Vector retainedParts     = new Vector();
  	/**
  	 * Retained parts that substituteRetainedGroups found covering a group; a part is added at most
  	 * once.
  	 */
  	Vector substitutingParts = new Vector();
  	Vector atomsInRetainedParts = new Vector();
  	/**
  	 * FunctionalClass fragments. Where a senior one is needed, the first element is taken;
  	 * checkFunctionalClassNomenclature trims the list to the parts sharing the first part's query
  	 * molecule.
  	 */
  	Vector fcParts           = new Vector();	
  	/**
  	 * Oxy hetero groups given by setOxyGroups. retrieveCoveredOxy and salvageCoveredOxyGroups copy
  	 * the ones tied to a covered RO group into functionalGroups.
  	 */
  	Vector oxyGroups         = new Vector();
  	Vector acylGroups        = new Vector();
  	Vector vBRings           = new Vector();
	/**
	 * True when the principal group can only be a prefix. isPGPrefixOnly, findPrincipalGroup and
	 * rearrangeHeteroGroups only ever set it to true, and isPGPrefixOnly stops recomputing it once
	 * it is true.
	 */
	boolean principalGroupIsPrefixOnly = false;	
	/**
	 * Dictionary selectors for findHeteroGroups and reAssignHeteroGroups: REASSIGN_GROUPS picks
	 * the dictionary's RA group vector, and any other value falls to the default case and picks
	 * the Ch group vector.
	 */
	final int HETERO_GROUPS = 0;
   	final int REASSIGN_GROUPS   = 1;
	/**
	 * Number of SSSR rings each atom lies in, indexed by atom. initRingAtomCounts fills it, and it
	 * must be filled before addToRings hands it to each ring.
	 */
	int[] ringAtomCounts;
	boolean useMultiplicative = false;
	/**
	 * Sets of equal branches for multiplicative naming; each entry is a Vector of int[] atom sets,
	 * as purgeOverlappingBranches and findSymmetricStem read them.
	 */
	Vector multBranches = new Vector();
	/**
	 * Symmetric stem found by findStemCore; it is set only while it is still null.
	 */
	MolComposite stem;
	Vector groupsCoveredByStem = null;
	/**
	 * Results of treeSanityCheck: TREE_OK when every atom is covered by a tree node and no node
	 * appears twice, DANGLING_ATOMS when some atom is left over, TREE_ERROR when a node repeats.
	 */
	static final int TREE_OK = 0;
	static final int NAME_OK = 1;
	static final int DANGLING_ATOMS = 2;
	static final int TREE_ERROR = 3;
	static final int DICT_ERROR = 4;
	static final int NAME_ERROR = 5;
	static final int LOCANT_ERROR = 6;
	/**
	 * Nomenclature kinds stored in nomenclatureType; of these, only FUNCTIONAL_CLASS is set
	 * anywhere in this class, by checkFunctionalClassNomenclature.
	 */
	static final int SUBSTITUTIVE = 0;
	static final int FUNCTIONAL_CLASS = 1;
	static final int REPLACEMENT = 2;
	static final int MULTIPLICATIVE = 3;
	int nomenclatureType = SUBSTITUTIVE;
	Vector fusedRings = null;
	/**
	 * Cache for getFusedSet(); it is computed from pMol's SSSR on first use and not refreshed
	 * afterwards.
	 */
	Vector fusedSet = null;
	/**
	 * ROGroup fragments. Each carries a link oxygen, and selectAttachableFragments only lets one
	 * attach to the tree through that oxygen.
	 */
	Vector roGroups = new Vector();
	/**
	 * Built by assembleFragments as a Vector of the field Vectors themselves (roGroups,
	 * principalGroups and so on), not of copies, so removeCovered shrinks those fields directly.
	 */
	Vector allFragments;
	/**
	 * Stores one branch set; purgeOverlappingBranches and findSymmetricStem expect it to be a
	 * Vector of int[] atom sets.
	 */
	void addToBranches(Vector structure) { multBranches.add(structure); }
	void addToHeteroGroups(HeteroGroup hg){ functionalGroups.add(hg); }	
	/**
	 * Concatenates the children's names in child order; with no children the result is the empty
	 * string.
	 */
	String getIUPACName()
	{
		String theName = "";

		for(int i = 0; i < childrenSize(); i++)
		{
			theName = theName + getChild(i).getIUPACName();
		}

		return theName;
	}
	
	// Selects the principal chain by applying the chain
	// selection criteria one after another until a single
	// chain remains.
	AliphaticChain findPrincipalChain()
	{
		// Applies the chain criteria in a fixed order, each only while more than one candidate is
		// left, and fixes the winner through setPrincipalChain. All steps sit inside the test for
		// a non-empty candidate list, so with no candidate pc comes back with no indices set;
		// buildPrincipalChain checks for exactly that null.
		boolean foundPrincipalChain = false;
		AliphaticChain pc			= new AliphaticChain(this.pMol);     
     
		// The first criterion also builds the candidate list: the chains that carry the most
		// principal groups.
		int[][] pcIdx = pc.getChainsWithMostPrincipalGroups(principalGroups);
     
     		BreadthFirstSearch bfs;

		if (pcIdx.length > 0) {
	  		if (pcIdx .length == 1)
			{
	     			foundPrincipalChain = true;
	     			setPrincipalChain(pc,pcIdx[0]);
	  		}
	  		else
			{
	     			// With several candidates, each is replaced by a breadth-first walk over its
	     			// own atoms that starts at its first terminal carbon, so the later criteria,
	     			// which compare locants, see every chain in path order from one end.
	     			bfs = new BreadthFirstSearch(pMol.getCtab());
	     			for(int i = 0; i < pcIdx.length; i++)
				{
						int[] terminals = getTerminalCs(pMol,pcIdx[i]);
						
						bfs.setRootNode(terminals[0]);
						int[] tree = bfs.doBreadthFirstSearch(pcIdx[i]);
						pcIdx[i] = tree;
	     			}
	  	}
	  
		if(!foundPrincipalChain) {
	     	// Each later step narrows pcIdx. Example: three chains tie on principal groups, two of
	     	// them have the most multiple bonds, and one of those two is longer; that chain is
	     	// fixed at the length step.
	     	pcIdx = pc.getChainsWithMaxMultipleCount(pcIdx);
	     	if (pcIdx.length == 1) {
				   	foundPrincipalChain = true;
		    		setPrincipalChain(pc,pcIdx[0]);
	     	}
	  	}

	  	if(!foundPrincipalChain) {
	      	// search for the longest chain
	      	// if there is a tie, choose the chain with a maximal number of double bonds.
	  		pcIdx = pc.getLongestChains(pcIdx);
	      	if(pcIdx.length == 1) {
					foundPrincipalChain = true;
		    		setPrincipalChain(pc,pcIdx[0]);
	      	}
	  	}

		if(!foundPrincipalChain) {
	      	pcIdx = pc.getChainsWithMaxDoubleCount(pcIdx);
	      	if (pcIdx.length == 1) {
			   		foundPrincipalChain = true;
		   			setPrincipalChain(pc,pcIdx[0]);
	      	}
		}

	  	if(!foundPrincipalChain) {
		   	// From here on the criteria compare locants: lower locants for the principal groups,
		   	// then for all multiple bonds, then for double bonds only.
		   	pcIdx = pc.getChainsWithLowerPGLocants(pcIdx, principalGroups);
		   	if (pcIdx.length == 1) {
		   		foundPrincipalChain = true;
		    	setPrincipalChain(pc,pcIdx[0]);
		  	}
		}

		if(!foundPrincipalChain) {
	   	 	pcIdx = pc.getChainsWithLowerLocantsForMultipleBonds(pcIdx);
	      		if (pcIdx.length == 1) {
	         			foundPrincipalChain = true;
		       			setPrincipalChain(pc,pcIdx[0]);                                                                          
		  	}
		}
		
	  	if(!foundPrincipalChain) {
		   	pcIdx = pc.getChainsWithLowerLocantsForDoubleBonds(pcIdx);
		   	if (pcIdx.length == 1) {
					foundPrincipalChain = true;
					setPrincipalChain(pc,pcIdx[0]);
		  	}
		}

		if(!foundPrincipalChain) {
	    	// next chain selection criterion: chain with most prefixes.
			pcIdx = pc.getChainsWithMaxPrefixes(pcIdx, functionalGroups);
			if (pcIdx.length == 1) {
				foundPrincipalChain = true;
		    	setPrincipalChain(pc,pcIdx[0]);
	  		}
		}

		if(!foundPrincipalChain) {
		  	pcIdx = pc.getChainsWithMaximalBranches(pcIdx);
		   	if (pcIdx.length == 1) {
		      	foundPrincipalChain = true;
			  	setPrincipalChain(pc,pcIdx[0]);
		    }
		}

		if(!foundPrincipalChain) {
		  	pcIdx = pc.getChainsWithLowestAlphabeticalLocants(pcIdx);
		  	if (pcIdx.length == 1) {
		        	foundPrincipalChain = true;
		  			setPrincipalChain(pc,pcIdx[0]);
		  	}
			else {
			  // When even the alphabetical criterion leaves a tie, the first remaining chain is
			  // used.
			  setPrincipalChain(pc,pcIdx[0]);
			}
		}

   	// Every step that decided left exactly one entry, so pcIdx[0] is the chosen chain. Groups
   	// touching it get this chain's atom as their first parent connection.
   	rearrangeHeteroConnectionNodes(pcIdx[0]);
	}  
	
	// Empty candidate list: pc has neither indices nor pending-set changes.
	return pc;
	} // findPrincipalChain()
	
	void setPrincipalChain(AliphaticChain pc, int[] idx)
	{
		 pc.setCompositeIndices(idx);		
		 pc.removeFromPendingIndices(idx);
	}

	// finds the principal chain of a branch, starting at the given root atom
	AliphaticChain findPrincipalChain(int[] branch, int rootIdx)
	{
     		// Picks the principal chain of one branch, seen from rootIdx. A carbon root starts the
     		// walk at itself, and otherwise the walk starts at the branch's first carbon. With a
     		// non-carbon root and no carbons in the branch, the result is null, and callers test
     		// for that.
     		AliphaticChain pc = new AliphaticChain(this.pMol);           		
     		int[] carbonIndices = getCarbons(branch);
		
		BreadthFirstSearch bfs = new BreadthFirstSearch(pMol.getCtab());
			
		MolAtom root = this.pMol.getAtom(rootIdx);
		int[][] chains = null;
					
		if(root.getAtno() == 6)
			{
				bfs.setRootNode(rootIdx);
			}
			else if(carbonIndices.length > 0)			
		    bfs.setRootNode(carbonIndices[0]);			
				 	  		
		else {
			pc = null;
		}
		
		// findPaths yields the candidate chains as paths through the breadth-first tree of the
		// branch's carbons, anchored at rootIdx.
		if(carbonIndices.length > 0) {
	  		int[] tree = bfs.doBreadthFirstSearch(carbonIndices);
     				// The criteria below follow the same order as in findPrincipalChain(), but
     				// each is applied only while more than one chain is left.
     				chains = pc.findPaths(tree, rootIdx);

     				// application of the selection rules.
					
					chains = pc.getChainsWithMostPrincipalGroups(principalGroups, chains);
					if(chains.length > 1) {
	    				chains = pc.getChainsWithMaxMultipleCount(chains);
					}
					if(chains.length > 1) {
		  				chains = pc.getLongestChains(chains);
					}
					
					if(chains.length > 1) {
	   					 chains = pc.getChainsWithMaxDoubleCount(chains);
					}
					
				    if(chains.length > 1) {                                                                           
		   				chains = pc.getChainsWithLowerPGLocants(chains, principalGroups);
					}					
		          
					if(chains.length > 1) {
						chains = pc.getChainsWithLowerLocantsForMultipleBonds(chains);
					}
					
					if(chains.length > 1) {
		   				chains = pc.getChainsWithLowerLocantsForDoubleBonds(chains);
					}
					                        // next criterion is to select a chain with maximal number of substituent groups (prefixes)
						    

					Vector mergedGroups = new Vector(); 
					
					// For the prefix count, principal and functional groups are merged, principal
					// groups first, so groups of both kinds count as substituents here.
					if(chains.length > 1) {
						for(int i = 0; i < principalGroups.size(); i++)
	   						mergedGroups.add(principalGroups.elementAt(i));
							
						for(int i = 0; i < functionalGroups.size(); i++)
	    					mergedGroups.add(functionalGroups.elementAt(i));	
	    					
						chains = pc.getChainsWithMaxPrefixes(chains, mergedGroups);					
					}
					
					if(chains.length > 1) {
					  pc.getChainsWithLowestPrefixLocants(chains, mergedGroups);                                                                           
		   			}					
		   			
		   			if(chains.length > 1) {
		   			}
		   			
					if(chains.length > 1) {
		   				chains = pc.getChainsWithLowestAlphabeticalLocants(chains);
		   			}					
											
					// The first remaining chain wins. Its multiple-bond indices and the branch
					// root are stored on it, and the hetero groups touching it are re-anchored to
					// it.
					if(chains.length != 0) {
						int[] selectedChain = chains[0];
						pc.setCompositeIndices(selectedChain);	
						pc.calculateMultipleBondIndices(selectedChain);	
						pc.setBranchIdx(rootIdx);											
					
		 				rearrangeHeteroConnectionNodes(selectedChain);		 				
					}
				}
				
								
	return pc;
	} // findPrincipalChain()
	
	  String getBaseName() 
	{
		// The name is computed once and cached in cachedName, so later changes to the principal
		// groups or to the parent hydride do not change it.
		if(cachedName == null) 
		{
			cachedName = new String();	
			CompositeMoleculeElement pg;
			
			switch(principalGroups.size()) 
			{
			/* Pure, saturated hydrocarbons fall under this case.*/
			case 0:
				// No principal group, as in a saturated hydrocarbon: the parent hydride's name
				// alone.
				cachedName = this.parentHydride.getNodeName();	
			break;
			
			case 1:
				cachedName = this.parentHydride.getNodeName();
				pg  = (CompositeMoleculeElement)principalGroups.elementAt(0);
				String groupLocant = pg.getLocant();

				// One principal group. The locant is shown when it is "1" or the group demands
				// one. Example with names P and G: locant "2" on a group that needs none gives
				// "PG", while locant "1" gives "P-1-G".
				if(groupLocant.compareTo("1") == 0 ||
					pg.groupNeedsLocant())
				{
						cachedName = cachedName + "-" + pg.getLocant() + "-" + pg.getNodeName();
				}
				else {
						cachedName = cachedName + pg.getNodeName();	
				}			
					
			break;
			
			default:
				cachedName = this.parentHydride.getNodeName();

				pg = (CompositeMoleculeElement)principalGroups.elementAt(0);
				// Several principal groups: the multiplier comes from their count, and after the
				// loop pg holds the last group, whose node name and locant rule are used for all
				// of them.
				String multiplier = getMultiplier(principalGroups.size());
				Vector locants = new Vector();
					
				for(int i = 0; i < principalGroups.size(); i++) {	
  				pg = (CompositeMoleculeElement)principalGroups.elementAt(i);										
  				locants.add(pg.getLocant());
  		  }
  		  	
  		  	// The locants are ordered by bubbleSortStringVector, that is as strings, and then
  		  	// joined with commas.
  		  	locants = bubbleSortStringVector(locants);
  		  				
  		  String locantString = "";
					 				 
  			for(int i = 0; i < locants.size(); i++) {
  				locantString = locantString + (String)locants.elementAt(i);
  				if(i != locants.size() - 1) {
  					locantString = locantString + ",";	
  				}
  		  }
							
					
					// Example: groups at "3" and "1", sorted to 1 then 3, give P + "-1,3-" +
					// multiplier + G when the last group needs locants, and otherwise P +
					// multiplier + G.
					if(pg.groupNeedsLocant()) {
				  	cachedName = cachedName + "-" + locantString	+ "-" + multiplier + pg.getNodeName();
				}
				else {
  					cachedName = cachedName + multiplier + pg.getNodeName();
				}
			break;
			}	// switch
		} //if
	return cachedName;
	} // getBaseName()
	
	String getGroupName(boolean needsParentheses) 
	{ 
		// A fixed label; the parentheses flag is ignored.
		return "NameComposite"; 
	}

	Vector getFunctionalGroups()
	{
		return functionalGroups;
	}

	Vector getPrincipalGroups()
	{
		return principalGroups;
	}
	
	void setPrincipalGroups(Vector pgs)
	{
		principalGroups = pgs;
	}

	void setFunctionalGroups(Vector fgs)
	{
		// The old Vector is cleared before it is replaced, so any other holder of that object sees
		// it empty afterwards.
		functionalGroups.clear();
		functionalGroups = fgs;
	}
	
	CompositeMoleculeElement	parentHydride = null;
	CompositeMoleculeElement getParentHydride()
	{
		return parentHydride;
	}
		
	void setParentHydride(CompositeMoleculeElement ph)
	{
		// Besides linking, this marks the parent hydride's atoms as no longer pending and makes it
		// a child of this root. A null argument fails at the first line.
		ph.isParentHydride = true;
		parentHydride = ph;
		this.removeFromPendingIndices(ph.getCompositeIndices());
		addChild(ph);
	}

	String getFunctionalizedPHName()
	{
		String rootName = "";
		
		if(parentHydride instanceof AliphaticChain) {
			((AliphaticChain)parentHydride).findLongestChain(parentHydride.getCompositeIndices());
		} else
		if(parentHydride instanceof HeteroGroup) {
			
		}
				
		// Prefix-only path: the parent hydride is numbered from the attachment atoms of the
		// functional groups, and its alternate name is used, with no suffix.
		if(isPGPrefixOnly())
		{
			int[] fgIndices = new int[functionalGroups.size()];
			for (int i = 0; i < functionalGroups.size(); i++){
				HeteroGroup fg = (HeteroGroup)functionalGroups.elementAt(i);
				fgIndices[i] = fg.getParentConnectionNode();
			} // for
			
			parentHydride.generateIUPACNumbering(fgIndices);			
			rootName += parentHydride.getAlternatePHName(true);
		}
		else
		{
			// Suffix path: numbering starts from the principal groups' parent connection atoms, so
			// those atoms get the lowest locants the numbering allows.
			int[] pgIndices = new int[principalGroups.size()];
			for (int i = 0; i < principalGroups.size(); i++){
				HeteroGroup pg = (HeteroGroup)principalGroups.elementAt(i);
				pgIndices[i] = pg.getParentConnectionNode();
			} // for
	
			parentHydride.generateIUPACNumbering(pgIndices);
			String phName = parentHydride.getNodeName(true);
			  
			// check for and find dash (-) separator
			int dashIdx = phName.indexOf("-");
			String parentName = new String();
			String parentFuncName = new String();
							
			// Splits the parent name at its first dash. A dash at index 0 counts as no dash.
			// Example: "ab-c" gives parentName "ab" and parentFuncName "-c".
			if(dashIdx > 0)
			{
				parentName = phName.substring(0,dashIdx);
				parentFuncName = phName.substring(dashIdx,phName.length());
			}
			else
			{
				parentName = phName;					
				parentFuncName = "";
			}
							
			String groupLocants = "";
			HeteroGroup pg = null;

			// Locants are built only when the first principal group takes locants. Each group
			// contributes the parent hydride's locant of its connection atom, and the result has
			// the form "-1,3-".
			if(principalGroups.size() > 0)
			{
				pg = (HeteroGroup)principalGroups.elementAt(0);
				if(!pg.isLocantless())
				{
					groupLocants = groupLocants + "-";
					Vector locantV = new Vector();
					for(int i = 0; i < principalGroups.size(); i++)
					{
						HeteroGroup hg = (HeteroGroup)principalGroups.elementAt(i);
						int cNode = hg.getParentConnectionNode();
							
						locantV.add(parentHydride.getAtomLocant(cNode));
					} // for				
					
					// naturalSort orders the locants by the helper's natural order, so numeric
					// locants need not come out in plain string order.
					locantV = naturalSort(locantV);
		
					for(int i = 0; i < locantV.size(); i++)
					{
						groupLocants = groupLocants + (String)locantV.elementAt(i);
						if(i < locantV.size() -1)
						{
							groupLocants = groupLocants + ",";
						}
					}
					
					groupLocants = groupLocants + "-";
				}
			}

			String nameMultipliers = getMultiplier(this.principalGroups.size());
			String groupName = "";
						
			if(principalGroups.size() > 0)
			{
				// The first principal group's prefix or suffix form is used for the group name.
				// All principal groups are then flagged as processed, so later passes that skip
				// processed groups do not cite them again.
				boolean prefixOnly = isPrefixOnly(pg);
				pg.setPrefix(prefixOnly);	
					
				groupName = pg.getIUPACName();
							
				// mark all principal groups as processed
				for(int i = 0; i < principalGroups.size(); i++)
				{
					HeteroGroup fg  = (HeteroGroup)principalGroups.elementAt(i);
					fg.setProcessedFlag(true);
				}
			}
				

			// A single principal group on a parent hydride with exactly one child drops the locant
			// "-1-". Example: P with one group at locant 1 gives "P" + "G" instead of "P-1-G".
			if(principalGroups.size() == 1 && parentHydride.childrenSize() == 1)
			{						
				if((groupLocants.equals("-1-")))
				{
					groupLocants = "";	
				}
			}
						
			String groupChainName = getGroupChainName(parentHydride);
			// check for elision conditions
			if(nameMultipliers.length() == 0) {
				// checkElision adjusts the join between two name parts. With no multiplier, the
				// parent name meets the group name directly.
				parentName = checkElision(parentName, groupName, 0);
			}							
			phName = parentName + parentFuncName;
				
			// With a multiplier, the multiplier is first adjusted against the group name, and then
			// the parent name is adjusted against the multiplier, since that is the part which now
			// follows it.
			if(nameMultipliers.length() > 0)
			{
				nameMultipliers = checkElision(nameMultipliers, groupName, 2);
				phName = checkElision(phName, nameMultipliers, 0);
			} else {
				phName = checkElision(phName, groupName, 0);
			}
							
			// Final order: group-chain names, then the parent name with its functional part, then
			// the locants, the multiplier and the group name.
			groupName = groupLocants + nameMultipliers + groupName;
			rootName += groupChainName + phName + groupName;
		} // else
			
		// The parent hydride is flagged as processed, so passes that skip processed elements leave
		// it out.
		parentHydride.setProcessedFlag(true);
	return rootName;
	}

	String getParentHydrideName()
	{
	return this.parentHydride.getNodeName();
	}	

		
	String getGroupChainName(CompositeMoleculeElement p)
	{	
		// For each principal group that is a child of p and not yet processed, its children are
		// gathered and the group is flagged processed, along with the groups markSimilarGroups
		// finds alike. The gathered children are sorted by name, and each one still unprocessed
		// adds its getSimilarsWithHeteroLocant text.
		String gName = "";
		HeteroGroup hg;
		CompositeMoleculeElement me;
		Vector gNameV = new Vector();

		Enumeration e = principalGroups.elements();
	
			while(e.hasMoreElements())
			{
				hg = (HeteroGroup)e.nextElement();

				if(p.isChild(hg) && !hg.getProcessedFlag())
				{
					for(int i = 0; i < hg.childrenSize(); i++)
					{
						me = (CompositeMoleculeElement)hg.getChild(i);
						gNameV.add(me);
					} // for
						
					hg.setProcessedFlag(true);
					p.markSimilarGroups(hg);				
				}
			} // while

			gNameV = sortMoleculeVectorByName(gNameV);
			e = gNameV.elements();

			while(e.hasMoreElements())
			{
				me = (CompositeMoleculeElement)e.nextElement();

				if(!me.getProcessedFlag())
				{							
					gName += getSimilarsWithHeteroLocant(me);
				}
			}

	return gName;
	} // getGroupChainName()

	/** 
	 *  tests if the first principal group can only be expressed as a prefix.
	 * */	
	boolean isPGPrefixOnly()
	{
		// Tests only the first principal group, and only while the flag is still false. Once true,
		// the cached value is returned without looking at the groups again.
		if(principalGroupIsPrefixOnly == false && 
		   principalGroups != null &&
		   principalGroups.size() > 0)
		{
			CompositeMoleculeElement pg = (CompositeMoleculeElement)principalGroups.firstElement();
			principalGroupIsPrefixOnly = isPrefixOnly(pg);
		}
	return principalGroupIsPrefixOnly;
	} 

  // Where the principal groups are attached: 0 undetermined, 1 one ring only,
  // 2 several rings, 3 rings and chains, 4 another heterogroup
  int getPGPosition()
  {
    // Classifies where the principal groups sit by counting ring contacts and chain-only groups,
    // then applies a tie-break on contact with other hetero groups. The constants it returns are
    // defined outside this class.
    int pgPosition = 0;

    Vector hRingCAtoms = new Vector();
    Vector cRingCAtoms = new Vector(cRings.size());
    Vector smrAtoms = new Vector();
    Vector ccAtoms = new Vector();
    Vector fpAtoms = new Vector();

    // One counter per ring, parallel to each ring list.
    for (int i = 0; i < hRings.size(); i++) hRingCAtoms.add(new Integer(0));
    for (int i = 0; i < cRings.size(); i++) cRingCAtoms.add(new Integer(0));
    for (int i = 0; i < smrRings.size(); i++) smrAtoms.add(new Integer(0));
    for (int i = 0; i < aChains.size(); i++) ccAtoms.add(new Integer(0));
    for (int i = 0; i < retainedParts.size(); i++) fpAtoms.add(new Integer(0));

    int chainConnCount = 0, ringConnCount = 0;
    CompositeMoleculeElement connectedRing = null;
    boolean connectedToOneRingOnly = true, connectedToChain = false;
    boolean connectedToHeterogroup = false;

    for (int i = 0; i < principalGroups.size(); i++)
    {
      boolean foundInRings = false;
      HeteroGroup pg = (HeteroGroup)principalGroups.elementAt(i);
      int[] pgIndices = pg.getCompositeIndices();

      // Anchored groups are tested through their anchor atoms being inside a ring. Other groups
      // are tested through connection points between the group's atoms and the ring's atoms.
      if (pg.isAnchored())
      {
        Vector anchors = pg.getAnchors();
        
        for (int j = 0; j < hRings.size(); j++)
        {
          RingSystem hr = (RingSystem)hRings.elementAt(j);
          boolean connected = false;
          for (int k = 0; k < anchors.size() && !connected; k++)
          {
            MolAtom a = (MolAtom)anchors.elementAt(k);
            connected = hr.isAtomInComposite(a);
          }
          if (connected)
          {
            if (connectedRing == null) connectedRing = hr;
            else if (hr != connectedRing) connectedToOneRingOnly = false;

            int count = ((Integer)hRingCAtoms.elementAt(j)).intValue();
            count++;
            hRingCAtoms.setElementAt(new Integer(count), j);
            foundInRings = true;
            ringConnCount++;
          }
        }

        for (int j = 0; j < cRings.size(); j++)
        {
          RingSystem cr = (RingSystem)cRings.elementAt(j);
          boolean connected = false;
          for (int k = 0; k < anchors.size() && !connected; k++)
          {
            MolAtom a = (MolAtom)anchors.elementAt(k);
            connected = cr.isAtomInComposite(a);
          }
          if (connected)
          {
            if (connectedRing == null) connectedRing = cr;
            else if (cr != connectedRing) connectedToOneRingOnly = false;

            int count = ((Integer)cRingCAtoms.elementAt(j)).intValue();
            count++;
            cRingCAtoms.setElementAt(new Integer(count), j);
            foundInRings = true;
            ringConnCount++;
          }
        }

        for (int j = 0; j < smrRings.size(); j++)
        {
          FunctionalParent smr = (FunctionalParent)smrRings.elementAt(j);
          boolean connected = false;
          for (int k = 0; k < anchors.size() && !connected; k++)
          {
            MolAtom a = (MolAtom)anchors.elementAt(k);
            connected = smr.isAtomInComposite(a);
          }
          if (connected)
          {
            if (connectedRing == null) connectedRing = smr;
            else if (smr != connectedRing) connectedToOneRingOnly = false;

            int count = ((Integer)smrAtoms.elementAt(j)).intValue();
            count++;
            smrAtoms.setElementAt(new Integer(count), j);
            foundInRings = true;
            ringConnCount++;
          }
        }

        for (int j = 0; j < aChains.size() && !connectedToChain; j++)
        {
          AliphaticChain ac = (AliphaticChain)aChains.elementAt(j);
          for (int k = 0; k < anchors.size() && !connectedToChain; k++)
          {
            MolAtom a = (MolAtom)anchors.elementAt(k);
            connectedToChain = ac.isAtomInComposite(a);
          }
        } 

        // A principal group that touches no ring counts as chain-bound. ringConnCount grows once
        // for every ring a group touches, so one group touching two rings adds 2.
        chainConnCount += (foundInRings) ? 0 : 1;
      }

      else
      {
        for (int j = 0; j < hRings.size(); j++)
        {
          RingSystem hr = (RingSystem)hRings.elementAt(j);
          int[] ringIndices = hr.getCompositeIndices();
          int[] connectingNodes = findConnectionPoints(pgIndices, ringIndices);

          if (connectingNodes.length > 0) 
          {
            if (connectedRing == null) connectedRing = hr;
            else if (hr != connectedRing) connectedToOneRingOnly = false;

            int count = ((Integer)hRingCAtoms.elementAt(j)).intValue();
            count++;
            hRingCAtoms.setElementAt(new Integer(count), j);
            foundInRings = true;
            ringConnCount++;
          }
        }

        for (int j = 0; j < cRings.size(); j++)
        {
          RingSystem cr = (RingSystem)cRings.elementAt(j);
          int[] ringIndices = cr.getCompositeIndices();
          int[] connectingNodes = findConnectionPoints(pgIndices, ringIndices);

          if (connectingNodes.length > 0) 
          {
            if (connectedRing == null) connectedRing = cr;
            else if (cr != connectedRing) connectedToOneRingOnly = false;

            int count = ((Integer)cRingCAtoms.elementAt(j)).intValue();
            count++;
            cRingCAtoms.setElementAt(new Integer(count), j);
            foundInRings = true;
            ringConnCount++;
          }
        }

        for (int j = 0; j < smrRings.size(); j++)
        {
          FunctionalParent fp = (FunctionalParent)smrRings.elementAt(j);
          int[] ringIndices = fp.getRingAtomIndices();
          int[] connectingNodes = findConnectionPoints(pgIndices, ringIndices);

          if (connectingNodes.length > 0)
          {
            if (connectedRing == null) connectedRing = fp;
            else if (fp != connectedRing) connectedToOneRingOnly = false;

            int count = ((Integer)smrAtoms.elementAt(j)).intValue();
            count++;
            smrAtoms.setElementAt(new Integer(count), j);
            foundInRings = true;
            ringConnCount++;
          }
        }

        // Retained parts are tested only in this branch, through their ring atoms; parts without
        // ring atoms are skipped.
        for (int j = 0; j < retainedParts.size(); j++)
        {
          FunctionalParent fp = (FunctionalParent)retainedParts.elementAt(j);
          int[] ringIndices = fp.getRingAtomIndices();

          if (ringIndices != null) 
          {
            int[] connectingNodes = findConnectionPoints(pgIndices, ringIndices);
            if (connectingNodes.length > 0)
            {
              if (connectedRing == null) connectedRing = fp;
              else if (fp != connectedRing) connectedToOneRingOnly = false;

              int count = ((Integer)fpAtoms.elementAt(j)).intValue();
              count++;
              fpAtoms.setElementAt(new Integer(count), j);
              foundInRings = true;
              ringConnCount++;
            }
          }
        }
      
        chainConnCount += (foundInRings) ? 0 : 1;
      }
    }

    // Hetero contact: a functional group not covered by the principal groups' collected atoms that
    // connects to any principal group.
    Vector av = collectAtoms(principalGroups);
    for (int j = 0; j < functionalGroups.size() && !connectedToHeterogroup; j++)
    {
      HeteroGroup hg = (HeteroGroup)functionalGroups.elementAt(j);

      if (!hg.isCoveredBy(av))
      {
        for (int k = 0; k < principalGroups.size() && !connectedToHeterogroup; k++)
        {
          HeteroGroup pg = (HeteroGroup)principalGroups.elementAt(k);

          int[] cn = hg.findConnectionPoints(pg);
          if (cn != null && cn.length > 0) connectedToHeterogroup = true;
        }
      }
    }

    // Examples: two groups, one on a ring and one off all rings, give ring 1 and chain 1, so
    // "rings and chains". Two groups on the same ring keep connectedToOneRingOnly, so "one ring
    // only". Groups on two different rings give "many rings".
    if (ringConnCount > 0 && chainConnCount > 0) pgPosition = PG_BOUND_TO_RINGS_AND_CHAINS;
    else if (ringConnCount > 0) pgPosition = (connectedToOneRingOnly) ? PG_BOUND_TO_ONE_RING_ONLY : PG_BOUND_TO_MANY_RINGS;
    else if (connectedToHeterogroup) pgPosition = PG_BOUND_TO_FGROUP;
      
    // Still 0 here means no ring contact and no hetero contact found above. The result becomes the
    // hetero-group position only if a principal group connects to some other, uncovered functional
    // group and no principal group counted as chain-bound; otherwise 0 is returned.
    if (pgPosition == 0)
    {
      for (int i = 0; i < principalGroups.size() && pgPosition != PG_BOUND_TO_FGROUP; i++)
      {
        HeteroGroup pg = (HeteroGroup)principalGroups.elementAt(i);
        for (int j = 0; j < functionalGroups.size() && pgPosition != PG_BOUND_TO_FGROUP; j++)
        {
          HeteroGroup hg = (HeteroGroup)functionalGroups.elementAt(j);

          if (hg == pg || hg.isCoveredBy(pg)) continue; 

          int[] cNodes = pg.findConnectionPoints(hg);
          if (cNodes == null || cNodes.length == 0) continue; 

          if (chainConnCount == 0) pgPosition = PG_BOUND_TO_FGROUP;
        }
      }
    }

    return pgPosition;
  }

  void createLeaf(int[] branch, Vector fgs)
  {
  }

  void rearrangeHeteroGroups()
  {
    // Expects at least one principal group, since firstElement throws on an empty Vector, and a
    // parent hydride already set.
    Vector raGroups = new Vector();
    CompositeMoleculeElement fpg = (CompositeMoleculeElement)principalGroups.firstElement();
    int[] phIndices = parentHydride.getCompositeIndices();

    //Only notify about prefixes
    if (isPrefixOnly(fpg)) 
    {
      // Prefix-only case: only the flag is set, and all groups are reassigned below.
      principalGroupIsPrefixOnly = true;
    }
    else 
    {
      // Works on clones so the loop below can read principalGroups unchanged while groups move. A
      // principal group touching the parent hydride becomes its child; the others leave the
      // principal list and are reassigned.
      Vector newPGroups = (Vector)principalGroups.clone();
      Vector newFGroups = (Vector)functionalGroups.clone();
      for (int i = 0; i < principalGroups.size(); i++)
      {
        HeteroGroup pg = (HeteroGroup)principalGroups.elementAt(i);
        int[] cNodes = findConnectionPoints(pg.getCompositeIndices(), phIndices);

        if (cNodes.length > 0) 
        {
          parentHydride.addChild(pg);
          newFGroups.remove(pg); 
        }

        else 
        {
          newPGroups.remove(pg);
          raGroups.add(pg); 
        }
      } 

      principalGroups = newPGroups;
      functionalGroups = newFGroups;
    } 

    // Every remaining functional group is queued for reassignment, so after the removal loop
    // functionalGroups holds none of its earlier entries.
    Enumeration e = functionalGroups.elements();
    while (e.hasMoreElements())
    {
      HeteroGroup hg = (HeteroGroup)e.nextElement();
      raGroups.add(hg); 
    }

    for (int i = 0; i < raGroups.size(); i++)
    {
      functionalGroups.remove(raGroups.elementAt(i)); 
      principalGroups.remove(raGroups.elementAt(i));
    }

    // The RA dictionary is matched first. Its results are passed to the Ch dictionary pass as
    // already-found groups, so Ch matches overlapping them are skipped, and all new groups become
    // functional groups.
    Vector newGroups = reAssignHeteroGroups(REASSIGN_GROUPS, null);
    newGroups = reAssignHeteroGroups(HETERO_GROUPS, newGroups); 
    for (int i = 0; i < newGroups.size(); i++) functionalGroups.add(newGroups.elementAt(i));

    // The pending set is rebuilt: all atoms pending, minus the parent hydride, then minus the
    // groups and rings already known.
    resetPendingIndices(true); //recalculate pending indices
    removeFromPendingIndices(principalGroups);
    removeFromPendingIndices(functionalGroups);
    removeFromPendingIndices(cRings);
    removeFromPendingIndices(hRings);

    // A functional group whose surrounding atom lies in the parent hydride is attached to it once;
    // the loop stops at the first such atom because isChild becomes true.
    Enumeration e1 = functionalGroups.elements();
    while (e1.hasMoreElements()) 
    {
      HeteroGroup hg1 = (HeteroGroup)e1.nextElement();

      int[] cNodes = hg1.getSurroundingNodes();
      for (int j = 0; j < cNodes.length && !parentHydride.isChild(hg1); j++)
      {
        int parent = intArrayContains(phIndices, cNodes[j]);
        if (parent < 0) continue;
 
        parentHydride.addChild(hg1);
        hg1.setConnectionArrangementFlag(true);
      }
    }
  }

  Vector reAssignHeteroGroups(int dictToUse, Vector foundGroups) 
  {
    // Runs every query of the chosen dictionary as a substructure search over pMol and turns each
    // acceptable hit into a new HeteroGroup. If foundGroups is given, the new groups are appended
    // to it and that same Vector is returned; otherwise a new Vector is returned.
    Vector newGroups = new Vector();
    FGroupDictionary useDict = null;

    switch (dictToUse)
    {
      case REASSIGN_GROUPS: useDict = new FGroupDictionary(dict.getRAGroupVector()); break;
      default: useDict = new FGroupDictionary(dict.getChGroupVector());
    }
    Vector molVect = useDict.molArray;
    Vector smiVect = useDict.smArray;

    // The search honours query properties, bond types, atom types and charges, so a hit must match
    // all of them.
    SSS mcs = new SSS();
    mcs.setSSSMode(true);
    mcs.setIgnoreQueryProperties(false);
    mcs.setIgnoreBondType(false);
    mcs.setIgnoreAtomType(false);
    mcs.setIgnoreCharge(false);

    for (int i = 0; i < molVect.size(); i++)
    {
      Molecule queryMol = (Molecule)molVect.elementAt(i);
      mcs.setMolecules(queryMol, pMol);

      if (mcs.findFirst()) 
      {
        do
        {
          int[] res = mcs.getResult();

          HeteroGroup hg = new HeteroGroup(pMol);
          int[] mappedAtoms = HeteroGroup.getMappedSet(queryMol, res);

          boolean finnewGroups = isFragmentInVector(mappedAtoms, newGroups);
          boolean finpGroups = isFragmentInVector(mappedAtoms, principalGroups);
          boolean finfGroups = isFragmentInVector(mappedAtoms, foundGroups);
          boolean finRing = isGroupInRing(mappedAtoms);

          // Inside do-while, continue jumps to the findNext() test, so a hit is skipped, not the
          // query. A hit is dropped when any of its atoms is already in a new group, a principal
          // group, a found group, or a ring.
          if (finnewGroups || finpGroups || finRing || finfGroups) continue;

          hg.compositeIndices = mappedAtoms;
          hg.setConnectionNodes(queryMol);
          hg.setQuerySMI((String)smiVect.elementAt(i));
          newGroups.add(hg);
        } while (mcs.findNext());
      }
    }

    if (foundGroups == null) foundGroups = newGroups;
    else for (int i = 0; i < newGroups.size(); i++) foundGroups.add(newGroups.elementAt(i));
    return foundGroups;
  }

  boolean isFragmentInVector(int[] fIdx, Vector groups)
  {
    // True as soon as any atom of fIdx lies in any element of groups. A null or empty groups gives
    // false. Example: fIdx {4,5} against a group holding {5,6} gives true.
    boolean isAmongEntries = false;
    for (int i = 0; groups != null && i < groups.size() && !isAmongEntries; i++)
    {
      CompositeMoleculeElement me = (CompositeMoleculeElement)groups.elementAt(i);
  
// The test sits in the loop update, so after each empty pass fIdx[j] is checked and j advances;
// the condition stops the loop at the first hit.
for (int j = 0; j < fIdx.length && !isAmongEntries; isAmongEntries = intArrayContains(me.compositeIndices, fIdx[j]) >= 0, j++);
    }

    return isAmongEntries;
  }

  void findHeteroGroups(int dictToUse)
  {
    // Repeatedly recognises a group around the first pending atom that is neither carbon nor
    // hydrogen, and stops at the first failed recognition or when no pending atom is left.
    FGroupDictionary useDict = null;
    switch (dictToUse)
    {
      case REASSIGN_GROUPS: useDict = new FGroupDictionary(dict.getRAGroupVector()); break;
      default: useDict = new FGroupDictionary(dict.getChGroupVector());
    }
    boolean groupFound = false;

    do
    {
      int[] pIdx = getPendingIndices();
      groupFound = false;

      if (pIdx.length > 0)
      {
        // baseAtomIdx stays -1 when no pending hetero atom exists, and it is passed to HeteroGroup
        // unchanged.
        int baseAtomIdx = -1;
        for (int i = 0;  i < pIdx.length && baseAtomIdx < 0; i++)
        {
          MolAtom a = pMol.getAtom(pIdx[i]);
          if (a.getAtno() != 6 && a.getAtno() != 1) 
          {
            baseAtomIdx = pIdx[i];
          }
        }

        HeteroGroup g = new HeteroGroup(pMol, baseAtomIdx);
        String hGroupSMARTS = g.recogniseFunctionalGroup(useDict);
        int[] hGroupIndices = g.getCompositeIndices();

        // An empty SMARTS means no match. A match claims its atoms from the pending set, so the
        // next pass starts from a different atom.
        if (hGroupSMARTS.length() > 0)
        {
          removeFromPendingIndices(hGroupIndices);
          groupFound = true; 
          g.setQuerySMI(hGroupSMARTS);
          functionalGroups.add(g);
        }  

        else 
        {
          groupFound = false;
        }
      }
    } while (groupFound);
  }

  void putBackPendingIndices(int[] idx)
  {
    // Marks the given atoms as pending again (-1) in the shared array. A null idx leaves the array
    // as it was.
    int[] pendingIdx = (int[])pMol.getPropertyObject("pendingAtoms");
    if (idx != null)
    {
      for (int i = 0; i < idx.length; i++) pendingIdx[idx[i]] = -1;
      pMol.setPropertyObject("pendingAtoms", pendingIdx);
    }
  }

  Vector getCarbonRingVector()
  {
    return cRings;
  }

  boolean isCyclic()
  {
    return isCyclic;
  }

  void setCyclicFlag(boolean flag)
  {
    isCyclic = flag;
  }

  String getDetachableNames()
  {
    // Collects the parent hydride's substituents not yet cited: first its unprocessed
    // functional-group children, then other children that are neither principal nor functional
    // groups. Each is flagged processed along with its similar groups, so every kind is named
    // once.
    Vector dtb = new Vector();
    String newName = new String();

    for (int i = 0; i < functionalGroups.size(); i++)
    {
      HeteroGroup hg = (HeteroGroup)functionalGroups.elementAt(i);

      if (parentHydride.isChild(hg) && !hg.getProcessedFlag()) 
      {
        dtb.add(hg);
        hg.setProcessedFlag(true);
        parentHydride.markSimilarGroups(hg);
      }
    }

    for (int i = 0; i < parentHydride.childrenSize(); i++)
    {
      CompositeMoleculeElement me = (CompositeMoleculeElement)parentHydride.getChild(i);

      if (!principalGroups.contains(me) && !functionalGroups.contains(me) && 
          !me.getProcessedFlag())
      {
        dtb.add(me); 
        me.setProcessedFlag(true);
        parentHydride.markSimilarGroups(me);
      }
    }

    // Sorted by name and joined with "-", and each entry contributes the parent hydride's
    // getSimilars text for it.
    dtb = sortMoleculeVectorByName(dtb);
    for (int i = 0; i < dtb.size(); i++) 
    {
      CompositeMoleculeElement me = (CompositeMoleculeElement)dtb.elementAt(i);
      if (i > 0) newName = newName + "-";
      newName += parentHydride.getSimilars(me);
    }

    // Parents built from a dictionary query (originalQuery set) get their added-hydrogen text in
    // front of the prefixes.
    String addedHs = new String();
    if (parentHydride.originalQuery != null)
    {
      addedHs = addAddedHydrogensToRetainedRing(parentHydride);
    }

    return addedHs + newName;
  }

  void removeFGCoveredByPGs()
  {
  }

  boolean isFirstVowel(String s)
  {
    // Checks whether s starts with any entry of vowels; isLastVowel does the same for the ending.
    boolean isVowel = false;

    for (int i = 0; i < vowels.length && !isVowel; i++) if (s.startsWith(vowels[i])) isVowel = true;
    return isVowel;
  }

  boolean isLastVowel(String s)
  {
    boolean isVowel = false;

    for (int i = 0; i < vowels.length && !isVowel; i++) if (s.endsWith(vowels[i])) isVowel = true;
    return isVowel;
  }

  void setPrefixTable(Hashtable h)
  {
    prefixTable = h;
  }

  boolean isPrefixOnly(CompositeMoleculeElement me)
  {
    // Hetero groups are prefix-only when their suffix name is "%". Other elements are looked up by
    // query SMILES in prefixTable.
    boolean isPrefixOnly = false;

    if (me instanceof HeteroGroup)
    {
      String sf = me.getSuffixName();
      isPrefixOnly = (sf.equals("%"));
    }

    else
    {
      String sm = me.getQuerySMI();
      isPrefixOnly = isPrefixOnly(sm);
    } 

    return isPrefixOnly;
  }

  boolean isPrefixOnly(String sm)
  {
    // Hashtable.containsKey throws on a null key, so the element's query SMILES must be set.
    return prefixTable.containsKey(sm);
  } // list of all fragments

/*
 *  Chooses the parent hydride by priority,
 *  starting from the top priority.
 */
	void findParentHydride() {
		// A retained parent covering the whole molecule wins outright. Otherwise the principal
		// groups decide the route, unless functional-class nomenclature applies.
		FunctionalParent fpph = findFPCoveringWholeMolecule();
		// Called before the covering-parent test, so principalGroups and functionalGroups are
		// settled on every route.
		boolean principalGroupsFound = findPrincipalGroup();
		boolean useFunctionalClassNomenclature = false;
		if (fpph != null) {
			setParentHydride(fpph);
		} else {
			// The pending set is refilled, so the finders below see every atom again.
			resetPendingIndices();
			if (!principalGroupsFound) {
				useFunctionalClassNomenclature = checkFunctionalClassNomenclature();
			}
			if (!useFunctionalClassNomenclature) {
				// Substitutive route: functional-class parts are dropped, so generateNumbering
				// later takes its non-functional-class branch.
				fcParts.clear();
				if (principalGroupsFound) {
					// Each case sets parentHydride. The hetero-group case may leave it null when
					// no principal group touches another group, and then the fallback after the
					// switch runs.
					switch (getPGPosition()) {
						case PG_BOUND_TO_CHAIN_ONLY:
									// the principal chain (or a functional parent covering
									// the principal group) is used as parent hydride
							CompositeMoleculeElement ppc = buildPrincipalChain();
							retrieveCoveredOxy(ppc);
							ppc = findFuncionalParentCoveringPG(ppc);
							setParentHydride(ppc);
							break;
						case PG_BOUND_TO_ONE_RING_ONLY:
						case PG_BOUND_TO_MANY_RINGS:
									// The principal group is on a ring: the principal ring, or a
									// functional parent covering it, is set as the parent hydride.
							CompositeMoleculeElement pr = findPrincipalRing();
							// No principal ring: the retained structures supply the parent.
							if (pr == null) {
								CompositeMoleculeElement pe = findPrincipalRingAmongRetainedStructures();
								setParentHydride(pe);
							} else if (pr instanceof RingSystem) {
								RingSystem pring = (RingSystem)pr;
								FunctionalParent fp = checkFunctionalParentsForPrincipalRing(pring);
								if (fp == null) {
									setParentHydride(pring);
									pring.setPrincipalRing(true);
								} else {
									setParentHydride(fp);
								}
							} else {
								setParentHydride(pr);
							}
							break;
						case PG_BOUND_TO_FGROUP:
									// looking for FP covering the PG
							FunctionalParent coveringPH = findFPCoveringPG();
							// No functional parent covers a principal group: a principal group
							// itself becomes the parent, chosen by findParentHeteroGroup.
							if (coveringPH == null) {
								findParentHeteroGroup();
							} else {
								setParentHydride(coveringPH);
							}
							break;
						default:
									// If the principal chain carries more PG-s than the principal
									// ring, the chain is set as the parent, otherwise the
									// functional parent covering the principal ring (if any)
									// or the principal ring itself.
							AliphaticChain pc = (AliphaticChain)buildPrincipalChain();
							CompositeMoleculeElement pring = findPrincipalRing();
							// Example: two principal groups on the chain and one on the ring make
							// the chain the parent. On a tie the ring, or its covering functional
							// parent, is used.
							int pgCountOnChain = pc.getConnectedGroupCount(principalGroups);
							int pgCountOnRing = pring.getConnectedGroupCount(principalGroups);
							if (pgCountOnChain > pgCountOnRing) {
								setParentHydride(pc);
							} else {
								FunctionalParent pfp = checkFunctionalParentsForPrincipalRing(pring);
								if (pfp == null) {
									if (pring instanceof RingSystem) {
										((RingSystem)pring).setPrincipalRing(true);
									}

									setParentHydride(pring);
								} else {
									setParentHydride(pfp);
								}
							}

							break;
					}
				} else {
					if (retainedParts.size() > 0) {
						FunctionalParent pfp = (FunctionalParent)retainedParts.
							firstElement();
						if (pfp.canBeParentHydride()) {
							setParentHydride(pfp);
						}
					}
				}
			}
		}
		// Fallback whenever nothing above set a parent, which includes the case with no principal
		// group and a retained part that cannot be a parent.
		if (parentHydride == null) {
			if (!useFunctionalClassNomenclature) {
				if (isCyclic) {
					CompositeMoleculeElement pring = null;
					// With hetero rings in the molecule, the parent is searched among hRings only;
					// if that list is empty, pring stays null and the retained structures are
					// tried.
					if (hasMolHeteroRing()) {
						// a hetero ring of the six-membered dictionary rings (pyridine) is no hRing
						if (hRings.size() > 0) pring = findPrincipalHeteroRing();
					} else {
						pring = findPrincipalCarbonRing();
					}
					if (pring == null) {
						CompositeMoleculeElement pe = findPrincipalRingAmongRetainedStructures();
						setParentHydride(pe);
					} else {
						if (pring instanceof RingSystem) {
							RingSystem foundRing = (RingSystem)pring;
							FunctionalParent pfp = checkFunctionalParentsForPrincipalRing(foundRing);
							if (pfp == null) {
								setParentHydride(foundRing);
								foundRing.setPrincipalRing(true);
							} else {
								setParentHydride(pfp);
							}
						} else {
							setParentHydride(pring);
									//here oxy `carbonRings' like 2H-pyran-2,6(3H)-dion may appear so we must check their new substituents
							salvageCoveredOxyGroups();
						}
					}
				} else {
					// Acyclic molecule: with prefix groups a prefix-only chain is chosen, else the
					// first retained part, else a pure hydrocarbon tree is built.
					if (roGroups.size() > 0 || functionalGroups.size() > 0) {
						AliphaticChain pc = findPrefixOnlyPrincipalChain();
						setParentHydride(pc);
					} else {
						if (retainedParts.size() > 0) {
							FunctionalParent fp = (FunctionalParent)retainedParts.
								firstElement();
							setParentHydride(fp);
							retainedParts.remove(fp);
						} else {
							createPureAliphaticTree();
						}
					}
				}
			} else {
				setParentHydride(findPrincipalFCStem());
			}
		}
	}

/*
 *  Selects the principal chain when all groups are cited as prefixes,
 *  applying the chain selection criteria one after the other until
 *  a single chain remains.
 */

	AliphaticChain findPrefixOnlyPrincipalChain() {
		// Chooses the main chain when no suffix group exists, applying the criteria in order while
		// several chains remain. It expects at least one chain in aChainIndices, because pcIdx[0]
		// is read at the end.
		AliphaticChain pc = new AliphaticChain(pMol);
		// calculating the longest chains
		int cIdx[][] = new int[aChainIndices.size()][];
		// getChainOrder puts each stored chain's atoms into path order before any comparison.
		for (int i = 0; i < cIdx.length; i++) {
			int c[] = (int[])aChainIndices.elementAt(i);
			cIdx[i] = getChainOrder(c);
		}
		int pcIdx[][] = pc.getLongestChains(cIdx);
		if (pcIdx.length > 1) {
			pcIdx = pc.getChainsWithMaxMultipleCount(pcIdx);
		}
		if (pcIdx.length > 1) {
			pcIdx = pc.getLongestChains(pcIdx);
		}
		if (pcIdx.length > 1) {
			pcIdx = pc.getChainsWithMaxDoubleCount(pcIdx);
		}
		if (pcIdx.length > 1) {
			pcIdx = pc.getChainsWithLowerLocantsForMultipleBonds(pcIdx);
		}
		if (pcIdx.length > 1) {
			pcIdx = pc.getChainsWithLowerLocantsForDoubleBonds(pcIdx);
		}
		if (pcIdx.length > 1) {
			pcIdx = pc.getChainsWithMaxPrefixes(pcIdx,functionalGroups);
		}
		if (pcIdx.length > 1) {
			pcIdx = pc.getChainsWithLowestAlphabeticalLocants(pcIdx);
		}	
		// The winner is stored, its atoms leave the pending set, and it is flagged as the longest
		// chain for numbering.
		pc.setCompositeIndices(pcIdx[0]);
		pc.removeFromPendingIndices(pcIdx[0]);
		pc.setLongestChainFlag(true);
		return pc;
	}


	void createPureAliphaticTree() {
		// Builds the name tree of a molecule made only of chains. The longest chain through all
		// atoms becomes the numbered parent, and every other set of connected atoms is hung on it
		// as a side chain.
		resetPendingIndices();
		AliphaticChain core = new AliphaticChain(pMol);
		int idx[] = new int[pMol.getAtomCount()];
		for (int i = 0; i < idx.length; i++) {
			idx[i] = i;
		}
		int lChain[] = core.findLongestChain(idx);
		core.setCompositeIndices(lChain);
		core.removeFromPendingIndices(lChain);
		core.setLongestChainFlag(true);
		core.generateIUPACNumbering();
		setParentHydride(core);
		// The pending set is rebuilt without the parent chain, so the pending atoms are exactly
		// the side-chain atoms.
		resetPendingIndices(true);
		int pIdx[] = getPendingIndices();
		int sideChains[][] = core.separateDisjunctSets(pMol,pIdx);
		int i = 0;
		// Each disjoint set that has a branch point on the core becomes a numbered child chain.
		// Its atoms leave the pending set whether or not it attached.
		while (i < sideChains.length || !allIndexProcessed()) {
			int bp = core.findBranchPoint(sideChains[i]);
			if (bp >= 0) {
				AliphaticChain childChain = (AliphaticChain)core.processSideChain(core,sideChains[i],bp);
				childChain.generateSideChainIUPACNumbering();
				core.addChild(childChain);
				core.storeSideChainString(childChain,sideChains[i]);
			}
			removeFromPendingIndices(sideChains[i]);
			i++;
		}
		// The dictionary is given to the core after all children exist.
		core.setDictionary(dict);
	}



/*
 *  Attaches the fragments to the tree of the parent hydride
 *  until the tree no longer grows.
 */

	void decorateCore() {
		// Grows the tree until a full pass adds nothing. Each pass first drops the fragments now
		// overlapping the tree, then attaches the fragments touching it.
		assembleFragments();
		int treeSize = 1;
		boolean treeExtended = false;
		Vector tree = getTreeElements();
		int treeIdx[][] = getTreeIndices();
		do {
			removeCovered();
			aggregateNewFragments();
			tree = getTreeElements();
			treeIdx = getTreeIndices();
			int newTreeSize = getTreeSize();
			// Example: sizes 1, 4, 6, 6 mean the pass that found 6 again ends the loop. The start
			// value 1 is only a sentinel for the first comparison.
			if (newTreeSize == treeSize) {
				treeExtended = false;
			} else {
				treeExtended = true;
				treeSize = newTreeSize;
			}
		} while (treeExtended);  // repeat while the tree grows
	}

	void generateNumbering() {
		// Numbers each tree element. Ring connections are set up first, and each chain builds its
		// multiple-bond arrays before it is numbered.
		Vector treeV = getTreeElements();
		setupRingConnectedGroups(treeV);
		for (int i = 0; i < treeV.size(); i++) {
			CompositeMoleculeElement g =
				(CompositeMoleculeElement)treeV.elementAt(i);
			if (g instanceof AliphaticChain) {
				AliphaticChain gc = (AliphaticChain)g;
				gc.setupMultipleBondArrays();
				if (gc.isParentHydride()) {
					// Parent chain without functional-class parts: numbering follows the principal
					// groups, or the functional groups when the principal group is prefix-only.
					if (fcParts == null || fcParts.size() == 0) {
						int cpgAtoms[] = null;
						if (principalGroups.size() > 0 || functionalGroups.size() > 0) {
							// Numbering uses the functional groups, after the multiple bonds, when the
							// principal group is cited only as a prefix. With no connected atoms, the
							// default numbering is used.
							if (principalGroupIsPrefixOnly) {
								cpgAtoms = gc.getConnectedAtoms(functionalGroups);
							} else {
								cpgAtoms = gc.getConnectedAtoms(principalGroups);
							}
							// Prefix-only numbering takes one attachment set, wrapped in a Vector.
							// Otherwise an empty attachment list falls back to the default
							// numbering.
							if (principalGroupIsPrefixOnly) {
								gc.generateRO_IUPACNumbering(new Vector(java.util.Collections.singleton(cpgAtoms)));
							} else if (cpgAtoms.length > 0) {
								gc.generateIUPACNumbering(cpgAtoms);
							} else {
								gc.generateIUPACNumbering();
							}
						} else {
							// No groups at all: chains sharing atoms with the parent chain are
							// removed from aChainIndices, and numbering follows the remaining
							// chains' attachment atoms and then the RO groups' attachment atoms.
							Vector chainsToRemove = new Vector();
							int pcIdx[] = gc.getCompositeIndices();
							for (int j = 0; j < aChainIndices.size(); j++) {
								int chain[] = (int[])aChainIndices.elementAt(j);
								if (haveCommonIndices(chain,pcIdx)) {
									chainsToRemove.add(chain);
								}
							}
							for (int j = 0; j < chainsToRemove.size(); j++) {
								aChainIndices.remove(chainsToRemove.elementAt(j));
							}
							Vector attachmentAtoms = new Vector();
							int chainAA[] = gc.getConnectedAtoms(aChainIndices);
							g.generateIUPACNumbering(chainAA);
							attachmentAtoms.add(chainAA);
							int roAA[] = gc.getConnectedAtoms(roGroups);
							attachmentAtoms.add(roAA);
							gc.generateRO_IUPACNumbering(attachmentAtoms);
						}
					} else {
						// Functional-class naming numbers the parent from the atoms joined to the
						// functional-class parts.
						int cfcAtoms[] = gc.getConnectedAtoms(fcParts);
						gc.generateIUPACNumbering(cfcAtoms);
					}
				} else {
					// Side chains use their own numbering from the attachment point; non-chain
					// elements use their default numbering.
					gc.generateSideChainIUPACNumbering();
				}
			} else {
				g.generateIUPACNumbering();
			}
		}
	}

/*
 *  Substructures that intersect with the new tree should be removed.
 */

	void removeCovered() {
		// Collects the atoms of every tree element as indices, and then removes from each fragment
		// list every fragment outside the tree that shares atoms with the tree.
		Vector treeMembers = getTreeElements();
		Vector treeAtoms = new Vector();
		for (int i = 0; i < treeMembers.size(); i++) {
			CompositeMoleculeElement e = (CompositeMoleculeElement)treeMembers.
				elementAt(i);
			int idx[] = e.getCompositeIndices();
			for (int j = 0; j < idx.length; j++) {
				treeAtoms.add(pMol.getAtom(idx[j]));
			}
		}
		int treeIdx[] = new int[treeAtoms.size()];
		for (int i = 0; i < treeIdx.length; i++) {
			treeIdx[i] = pMol.indexOf((MolAtom)treeAtoms.elementAt(i));
		}
		// The lists in allFragments are the field Vectors themselves, so this directly shrinks
		// principalGroups, functionalGroups, the ring lists and the others.
		for (int i = 0; i < allFragments.size(); i++) {
			Vector fragV = (Vector)allFragments.elementAt(i);
			Vector frToRemove = new Vector();
			for (int j = 0; j < fragV.size(); j++) {
				CompositeMoleculeElement fr = (CompositeMoleculeElement)fragV.
					elementAt(j);
				if (!treeMembers.contains(fr)) {
					int frIdx[] = fr.getCompositeIndices();
					if (intArrayContains(frIdx,treeIdx) || isOverlapping(frIdx,treeIdx)) {
						frToRemove.add(fr);
					}
				}
			}
			for (int j = 0; j < frToRemove.size(); j++) {
				fragV.remove(frToRemove.elementAt(j));
			}
		}
	}

	void aggregateNewFragments() {
		// Attaches to each current tree member every outside fragment that connects to it, after
		// filtering. treeMembers is read once, so fragments attached here count as tree members
		// only in the next pass.
		Vector treeMembers = getTreeElements();
		parentHydride.getGroupIndices();
		for (int i = 0; i < treeMembers.size(); i++) {
			CompositeMoleculeElement leaf = (CompositeMoleculeElement)treeMembers.
				elementAt(i);
			Vector connected = new Vector();
			for (int j = 0; j < allFragments.size(); j++) {
				Vector fragV = (Vector)allFragments.elementAt(j);
				for (int k = 0; k < fragV.size(); k++) {
					CompositeMoleculeElement fr = (CompositeMoleculeElement)fragV.
						elementAt(k);
					if (!treeMembers.contains(fr)) {
						int cn[] = leaf.findConnectionPoints(fr);
						leaf.getCompositeIndices();
						if (cn != null && cn.length > 0) {
							connected.add(fr);
						}
					}
				}
			}
			// Filters connected in place: badly attached chains and RO groups, chains overlapping
			// groups, and later overlapping fragments are removed.
			selectAttachableFragments(connected,treeMembers);
			for (int j = 0; j < connected.size(); j++) {
				CompositeMoleculeElement me = (CompositeMoleculeElement)connected.
					elementAt(j);
				leaf.addChild(me);
				// Under a functional-class leaf, a ring bound to the stem is marked as the
				// principal ring.
				if (leaf instanceof FunctionalClass) {
					if (me.isStemBound() && me instanceof RingSystem) {
						((RingSystem)me).setPrincipalRing(true);
					}
				}
				// Connection atoms are found in both directions: on the leaf toward the fragment
				// and on the fragment toward the leaf.
				int parentNodes[] = leaf.findConnectionPoints(me);
				int leafNodes[] = me.findConnectionPoints(leaf);
				me.setupConnectionNodes(leafNodes,parentNodes);
			}
		}
	}

/*
 *  Removes from the connected list the chains attached through non-terminal
 *  atoms, the RO groups not attached through their link oxygen, the chains
 *  overlapping principal or functional groups, and fragments overlapping
 *  a preceding fragment.
 */

	void selectAttachableFragments(Vector v,Vector coreTree) {
		// Removes fragments from v in place in four passes; the caller's Vector is the one
		// changed. Entries are only collected during each scan, so the scans run over stable
		// indices.
		Vector frToRemove = new Vector();
		int coreAtomsIdx[] = atomV2idx(getCoreAtoms(coreTree));
		for (int i = 0; i < v.size(); i++) {
			CompositeMoleculeElement fr = (CompositeMoleculeElement)v.
				elementAt(i);
			int frIdx[] = fr.getCompositeIndices();
			int connIdx[] = findConnectionPoints(frIdx,coreAtomsIdx);
			// A chain may only join through its end atoms; any connection through an inner atom
			// removes it.
			if (fr instanceof AliphaticChain) {
				for (int j = 0; j < connIdx.length; j++) {
					if (!fr.isTerminalAtom(connIdx[j])) {
						frToRemove.add(fr);
					}
				}
			}
			// An RO group must join through its link oxygen.
			if (fr instanceof ROGroup) {
				MolAtom linkO = ((ROGroup)fr).getLinkO();
				if (intArrayContains(connIdx,pMol.indexOf(linkO)) < 0) {
					frToRemove.add(fr);
				}
			}
		}
		for (int i = 0; i < frToRemove.size(); i++) {
			v.remove(frToRemove.elementAt(i));
		}
		// The sort rearranges the same Vector and returns it. Chains are reordered among the slots
		// chains already held, most senior first, while other fragments keep their places.
		v = sortAliphaticChainsBySeniority(v);
		for (int i = 0; i < v.size(); i++) {
			CompositeMoleculeElement fr = (CompositeMoleculeElement)v.elementAt(i);
			if (fr instanceof AliphaticChain) {
				// A chain sharing atoms with any principal or functional group gives way to the
				// group.
				for (int j = 0; j < principalGroups.size() && !frToRemove.
					contains(fr); j++) {

					HeteroGroup hg = (HeteroGroup)principalGroups.elementAt(j);
					if (hg.isOverlapping(fr)) {
						frToRemove.add(fr); // hg is senior
					}
				}
				for (int j = 0; j < functionalGroups.size() && !frToRemove.
					contains(fr); j++) {

					HeteroGroup hg = (HeteroGroup)functionalGroups.elementAt(j);
					if (hg.isOverlapping(fr)) {
						frToRemove.add(fr); // hg is senior
					}
				}
			}
		}
		for (int i = 0; i < frToRemove.size(); i++) {
			v.remove(frToRemove.elementAt(i));
		}
			// of overlapping fragments only the first one is kept
		for (int i = 0; i < v.size(); i++) {
			CompositeMoleculeElement fr = (CompositeMoleculeElement)v.elementAt(i);
			int frIdx[] = fr.getCompositeIndices();
			for (int j = i + 1; j < v.size(); j++) {
				CompositeMoleculeElement other = (CompositeMoleculeElement)v.
					elementAt(j);
				int otherIdx[] = other.getCompositeIndices();
				// Pairs are scanned in the sorted order, so of two overlapping chains the more
				// senior one survives.
				if (isOverlapping(frIdx,otherIdx)) {
					frToRemove.add(other);
				}
			}
		}
		for (int i = 0; i < frToRemove.size(); i++) {
			v.remove(frToRemove.elementAt(i));
		}
	}

/*
 *  Collects the fragments that may be attached to the tree:
 *  unsubstitutable parts are dropped and the aliphatic chains
 *  are built from their indices.
 */

	void assembleFragments() {
		// allFragments is rebuilt on each call, and its order sets the scan order in
		// aggregateNewFragments: functional-class parts first when present, then RO groups,
		// principal groups, functional groups, rings, acyl and oxy groups, and chains last.
		allFragments = new Vector();
		if (fcParts.size() > 0) {
			allFragments.add(fcParts);
		}
		// Fragments that cannot serve as substituents are removed from their field lists before
		// being listed.
		removeUnsubstitutable(smrRings);
		removeUnsubstitutable(retainedParts);
		removeUnsubstitutable(functionalGroups);
		allFragments.add(roGroups);
		allFragments.add(principalGroups);
		allFragments.add(functionalGroups);
		allFragments.add(smrRings);
		allFragments.add(retainedParts);
		allFragments.add(hRings);
		allFragments.add(cRings);
		allFragments.add(acylGroups);
		allFragments.add(oxyGroups);
		// A new chain object is made for every stored chain and appended to aChains, with its
		// multiple-bond arrays set up.
		for (int i = 0; i < aChainIndices.size(); i++) {
			AliphaticChain a = new AliphaticChain(pMol);
			int chIdx[] = (int[])aChainIndices.elementAt(i);
			a.setCompositeIndices(chIdx);
			a.setupMultipleBondArrays();
			aChains.add(a);
		}
		allFragments.add(aChains);
	}

	void removeUnsubstitutable(Vector v) {
		// Removes functional parents that cannot be substituents, and hetero groups that are not
		// principal and cannot be prefixes. Principal groups are kept even when they cannot be
		// prefixes.
		Vector frToRemove = new Vector();
		for (int j = 0; j < v.size(); j++) {
			CompositeMoleculeElement fr =
				(CompositeMoleculeElement)v.elementAt(j);
			if (fr instanceof FunctionalParent && !((FunctionalParent)fr).canBeSubstituent()) {
				frToRemove.add(fr);
			} else if (fr instanceof HeteroGroup) {
				if (!principalGroups.contains(fr)) {
					if (!((HeteroGroup)fr).canBePrefix()) {
						frToRemove.add(fr);
					}
				}
			}
		}
		for (int j = 0; j < frToRemove.size(); j++) {
			v.remove(frToRemove.elementAt(j));
		}
	}


	boolean allFragmentsAssigned() {
		// True only if every fragment of every list is a child in the tree; empty lists count as
		// assigned.
		boolean allAssigned = true;
		int i = 0;
		while (i < allFragments.size() && allAssigned) {
			Vector c = (Vector)allFragments.elementAt(i);
			int j = 0;
			while (j < c.size() && allAssigned) {
				CompositeMoleculeElement fr =
					(CompositeMoleculeElement)c.elementAt(j);
				allAssigned = isFragmentAmongChildren(fr);
				j++;
			}
			i++;
		}
		return allAssigned;
	}

	void printNameTree() {
		System.out.println("--------------------------------------------------------------");
		parentHydride.printLeaf(0);
	}

	void buildNameTree() {
		System.out.println("Do not call this method NameComposite.buildNameTree()");
	}

	void substituteRetainedGroups(Vector gv) {
			// groups covered by retained parts are removed and the
			// retained parts are collected as substituting parts
		for (int i = 0; i < gv.size(); i++) {
			// A group that an intArrayContains test against a retained part's atoms flags is
			// removed from gv, and the part is recorded once as a substituting part. The index
			// steps back after a removal so the next group is not skipped.
			CompositeMoleculeElement g =
				(CompositeMoleculeElement)gv.elementAt(i);
			int gIdx[] = g.getCompositeIndices();
			for (int j = 0; j < retainedParts.size(); j++) {
				FunctionalParent fp = (FunctionalParent)retainedParts.elementAt(j);
				int fpIdx[] = fp.getCompositeIndices();
				if (intArrayContains(gIdx,fpIdx)) {
					if (gv.remove(g)) {
						i--;
					}
					if (!substitutingParts.contains(fp)) {
						substitutingParts.add(fp);
					}
				}
			}
		}
		// A functional-parent parent hydride gets the same treatment: groups that the
		// intArrayContains test flags against its atoms are removed and the parent hydride is
		// recorded once.
		if (parentHydride instanceof FunctionalParent) {
			int phIdx[] = parentHydride.getCompositeIndices();
			for (int i = 0; i < gv.size(); i++) {
				CompositeMoleculeElement g =
					(CompositeMoleculeElement)gv.elementAt(i);
				int gIdx[] = g.getCompositeIndices();
				if (intArrayContains(gIdx,phIdx)) {
					gv.remove(g);
					i--;
					if (!substitutingParts.contains(parentHydride)) {
						substitutingParts.add(parentHydride);
					}
				}
			}
		}
	}

/*
 *  Checks if there are groups outside the tree that could be
 *  attached to some parent atom in the tree.
 */

	boolean areNewNodesToAttach() {
		// Checks the collections in a fixed order and stops at the first one with an attachable
		// element.
		boolean newNodeFound = areAttachableNodesInCollection(hRings);
		if (!newNodeFound) {
			newNodeFound = areAttachableNodesInCollection(cRings);
		}
		if (!newNodeFound) {
			newNodeFound = areAttachableNodesInCollection(principalGroups);
		}
		if (!newNodeFound) {
			newNodeFound = areAttachableNodesInCollection(functionalGroups);
		}
		if (!newNodeFound) {
			newNodeFound = areAttachableNodesInCollection(aChains);
		}
		if (!newNodeFound) {
			newNodeFound = areAttachableNodesInCollection(retainedParts);
		}
		return newNodeFound;
	}

	boolean areAttachableNodesInCollection(Vector v) {
		// An element counts when it is neither the parent hydride nor already attached to the
		// root, and it has a connection point with the atoms of the parent hydride's group tree.
		boolean isAttachableNode = false;
		int ptIdx[] = parentHydride.getGroupIndices();
		for (int i = 0; i < v.size() && !isAttachableNode; i++) {
			CompositeMoleculeElement c =
				(CompositeMoleculeElement)v.elementAt(i);
			int idx[] = c.getCompositeIndices();
			if (c != parentHydride && !c.isAttachedToRoot()) {
				if (findConnectionPoints(idx,ptIdx).length > 0) {
					isAttachableNode = true;
				}
			}
		}
		return isAttachableNode;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// methods
	
	/**Locates the connection points between the components and the parent
	 * hydride, and attaches each component to the leaf of the parent hydride
	 * that contains one of its connection points.
	 *  
	 * @param components the Vector containing the MoleculeElements, whose 
	 * connection points with the hydride are to be set.
	 */
	void attachLeafsToCore(Vector components)
	{
		// Each component is hung on the first node of the parent hydride's tree that contains one
		// of its connection atoms, and its atoms then leave the pending set.
		for ( int i=0; i<components.size(); i++ )
		{
			CompositeMoleculeElement c = (CompositeMoleculeElement)components.elementAt(i);
			CompositeMoleculeElement connectionLeaf = null;

			CompositeMoleculeElement rootLeaf = c.getRootComposite();
			int[] cIdx = c.getCompositeIndices();

			int[] coreIdx = parentHydride.getGroupIndices();
			int[] connection = findConnectionPoints(coreIdx, cIdx);
			// Components already rooted at the parent hydride, and the parent hydride itself, are
			// skipped.
			if ( rootLeaf != parentHydride && c != parentHydride )
			{
				int j=0;
				while ( j<connection.length && connectionLeaf == null )
				{
					connectionLeaf = parentHydride.getComponentContainingAtom(connection[j]);
					j++;
				} // end while over connection points
			} // end if not a "parentless" hetero group
		
			if ( connectionLeaf != null )
			{
				// Both connection arrays come from the same call on the same atom sets, so they
				// hold the same atoms.
				int[] parentConnection = findConnectionPoints(coreIdx, cIdx);
				c.setupConnectionNodes(connection, parentConnection);
				connectionLeaf.addChild(c);
				
				removeFromPendingIndices(c.getCompositeIndices());
			} // end if connection point found
		} // end for each Group object
	}

	void resetPendingIndices()
	{
		// Refills the pending set with every atom pending.
		resetPendingIndices(false);
	}
	
	/**Resets the attribute 'pendingAtoms' of the molecule's attached ctab. */
	void resetPendingIndices(boolean removeParentHydride)
	{
		// The new array replaces the property, so earlier arrays obtained from it are no longer
		// the live one.
		int[] pendingIndices = new int[ pMol.getAtomCount() ];
		for ( int i=0; i<pMol.getAtomCount(); i++)
		{
			pendingIndices[i] = -1;
		}
		pMol.setPropertyObject("pendingAtoms", pendingIndices);
		
		// With the flag, the parent hydride's atoms are marked as taken at once; parentHydride
		// must be set then.
		if ( removeParentHydride == true )
		{
			removeFromPendingIndices( parentHydride.getCompositeIndices() );
		}
	}
	
	chainContainer separateCarbonAndHeteroChains(int[][] chains)
	{
		// Splits chains by element. Any atom whose atomic number is not 6, hydrogen included,
		// makes the chain a hetero chain, and the inner loop stops at that atom, so each chain
		// lands in exactly one list.
		Vector cV = new Vector();
		Vector hV = new Vector();
		for ( int i=0; i<chains.length; i++)
		{
			boolean hasHeteroAtom = false;
			for ( int j=0; j<chains[i].length && hasHeteroAtom==false; j++)
			{
				int atno = pMol.getAtom(chains[i][j]).getAtno();
				if ( atno != 6 )
				{
					hasHeteroAtom = true;
					hV.add(chains[i]);
				}
			} // end for each atom in chain
			if ( hasHeteroAtom == false )
			{
				cV.add(chains[i]);
			}
		} // end for each chain
		int[][] cChains = new int[cV.size()][];
		for ( int i=0; i<cV.size(); i++ )
		{
			cChains[i] = (int[])cV.elementAt(i);
		}

		int[][] hChains = new int[hV.size()][];
		for ( int i=0; i<hV.size(); i++)
		{
			hChains[i] = (int[])hV.elementAt(i);
		}
		
		return new chainContainer(cChains, hChains);
	}
	
	/**Processes chains connected to parent
	 * @param cC chains to be processed
	 * @param p parent CompositeMoleculeElement to which the chains are connected
	 */
	void processCarbonChains(int[][] cC, CompositeMoleculeElement p)
	{
		// Chains touching p directly become its children. Chains that do not touch p are hung on
		// each principal or functional group among p's children that they touch.
		for ( int i=0; i<cC.length; i++ )
		{
			int[] pIdx = p.getCompositeIndices();
			int[] connIdx = findConnectionPoints(cC[i], pIdx);
			if ( connIdx.length > 0 )
			{
				// Under a ring parent, the ring containing the first connection atom is attached
				// instead of the chain, and its atoms leave the pending set.
				if ( p instanceof RingSystem  )
				{
					int[] ringNodes = findConnectionPoints(pIdx, cC[i]);
					RingSystem cRing = getRingContainingNode(ringNodes[0]);
					int[] pConnIdx = findConnectionPoints(pIdx, cRing.getCompositeIndices());
					cRing.setParentConnectionNode(pConnIdx[0]);
					p.addChild(cRing);
					p.removeFromPendingIndices(cRing.getCompositeIndices());
				} // end if processing alkenyl chain connected to a ring system
				else
				{
					AliphaticChain ac = (AliphaticChain)p.processSideChain(p,cC[i],connIdx[0]);
					ac.generateSideChainIUPACNumbering();
					p.addChild(ac);
					p.storeSideChainString(ac, cC[i]);
				
					removeFromPendingIndices(cC[i]);
				} // end else not processing alkenyl chains
			} // end if a connection point found
			else
			{
				// Not connected to p directly: attach the chain to those
				// children of p that it is connected to
				Vector connectedChildren = new Vector();
				
				// Functional groups are checked first, then principal groups, and only those that
				// are already children of p.
				Enumeration e = functionalGroups.elements();
				while ( e.hasMoreElements() )
				{
					CompositeMoleculeElement me = (CompositeMoleculeElement)e.nextElement();
					if ( p.isChild(me) )
					{
						connIdx = findConnectionPoints(cC[i], me.getCompositeIndices() );
						if ( connIdx.length > 0 )
						{
							connectedChildren.add(me);
						}
					}
				} // end while over all functional groups
				
				e = principalGroups.elements();
				while ( e.hasMoreElements() )
				{
					CompositeMoleculeElement me = (CompositeMoleculeElement)e.nextElement();
					if ( p.isChild(me) )
					{
						connIdx = findConnectionPoints(cC[i], me.getCompositeIndices() );
						if ( connIdx.length > 0 )
						{
							connectedChildren.add(me);
						}
					}
				} // end while over all principal groups
				
				
				// Each touching group gets its own side-chain object built from the same chain
				// atoms, and its locant index is set to the connection atom.
				e = connectedChildren.elements();
				while ( e.hasMoreElements() ) 
				{
					CompositeMoleculeElement me = (CompositeMoleculeElement)e.nextElement();
					connIdx = findConnectionPoints(cC[i],me.getCompositeIndices());
					AliphaticChain ac = (AliphaticChain)p.processSideChain(p,cC[i],connIdx[0]);
					ac.generateSideChainIUPACNumbering();
					ac.setLocantIdx(connIdx[0]);
					me.addChild(ac);
					me.storeSideChainString(ac,cC[i]);
				
					removeFromPendingIndices(cC[i]);
				} // end while over connectedChildren
				
			}
		} // end for each carbon chain
	}
	
	/**Processes chains of pMol that have a heteroatom
	 * @param hC a set of chains that have a heteroatom inside. The chains are
	 * formed by removing a particular atom pair (e.g. the N--R, NH--R or 
	 * N==R atom pairs)
	 */
	void processChainsWithHeteroAtoms(int[][] hC, CompositeMoleculeElement p)
	{
		//Attach principal and functional groups
		for ( int i=0; i<hC.length; i++)
		{
			// Locate the heteroatom that mediates the connection to an 
			// alkyl or aryl chain
			int[] phIndices = p.getCompositeIndices();
			// For each chain reached through p, the atom linking the chain to p decides the route:
			// a carbon outside any functional group starts a ring or chain substituent, otherwise
			// a hetero group carries the connection.
			int rootNode = getConnectingNode(hC[i], phIndices);
			MolAtom rootAtom = null;
			if ( rootNode >= 0 )
			{	
				rootAtom = pMol.getAtom(rootNode);
			}

			// A carbon root not inside a functional group.
			if ( rootAtom != null && rootAtom.getAtno() == 6 
				 && !isFunctionalGroupAtom(rootNode) )
			{
				// The root node is a carbon atom, but not part of a 
				// functional group.
				// Either find a substituent group on a Carbon site, or a
				// cyclic structure of Carbon atoms.
				RingSystem cRing = getRingContainingNode(rootNode);
				// Ring route: the ring gets its connection atom toward p, takes its principal
				// groups (unless they are prefix-only) and its functional groups, and becomes a
				// child of p.
				if ( cRing != null ) 
				{
					// Substituted ring
					int[] pConnIdx = findConnectionPoints(phIndices,cRing.getCompositeIndices());
					cRing.setParentConnectionNode(pConnIdx[0]);
					if ( principalGroupIsPrefixOnly==false )
					{ addGroupsToLeaf(cRing, principalGroups); }
					removeFromPendingIndices(cRing.getCompositeIndices());
					addGroupsToLeaf(cRing,functionalGroups);
					p.addChild(cRing);
				} // end if Ring Composite -- process substituent rings
				else
				{
					// Substituted chains
					AliphaticChain sideChain = findPrincipalChain(hC[i],rootNode);
					// Chain route: the chain found from the root is numbered from its connection
					// atom, placed under parentHydride, extended over the rest of the branch and
					// given its groups.
					if ( sideChain.getCompositeIndices() != null )
					{
						int[] sideChainIdx = sideChain.getCompositeIndices();
						int[] connIdx = findConnectionPoints(phIndices, sideChainIdx);
						sideChain.setLocantIdx(connIdx[0]);
						sideChain.generateSideChainIUPACNumbering();
						parentHydride.addChild(sideChain);
						if ( principalGroupIsPrefixOnly == false )
						{
							addGroupsToLeaf(sideChain, principalGroups);
						}
						removeFromPendingIndices(sideChain.getCompositeIndices());
						sideChain.expandSideChain(hC[i]);
						addGroupsToLeaf(sideChain,functionalGroups);
					} // end if principal chain exists
				} // end else process substituted chains
			} // end if a Carbon rootNode not in a functional group
			else
			{
				HeteroGroup bn=null;
				

				// No direct link atom: a hetero group among p's children, or p itself when it is a
				// hetero group, supplies the link atom and the group.
				if ( rootNode < 0 )
				{
					Vector tuple = findHeteroBridge(hC[i], p);
					rootNode = ((Integer)tuple.firstElement()).intValue();
					bn = (HeteroGroup)tuple.lastElement();
				} // end if no 'path' leads to the hetero group
				else
				{
					bn = findNodeAmongHeteroGroups(rootNode);
					if ( bn == null )
					{	// Need further exploration of the surroundings
						exploreAroundIndices(hC[i], 1);
						bn = findNodeAmongHeteroGroups(rootNode);
					} // end if heteroGroup not yet generated
				} // end else starting atom found
				
				
				// The hetero group is attached and its surroundings are explored before the chain
				// is measured, so atoms claimed during that dive are no longer pending.
				p.addChild(bn);
				
				removeFromPendingIndices(bn.getCompositeIndices());
				diveViaHetero(bn);
				
				// Only the atoms of this chain that are still pending are kept for the chain
				// search.
				int[] pi = p.getPendingIndices();
				Vector stillPending = new Vector();
				int[] chain = hC[i];
				for ( int j=0; j<pi.length; j++)
				{
					if ( intArrayContains(chain, pi[j]) >= 0 )
					{
						stillPending.add(new Integer(pi[j]));						
					} // end if node still part of the hC[i] chain
				}
				hC[i] = v2intArray(stillPending);

				// A null result means the root is not carbon and no carbon is left; then the
				// functional groups containing the root are attached and explored instead.
				AliphaticChain sideChain = findPrincipalChain(hC[i],rootNode);
				
				
				if ( sideChain != null )
				{
					int[] sideChainIdx = sideChain.getCompositeIndices();
				
					// If chain found from which a side branch springs:
					if ( sideChainIdx != null )
					{
						int[] connIdx = findConnectionPoints(
								bn.getCompositeIndices(), sideChainIdx);
						sideChain.setLocantIdx(connIdx[0]);
					
						sideChain.generateSideChainIUPACNumbering();
						
						p.addChild(sideChain);
						if ( principalGroupIsPrefixOnly == false )
						{
							addGroupsToLeaf(sideChain,principalGroups);
						}
						removeFromPendingIndices(sideChain.getCompositeIndices());
						sideChain.expandSideChain(hC[i]);
						addGroupsToLeaf(sideChain,functionalGroups);
					} // end if sideChainIdx exists
				} // end if chain exists
				else
				{
					// Every functional group holding the root atom is attached to p and explored
					// in turn.
					Enumeration e = functionalGroups.elements();
					while ( e.hasMoreElements() )
					{
						HeteroGroup hg = (HeteroGroup)e.nextElement();
						if ( hg.isAtomInComposite(rootNode) )
						{
							p.addChild(hg);
							removeFromPendingIndices(hg.getCompositeIndices());
							diveViaHetero(hg);
						}
					}
				}
			} // end else root atom an IUPAC-namable node
		} // end for each hetero-chain found at node

	}
	
	void diveViaHetero(HeteroGroup hg)
	{
		// Explores outward from a hetero group. Each still-pending neighbour atom seeds a
		// breadth-first walk over the pending atoms, and the walks are then processed as hetero
		// chains and as carbon chains with the group as parent.
		int[] sn = hg.getSurroundingNodes();
		sn = selectPendingIndices(sn);
		int[][] treeArray = new int[sn.length][];
		BreadthFirstSearch bfs = new BreadthFirstSearch(pMol.getCtab());
		for ( int i=0; i<sn.length; i++)
		{
			int[] pending = this.getPendingIndices();
			bfs.setRootNode( sn[i] );
			treeArray[i]  = bfs.doBreadthFirstSearch(pending);
		} // end for each surrounding node of the hg	
		// Hetero chains run first, so groups reached through them are claimed before the carbon
		// chains are attached. This method calls back into processChainsWithHeteroAtoms and
		// addGroupsToLeaf, which call it again; each step claims atoms before descending.
		chainContainer stContainer = 
			separateCarbonAndHeteroChains(treeArray);
		processChainsWithHeteroAtoms(stContainer.hChain, hg);
		 processCarbonChains(stContainer.cChain, hg);
	}
	
	
	/**Adds the HeteroGroup (a functional or principal group, e.g. OH or NH2)
	 * objects to leaf as children, if the attachment node of the group is 
	 * contained in the indices of the leaf. In effect, this method does not
	 * produce the attachment node of the leaf to a <code>HeteroGroup</code> 
	 * object, but assigns the group to the leaf.
	 * @param sc the leaf, the HeteroGroups of which are sought
	 * @param groups the HeteroGroups to be assigned
	 */
	void addGroupsToLeaf( CompositeMoleculeElement sc, Vector groups )
	{
		// Attaches each group whose parent connection atom lies in the leaf, claims the group's
		// atoms and explores beyond the group.
		int[] chainIndices = sc.getCompositeIndices();
		for ( int i=0; i<groups.size(); i++ )
		{
			HeteroGroup me = (HeteroGroup)groups.elementAt(i);
			int cNode = me.getParentConnectionNode();
			
			if ( intArrayContains(chainIndices, cNode) >= 0 )
			{
				sc.addChild(me);
				removeFromPendingIndices(me.getCompositeIndices());
				// The group's atoms are claimed before the dive, so the dive's walks do not
				// re-enter the group.
				diveViaHetero(me);
			} // end if connection node found
		} // end for all groups in the groups-vector
	}
	
	/* Sets the dictionary in the namecomposite and in all the children so that 
	 * the information from the dictionary can be accessed (ex. stereo info.) *
	 * 
	 * @param dictionary an object of type <code>IUPACDict</code>
	 */
	public void setDictionary( IUPACDict dictionary )
	{
		// Passes the dictionary to every child and to every functional and principal group,
		// including groups not yet in the tree.
		dict = dictionary;
		for ( int i=0; i<this.childrenSize(); i++)
		{
			MoleculeElement child = this.getChild(i);
			child.setDictionary(dict);
		}//for

		Enumeration e = functionalGroups.elements();
		while ( e.hasMoreElements() )
		{
			CompositeMoleculeElement me = (CompositeMoleculeElement)e.nextElement();
			me.setDictionary(dictionary);
		}//while
		e = principalGroups.elements();
		while ( e.hasMoreElements() )
		{
			CompositeMoleculeElement me = (CompositeMoleculeElement)e.nextElement();
			me.setDictionary(dictionary);
		}//while

	} // end method setDictionary
	
	int[] selectPendingIndices(int[] idx)
	{
		// Keeps the entries of idx that are still pending, in their given order.
		int[] pending = getPendingIndices();
		Vector subset = new Vector();
		for (int i=0; i<idx.length; i++)
		{
			if ( intArrayContains(pending, idx[i]) >= 0 )
			{
				subset.add(new Integer(idx[i]));
			}
		} /* end for each index in idx  */
		return v2intArray(subset);
	} /* end method selectPendingIndices  */
	
	void rearrangeHeteroConnectionNodes(int[] chain)
	{
		// Groups touching the chain get the chain atom moved to the front of their parent
		// connection list. Principal groups are handled before functional groups. The rearranged
		// flag limits each group to one move, on the first chain that touches it.
		Vector connectedGroups = new Vector();
		for ( int i=0; i<principalGroups.size(); i++)
		{
			HeteroGroup hg = (HeteroGroup)principalGroups.elementAt(i);
			if ( hg.wasConnectionRearranged() == false )
			{
				int cNode = hg.findConnectionNode(chain);
				if ( cNode >= 0 )
				{
					connectedGroups.add(hg);
					hg.setConnectionArrangementFlag(true);
				} // end if hetero group really does connect via a node of chain
			} // end if connection has not yet been arranged
		} // end for each principal group
		
		for ( int i=0; i<functionalGroups.size(); i++)
		{
			HeteroGroup hg = (HeteroGroup)functionalGroups.elementAt(i);
			if ( hg.wasConnectionRearranged()== false
				 && ( connectedGroups.contains(hg) == false ) )
			{
				int cNode = hg.findConnectionNode(chain);
				if ( cNode >= 0 )
				{
					connectedGroups.add(hg);
					hg.setConnectionArrangementFlag(true);
				} // end if connection node found
			} // end if connection not yet arranged
		} // end for all functional groups
		
		
		// Only groups whose current first connection atom lies off the chain are reordered; the
		// others already point at it.
		for ( int i=0; i<connectedGroups.size(); i++)
		{
			HeteroGroup hg = (HeteroGroup)connectedGroups.elementAt(i);
			int cNode = hg.getParentConnectionNode();
			if ( intArrayContains(chain, cNode) < 0 )
			{
				cNode = hg.findConnectionNode(chain);
				
				Vector connV = hg.getParentConnectionVector();
				MolAtom cAtom = pMol.getAtom(cNode);
				connV.removeElement( cAtom );
				connV.insertElementAt( cAtom, 0 );
				hg.setParentConnectionVector(connV);
			}
		} // end for all connected groups
	}
	
	HeteroGroup findNodeAmongHeteroGroups(int idx)
	{
		// Returns the first group, principal groups searched before functional groups, whose atoms
		// include idx, or null.
		HeteroGroup hg = null;
		boolean groupFound = false;
		
		for ( int i=0; i<principalGroups.size() && groupFound == false; i++)
		{
			HeteroGroup g = (HeteroGroup)principalGroups.elementAt(i);
			int[] gi = g.getCompositeIndices();
			if ( intArrayContains(gi, idx) >= 0)
			{
				hg = g;
				groupFound = true;
			}
		}
		for ( int i=0; i<functionalGroups.size() && groupFound == false; i++)
		{
			HeteroGroup g = (HeteroGroup)functionalGroups.elementAt(i);
			int[] gi = g.getCompositeIndices();
			if ( intArrayContains(gi, idx) >= 0)
			{
				hg = g;
				groupFound = true;
			}
		}
		return hg;
	}
	
	/**Searches for a HeteroGroup that contains any of the nodes 
	 * in chain
	 * @param chain nodes that are to be contained in the HeteroGroup to search 
	 * for
	 * @return tuple of the index of 'node' and the HeteroGroup object 
	 * containing it
	 */
	Vector findHeteroBridge(int[] chain, CompositeMoleculeElement parent)
	{
		// Returns a two-element Vector: the connection atom as an Integer (-1 when none is found)
		// and the group holding it, which is null when none is found.
		Vector tuple = new Vector();
		int cNode = -1;
		HeteroGroup bn=null;
		for ( int i=0; i<parent.childrenSize() && cNode < 0; i++)
		{
			MoleculeElement childNode = parent.getChild(i);
			if ( childNode instanceof HeteroGroup )
			{
				cNode = ((HeteroGroup)childNode).findConnectionNode(chain);
				if ( cNode >= 0 )
				{
					bn = (HeteroGroup)childNode;
				}
			} // end if HeteroGroup found
		} // end for all children of the parent CompositeMoleculeElement
		
		// If the cNode was not found yet, and the 'parent' is a HeteroGroup, 
		// then it is quite plausible that cNode can be resolved.
		if ( ( cNode < 0 ) && ( parent instanceof HeteroGroup ) )
		{
			// When p's children give no atom and p is a hetero group, p's own connection atom is
			// tried, and the owning group is then looked up among the principal and then the
			// functional groups.
			cNode = ((HeteroGroup)parent).findConnectionNode(chain);
			if ( cNode >= 0)
			{
				boolean groupFound = false;
				for ( int i=0; groupFound == false && i<principalGroups.size(); i++)
				{
					HeteroGroup pg = (HeteroGroup)principalGroups.elementAt(i);
					int[] groupAtoms = pg.getCompositeIndices();
					if ( intArrayContains(groupAtoms, cNode) >= 0 )
					{
						groupFound = true;
						bn = pg;
					} // end if groupFound found
				} // end for all principal groups 
				
				for ( int i=0; groupFound == false && i<functionalGroups.size(); i++)
				{
					HeteroGroup pg = (HeteroGroup)functionalGroups.elementAt(i);
					int[] groupAtoms = pg.getCompositeIndices();
					if ( intArrayContains(groupAtoms, cNode) >= 0 )
					{
						groupFound = true;
						bn = pg;
					} // end if groupFound found
				} // end for all functional groups
			} // end if result so far
		} // end if cNode still not found, but the present object is a HeteroGroup
		// Callers unpack the tuple with firstElement and lastElement.
		tuple.add(new Integer(cNode));
		tuple.add(bn);
		return tuple;
	} // end method findHeteroBridge

	
	boolean isFunctionalGroupAtom(int aIdx)
	{
		// True when any functional group contains the atom; principal groups are not checked.
		boolean hasInGroup = false;
		int i = 0;
		while ( i < functionalGroups.size() && hasInGroup == false )
		{
			HeteroGroup hg = (HeteroGroup)functionalGroups.elementAt(i);
			hasInGroup = hg.isAtomInComposite(aIdx);
			i++;
		}
		return hasInGroup;
	}
	
	
	/**Moves a set of RingSystems to contain the hetero rings or carbon rings of 
	 * that set depending on the value of the parameter
	 * @param areHeteroRings parameter for deciding which vector of rings to
	 * put into
	 * @param rings set of RingSystems to be copied
	 * @return true if the rings in the set constitute all atoms of pMol
	 */
	boolean addToRings(boolean areHeteroRings, Vector rings)
	{
		// Files each ring into the hetero or the carbon list and passes it the ring-atom counts.
		// It returns true once any ring reports its atoms as all assigned, and then stops testing
		// the rest.
		boolean allAtomsAssigned = false;
		for ( int i=0; i<rings.size(); i++)
		{
			RingSystem r = (RingSystem)rings.elementAt(i);
			if ( areHeteroRings )
			{
				hRings.add(r);
			} // end if adding hetero rings
			else
			{
				cRings.add(r);
			}
			// ringAtomCounts must already be filled by initRingAtomCounts.
			r.setRingAtomCounts(ringAtomCounts);
			if ( allAtomsAssigned == false )
			{
				int[] ringIndices = r.getCompositeIndices();
				allAtomsAssigned = ( r.areAllIndicesAssigned(ringIndices) );
			} // end if allAtomsAssigned still false
		} // end for every RingSystem in rings
		return allAtomsAssigned;
	}
	
	/**Adds a ring to the hRings Vector if the isHeteroRing is true
	 * @param isHeteroRing true if a hetero ring is intended to be added
	 * @param r the RingSystem to be added
	 * @return true if the ring set contains all atoms of pMol. Return true
	 * stops further queries in rings.
	 */
	boolean addToRings(boolean isHeteroRing, RingSystem r)
	{
		// Single-ring form: the result is that ring's own all-assigned test.
		if ( isHeteroRing )
		{
			hRings.add(r);
		}
		else
		{
			cRings.add(r);
		}
		r.setRingAtomCounts(ringAtomCounts);
		int[] ringIndices = r.getCompositeIndices();
		return ( r.areAllIndicesAssigned(ringIndices) );
	}
	
	/**Moves the carbon rings (non-heterocyclic rings) found in the molecule 
	 * into the group of carbon rings (cRings)
	 * @param rings set of RingSystems to be copied
	 * @return true if the rings in the set constitute all atoms of pMol
	 */
	boolean addToCarbonRings(Vector rings)
	{
		return addToRings(false, rings);
	} // end method addToCarbonRings

	boolean addToCarbonRings(RingSystem r)
	{
		// This form only stores the ring; it does not pass the ring-atom counts and reports true
		// in all cases.
		cRings.add(r);
		return true;
	} // end method addToCarbonRings

	/**Moves the RingSystems that contain heteroatoms into the group of
	 * heterocycles (hRings )
	 * @param rings set of RingSystems to be copied
	 * @return true if the rings in the set constitute all atoms of pMol
	 */
	boolean addToHeteroRings(Vector rings)
	{
		return addToRings(true, rings);
	} // end method addToHeteroRings

	boolean addToHeteroRings(RingSystem r)
	{
		// As for carbon rings: only stored, and true is returned.
		hRings.add(r);
		return true;
	} // end method addToHeteroRings

	/**Fuses rings to rings to form ring membership. This is done by determining
	 * the common nodes among each pair of rings in hRings, and between the
	 * rings of hRings and cRings.  */
	void fuseRings()
	{
		// Fusing hetero rings to hetero rings and carbon rings
		for ( int i=0; i<hRings.size(); i++)
		{
			// Links ring systems sharing any atom, in both directions. Hetero rings are paired
			// with the later hetero rings and with all carbon rings; pairs of two carbon rings are
			// not linked here.
			RingSystem hr = (RingSystem)hRings.elementAt(i);
			for ( int j=i+1; j<hRings.size(); j++)
			{
				RingSystem otherRing = (RingSystem)hRings.elementAt(j);
				if ( haveCommonNode(hr, otherRing) ) 
				{
					hr.addToFusedSet( otherRing );
					otherRing.addToFusedSet(hr);
				} // end if having common node
			} // end for all other hetero rings
			for ( int j=0; j<cRings.size(); j++)
			{
				RingSystem otherRing = (RingSystem)cRings.elementAt(j);
				if ( haveCommonNode(hr, otherRing) ) 
				{
					hr.addToFusedSet( otherRing );
					otherRing.addToFusedSet(hr);
				} // end if having common node
			} // end for all carbon rings
			// Indices are used up by this RingSystem
			int[] rIdx = hr.getCompositeIndices();
			// Each ring's atoms leave the pending set whether or not it fused with anything.
			removeFromPendingIndices(rIdx);
		} // end for all hetero rings
		
		for ( int i=0; i<cRings.size(); i++)
		{
			RingSystem cr = (RingSystem)cRings.elementAt(i);

			// Indices are used up by this Ring
			int[] rIdx = cr.getCompositeIndices();
			removeFromPendingIndices(rIdx);			
		} // end for all carbon rings
	} // end method fuseRings
	
	/**Tests the library method getAromaticAndAliphaticRings.
	 */
	void ringTest()
	{
		
		// Debug printout of the library's ring finder: the first array holds aromatic rings and
		// the second aliphatic ones, each ring printed as a bracketed index list.
		int[][][] rings = pMol.getAromaticAndAliphaticRings(
				2,true,true, 0, 0);
		
		System.out.println("Aromatic rings:");
		for ( int i=0; i<rings[0].length; i++)
		{
			System.out.print("[ ");
			for ( int j=0; j<rings[0][i].length; j++)
			{
				System.out.print(rings[0][i][j]);
				if ( j<rings[0][i].length - 1)
				{
					System.out.print(", ");
				}
			} // end for all atoms
			System.out.println(" ]");
		} // end for all rings
		
		System.out.println("Aliphatic rings:");
		for ( int i=0; i<rings[1].length; i++)
		{
			System.out.print("[ ");
			for ( int j=0; j<rings[1][i].length; j++)
			{
				System.out.print(rings[1][i][j]);
				if ( j<rings[1][i].length - 1)
				{
					System.out.print(", ");
				}
			} // end for all atoms
			System.out.println(" ]");
		} // end for all rings
	} // end method ringTest
	
	/**Tests whether rings r1 and r2 are fused
	 * @param r1
	 * @param r2
	 * @return true if r1 and r2 come in fusion
	 */
	boolean haveCommonNode(RingSystem r1, RingSystem r2)
	{
		// Stops at the first atom of r1 found in r2.
		boolean areFused = false;
		int[] r1Idx = r1.getCompositeIndices();
		int[] r2Idx = r2.getCompositeIndices();
		
		int i=0;
		while ( i<r1Idx.length && !areFused )
		{
			areFused = ( intArrayContains(r2Idx, r1Idx[i]) >= 0 );
			i++;
		} // end while over atoms in r1Idx
		return areFused;
	}
	/**Adds a ring system to the set of rings.
	 * @param r the RingSystem to be added to the set
	 * */
	void addToRingSet(RingSystem r)
	{
		// Decides where a new ring belongs by comparing it with the rings already listed. If
		// intArrayDiff yields the new ring's atoms outside the other ring, a six-atom ring sharing
		// one atom leaves 5, which is not below 5, while sharing two atoms leaves 4 and counts as
		// fused.
		int[] ringIndices = r.getCompositeIndices();
		boolean fusedWithARing = false;
		for ( int i=0; i<hRings.size() && fusedWithARing == false; i++)
		{
			RingSystem hr = (RingSystem)hRings.elementAt(i);
			int[] hrIndices = hr.getCompositeIndices();
			int[] diff = intArrayDiff(ringIndices, hrIndices);
			if ( diff.length < (ringIndices.length - 1) )
			{
				fusedWithARing = true;
				hRings.setElementAt( hr, i );
			} // end if having common node
		} // end for all previous hetero rings
		
		for ( int i=0; i<cRings.size() && fusedWithARing == false; i++)
		{
			RingSystem cr = (RingSystem)cRings.elementAt(i);
			int[] crIndices = cr.getCompositeIndices();
			int[] diff = intArrayDiff(ringIndices, crIndices);
			if ( diff.length < (ringIndices.length - 1) )
			{
				System.out.println("fused ring");
				fusedWithARing = true;
				// A fused ring with a hetero atom goes to the hetero list and the carbon ring it
				// fused with leaves the carbon list.
				if ( r.hasGroupHeteroAtom() )
				{
					hRings.add( r );
					cRings.removeElement( cr );
				}
				else
				{
					cRings.setElementAt( cr, i );
				}
			} // end if having common node
		} // end for all previous carbon rings
		
		if ( fusedWithARing == false )
		{
			if ( r.hasGroupHeteroAtom() )
			{
				hRings.add(r);
			} // end if added to heteroatoms
			else
			{
				cRings.add(r);
			}// end else is carbon ring
		} // end if no common nodes found between hRings and r
		
		System.out.println(r.getGroupString() );
	}
  /* collected branch atom index sets */

  RingSystem getRingParent()
  {
    // First hetero ring, else first carbon ring, else null.
    RingSystem pRing = null;
    if (hRings.size() > 0)
      pRing = (RingSystem) hRings.firstElement();
    else if (cRings.size() > 0) pRing = (RingSystem) cRings.firstElement();
    return pRing;
  }

  RingSystem getRingContainingNode(int node)
  {
    // Hetero rings are searched first, so an atom lying in both kinds returns the hetero ring.
    RingSystem cr = null;
    for (int i = 0; i < hRings.size() && cr == null; i++)
    {
      RingSystem r = (RingSystem) hRings.elementAt(i);
      int[] ringIdx = r.getCompositeIndices();
      if (intArrayContains(ringIdx, node) >= 0) cr = r;
    }
    for (int i = 0; i < cRings.size() && cr == null; i++)
    {
      RingSystem r = (RingSystem) cRings.elementAt(i);
      int[] ringIdx = r.getCompositeIndices();
      if (intArrayContains(ringIdx, node) >= 0) cr = r;
    }
    return cr;
  }

  CompositeMoleculeElement findPrincipalRing()
  {
    // Pools candidate rings and picks the one carrying the most principal groups, with ring
    // seniority as the tie-break. Ring parts of functional parents are wrapped as RingSystem
    // objects, and the hashtable maps a winning wrapper back to its functional parent.
    CompositeMoleculeElement pr = null;
    Vector ringCollection = new Vector();
    Hashtable ringHash = new Hashtable();

    // Pool order: retained parts, then ring-bearing parents, then hetero rings, then carbon rings.
    // This order decides the default pick.
    for (int i = 0; i < retainedParts.size(); i++)
    {
      FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
      if (fp.canBeParentHydride(this))
      {
        int[] ringIndices = fp.getRingAtomIndices();
        if (ringIndices == null || ringIndices.length == 0) continue;
        RingSystem r = new RingSystem(pMol);
        r.setCompositeIndices(ringIndices);
        ringCollection.add(r);
        ringHash.put(r, fp);
      }
    }
    for (int i = 0; i < smrRings.size(); i++)
    {
      FunctionalParent fp = (FunctionalParent) smrRings.elementAt(i);
      if (fp.canBeParentHydride(this))
      {
        int[] ringIndices = fp.getRingAtomIndices();
        if (ringIndices.length != 0)
        {
          RingSystem r = new RingSystem(pMol);
          r.setCompositeIndices(ringIndices);
          ringCollection.add(r);
          ringHash.put(r, fp);
        }
      }
    }


    for (int i = 0; i < hRings.size(); i++)
      ringCollection.add(hRings.elementAt(i));
    for (int i = 0; i < cRings.size(); i++)
      ringCollection.add(cRings.elementAt(i));

    // groupCount is parallel to ringCollection, as removeNotFulfulling requires.
    int maxCount = 0;
    int[] groupCount = new int[ringCollection.size()];

    for (int i = 0; i < ringCollection.size(); i++)
    {
      RingSystem r = (RingSystem) ringCollection.elementAt(i);
      groupCount[i] = r.getConnectedGroups(principalGroups).size();
      if (groupCount[i] > maxCount) maxCount = groupCount[i];
    }

    CompositeMoleculeElement selectedRing = null;

    // With no principal group on any ring the first pooled ring is taken, so a retained part wins
    // by order; an empty pool makes firstElement throw.
    if (maxCount == 0) selectedRing = (CompositeMoleculeElement) ringCollection.firstElement();
    else
    {
      removeNotFulfulling(ringCollection, groupCount, maxCount);
      selectedRing = selectSeniorRingFromCollection(ringCollection);
    }

    // A wrapper resolves to its functional parent; a plain ring is returned as itself.
    pr = (CompositeMoleculeElement) ringHash.get(selectedRing);
    if (pr == null) pr = selectedRing;

    return pr;
  }

  void addToCarbonChains(AliphaticChain a)
  {
    aChains.add(a);
  }

  void setupConnectionNodes(int[] leafNodes, int[] parentNodes)
  {
  }

  boolean areAllNodesAttached()
  {
    // Checks the lists in order and stops at the first list with an unattached element.
    boolean allAttached = true;
    allAttached = isCollectionAttached(functionalGroups);
    if (allAttached)
      allAttached = isCollectionAttached(principalGroups);
    if (allAttached)
      allAttached = isCollectionAttached(cRings);
    if (allAttached)
      allAttached = isCollectionAttached(hRings);
    if (allAttached)
      allAttached = isCollectionAttached(aChains);
    return allAttached;
  }

  boolean isCollectionAttached(Vector v)
  {
    // An element counts as attached when it is rooted at the tree or is the parent hydride itself.
    boolean isAttached = true;
    for (int i = 0; i < v.size() && isAttached; i++)
    {
      CompositeMoleculeElement c = (CompositeMoleculeElement) v.elementAt(i);
      if (!c.isAttachedToRoot() && c != parentHydride) isAttached = false;
    }
    return isAttached;
  }

  void initRingAtomCounts()
  {
    // Example: an atom shared by two fused rings of the SSSR counts 2, a chain atom counts 0.
    int molSize = pMol.getAtomCount();
    ringAtomCounts = new int[molSize];
    for (int i = 0; i < molSize; i++)
      ringAtomCounts[i] = ringCountOfAtom(i);
  }

  public int ringCountOfAtom(int a)
  {
    // The SSSR is requested on every call, so filling the whole array repeats it once per atom.
    int[][] ringSSSR = pMol.getSSSR();
    int c = 0;
    for (int i = 0; i < ringSSSR.length; i++)
    {
      for (int j = 0; j < ringSSSR[i].length; j++)
      {
        if (ringSSSR[i][j] == a)
        {
          c++;
          break;
        }
      }
    }
    return c;
  }

  /**
   * if ring matches overlap, choose between them
   * on the basis of exact matching
   */
  void checkMultipleRingMatches()
  {
    // Of two same-size ring matches that compareIndices treats as one, the exact match is kept;
    // without an exact match the later one is dropped.
    for (int i = 0; i < hRings.size(); i++)
    {
      RingSystem r1 = (RingSystem) hRings.elementAt(i);
      for (int j = i + 1; j < hRings.size(); j++)
      {
        RingSystem r2 = (RingSystem) hRings.elementAt(j);
        if (r1.compositeIndices.length == r2.compositeIndices.length)
        {
          if (compareIndices(r1, r2))
          {
            boolean isR1ExactMatch = r1.isExactMatch();
            boolean isR2ExactMatch = r2.isExactMatch();
            if (isR1ExactMatch)
              hRings.remove(r2);
            else if (isR2ExactMatch)
              hRings.remove(r1);
            else
              hRings.remove(r2);
          }
        }
      }
    }
    for (int i = 0; i < cRings.size(); i++)
    {
      RingSystem r1 = (RingSystem) cRings.elementAt(i);
      for (int j = i + 1; j < cRings.size(); j++)
      {
        RingSystem r2 = (RingSystem) cRings.elementAt(j);
        if (r1.compositeIndices.length == r2.compositeIndices.length)
        {
          if (compareIndices(r1, r2))
          {
            boolean isR1ExactMatch = r1.isExactMatch();
            boolean isR2ExactMatch = r2.isExactMatch();
            if (isR1ExactMatch)
              cRings.remove(r2);
            else if (isR2ExactMatch)
              cRings.remove(r1);
            else
              cRings.remove(r2);
          }
        }
      }
    }

    checkPhenylFragments();
  }

  void checkPhenylFragments()
  {
    // A six-atom carbon ring with any atom lacking an aromatic bond loses its retained status and
    // query SMILES, so it is later named as a plain ring.
    for (int i = 0; i < cRings.size(); i++)
    {
      RingSystem r = (RingSystem) cRings.elementAt(i);
      if (r.getCompositeIndices().length == 6)
      {
        int[] rIndices = r.getCompositeIndices();
        boolean allAromatic = true;
        for (int j = 0; j < rIndices.length && allAromatic; j++)
        {
          MolAtom ra = pMol.getAtom(rIndices[j]);
          if (!ra.hasAromaticBond())
          {
            allAromatic = false;
            r.isRetainedRing = false;
            r.querySMI = null;
          }
        }
      }
    }
  }

  void pruneCrossMatchingFunctionalParents()
  {
    // Keeps only the retained parts for which no other part passes the intArrayContains test; the
    // surviving parts form a new Vector.
    Vector uniqueParts = new Vector();

    for (int i = 0; i < retainedParts.size(); i++)
    {
      FunctionalParent fp1 = (FunctionalParent) retainedParts.elementAt(i);
      int[] fp1Idx = fp1.getCompositeIndices();
      boolean haveSuperNode = false;
      for (int j = 0; j < retainedParts.size() && !haveSuperNode; j++)
      {
        FunctionalParent fp2 = (FunctionalParent) retainedParts.elementAt(j);
        if (fp1 == fp2) continue;
        int[] fp2Idx = fp2.getCompositeIndices();
        haveSuperNode = intArrayContains(fp1Idx, fp2Idx);
      }
      if (!haveSuperNode) uniqueParts.add(fp1);
    }
    retainedParts = uniqueParts;
  }

  /**
   * Collects nodes connected with rings (both RingSystem and FunctionalParent)
   */
  void setupRingConnectedGroups(Vector tree)
  {
    for (int i = 0; i < tree.size(); i++)
    {
      CompositeMoleculeElement tm = (CompositeMoleculeElement) tree.elementAt(i);
      if (tm instanceof RingSystem)
        ((RingSystem) tm).setupConnectedGroups(principalGroups, functionalGroups, fcParts, null);
      else if (tm instanceof FunctionalParent)
        ((FunctionalParent) tm).setupConnectedGroups(principalGroups, functionalGroups, fcParts, null);
    }
  }

  /**
   * If a retained functional parent covers the entire molecule, it becomes the
   * parent hydride (one of substitution type 4 is preferred) and the other retained
   * parts are dropped. Otherwise only the parts whose substitution type is not 4 are kept.
   */

  boolean pruneRetainedFunctionalParents()
  {
    // Retained parts whose atom count equals the molecule's atom count cover the whole molecule.
    removeOverlappingFunctionalParents();
    boolean foundCoveringParent = false;
    Vector coveringParts = new Vector();
    // The candidates are gathered first, so the precedence test below sees all of them.
    for (int i = 0; i < retainedParts.size(); i++)
    {
      FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
      if (pMol.getAtomCount() == fp.compositeIndices.length) coveringParts.add(fp);
    }

    for (int i = 0; i < coveringParts.size() && !foundCoveringParent; i++)
    {
      FunctionalParent fp = (FunctionalParent) coveringParts.elementAt(i);
      // A covering parent of substitution type TYPE_3 takes precedence. Only when none exists does the
      // first covering parent become the parent hydride.
      if (fp.substitutionType == FunctionalParent.TYPE_3)
      {
        setParentHydride(fp);
        foundCoveringParent = true;
      }
    }

    // Without a TYPE_3 candidate, the first covering part becomes the parent and the other
    // retained parts are removed.
    if (!foundCoveringParent && coveringParts.size() > 0)
    {
      FunctionalParent cp = (FunctionalParent) coveringParts.elementAt(0);
      setParentHydride(cp);
      foundCoveringParent = true;
      Enumeration e = new Vector(retainedParts).elements();
      while (e.hasMoreElements())
      {
        FunctionalParent fp = (FunctionalParent) e.nextElement();
        if (fp != cp) retainedParts.remove(fp);
      }
    }
    // In both covering cases only the parent stays in retainedParts, and its atoms leave the
    // pending set.
    if (foundCoveringParent)
    {
      Enumeration e = new Vector(retainedParts).elements();
      while (e.hasMoreElements())
      {
        FunctionalParent fp = (FunctionalParent) e.nextElement();
        if (fp == parentHydride) continue;
        retainedParts.remove(fp);
      }
      removeFromPendingIndices(parentHydride.compositeIndices);
    }
    else // keep only parts whose substitution type is not 4
    {
      // No covering part: the TYPE_3 parts are removed from the same Vector object.
      Vector substitutables = new Vector();
      for (int i = 0; i < retainedParts.size(); i++)
      {
        FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
        if (fp.substitutionType != FunctionalParent.TYPE_3) substitutables.add(fp);
      }
      retainedParts.clear();
      for (int i = 0; i < substitutables.size(); i++)
        retainedParts.add(substitutables.elementAt(i));
    }

    pruneCrossMatchingFunctionalParents();
    return foundCoveringParent;
  }


  void removeOverlappingFunctionalParents()
  {
    // Pairs are collected first, each part at most once, and removed after both loops, so the
    // indices stay valid during the scan.
    Vector groupsToRemove = new Vector();
    for (int i = 0; i < retainedParts.size(); i++)
    {
      FunctionalParent i_part = (FunctionalParent) retainedParts.elementAt(i);
      int[] i_partIdx = i_part.getCompositeIndices();
      String i_partSMI = i_part.querySMI;

      for (int j = i + 1; j < retainedParts.size(); j++)
      {
        FunctionalParent j_part = (FunctionalParent) retainedParts.elementAt(j);
        int[] j_partIdx = j_part.getCompositeIndices();
        if (j_partIdx.length != i_partIdx.length) continue;

        String j_partSMI = j_part.querySMI;
        int[] diff = intArrayDiff(i_partIdx, j_partIdx);
        // Both parts are dropped when they have the same size and the same query (the same
        // retained parent) but only partly different atom sets: its own group is there again
        // (Cc1ccccc1C, Oc1ccc(O)cc1), so the ring is the parent. Neither of the two is kept.
        if (diff != null && diff.length > 0 && diff.length != i_partIdx.length && i_partSMI.compareTo(j_partSMI) == 0)
        {
          if (!groupsToRemove.contains(i_part)) groupsToRemove.add(i_part);
          if (!groupsToRemove.contains(j_part)) groupsToRemove.add(j_part);
        }
      }
    }
    // A part found in several such pairs is removed once.
    for (int i = 0; i < groupsToRemove.size(); i++)
    {
      retainedParts.remove(groupsToRemove.elementAt(i));
    }
  }

  void pruneCoveredRetainedParents(Vector v)
  {
    // Keeps the retained parts not covered by any element of v; only elements at least as large as
    // the part are tested. An empty v leaves retainedParts unchanged.
    if (v.size() > 0)
    {
      Vector nonCoveredGroups = new Vector();
      for (int i = 0; i < retainedParts.size(); i++)
      {
        boolean isCovered = false;
        FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
        int[] fpIdx = fp.getCompositeIndices();
        for (int j = 0; j < v.size() && !isCovered; j++)
        {
          CompositeMoleculeElement me = (CompositeMoleculeElement) v.elementAt(j);
          int[] meIdx = me.getCompositeIndices();
          if (fpIdx.length <= meIdx.length)
          {
            if (intArrayContains(fpIdx, meIdx)) isCovered = true;
          }
        }
        if (!isCovered) nonCoveredGroups.add(fp);
      }
      retainedParts = nonCoveredGroups;
    }
  }

/**
	 * keep those functional parts which do not overlap the parent hydride
	 */

  void pruneFunctionalParentsCoveredByParentHydride()
  {
    if (parentHydride != null)
    {
      // Keeps the retained parts sharing no atom with the parent hydride. The parent hydride
      // itself is skipped and so is not in the new list either.
      Vector nonCovered = new Vector();
      int[] phIdx = parentHydride.compositeIndices;
      for (int i = 0; i < retainedParts.size(); i++)
      {
        FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
        int[] fpIdx = fp.compositeIndices;
        if (fp == parentHydride)
          continue;
        int[] intersection = getIntersection(fpIdx, phIdx);
        if (intersection.length == 0) nonCovered.add(fp);
      }
      retainedParts = nonCovered;
    }
  }

  Vector findParentWithMostAttachedGroups(Vector parentVect, Vector fGroups)
  {
    return parentVect;
  }


  void removeGroupsBuildingRetainedParent(FunctionalParent frag)
  {
    // Each list loses the elements that the intArrayContains test flags against the functional
    // parent's atoms.
    removeGroupsCoveredByParent(frag, principalGroups);
    removeGroupsCoveredByParent(frag, functionalGroups);
    removeGroupsCoveredByParent(frag, cRings);
    removeGroupsCoveredByParent(frag, hRings);
    removeGroupsCoveredByParent(frag, retainedParts);
    removeGroupsCoveredByParent(frag, aChains);
  }

  void removeGroupsCoveredByParent(FunctionalParent p, Vector groups)
  {
    int[] pIdx = p.compositeIndices;
    for (int i = 0; i < groups.size(); i++)
    {
      CompositeMoleculeElement g = (CompositeMoleculeElement) groups.elementAt(i);
      if (intArrayContains(g.compositeIndices, pIdx))
      {
        // The index steps back after removal so the element moved into this slot is still checked.
        groups.remove(g);
        i--;
      }
    }
  }

  /* removes functional parents under finalized core nodes */
  void pruneFunctionalParentsCoveredByCore()
  {
    // The core is the parent hydride's atoms plus the atoms of its direct children, each atom
    // once; deeper descendants are not included.
    Vector collectIdxV = new Vector();
    for (int i = 0; i < parentHydride.childrenSize(); i++)
    {
      CompositeMoleculeElement c = (CompositeMoleculeElement) parentHydride.getChild(i);
      int[] cIdx = c.getCompositeIndices();
      for (int j = 0; j < cIdx.length; j++)
      {
        Integer mIdx = new Integer(cIdx[j]);
        if (!collectIdxV.contains(mIdx))
          collectIdxV.add(mIdx);
      }
    }
    for (int i = 0; i < parentHydride.compositeIndices.length; i++)
    {
      Integer pIdx = new Integer(parentHydride.compositeIndices[i]);
      if (!collectIdxV.contains(pIdx))
        collectIdxV.add(pIdx);
    }
    int[] coreIdx = v2intArray(collectIdxV);

    Vector newRetainedVector = new Vector();

    // Retained parts touching the core in any atom are dropped.
    for (int i = 0; i < retainedParts.size(); i++)
    {
      FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
      if (getIntersection(fp.compositeIndices, coreIdx).length == 0)
        newRetainedVector.add(fp);
    }
    retainedParts = newRetainedVector;
  }

  void removeRetainedPendingIndices()
  {
    // Claims the atoms of the parent hydride, when set, and of every retained part.
    if (parentHydride != null) removeFromPendingIndices(parentHydride.compositeIndices);

    for (int i = 0; i < retainedParts.size(); i++)
    {
      FunctionalParent rp = (FunctionalParent) retainedParts.elementAt(i);
      removeFromPendingIndices(rp.compositeIndices);
    }
  }

  void removeFoundGroupsFromPendingIndices()
  {
    // Claims the atoms of the principal and functional groups and of both ring lists.
    removeVectorFromPendingIndices(principalGroups);
    removeVectorFromPendingIndices(functionalGroups);
    removeVectorFromPendingIndices(cRings);
    removeVectorFromPendingIndices(hRings);
  }

  void removeVectorFromPendingIndices(Vector v)
  {
    for (int i = 0; i < v.size(); i++)
    {
      CompositeMoleculeElement me = (CompositeMoleculeElement) v.elementAt(i);
      int[] meIdx = me.getCompositeIndices();
      removeFromPendingIndices(meIdx);
    }
  }

  void removeUnconnectedPrincipalGroups()
  {
    // Principal groups with no connection point to the parent hydride are dropped; the index steps
    // back after each removal.
    if (parentHydride != null && principalGroups.size() > 0)
    {
      for (int i = 0; i < principalGroups.size(); i++)
      {
        CompositeMoleculeElement me = (CompositeMoleculeElement) principalGroups.elementAt(i);
        int[] cps = parentHydride.findConnectionPoints(me);
        if (cps == null || cps.length == 0)
        {
          principalGroups.remove(me);
          i--;
        }
      }
    }
  }

  /**
   * Drops every branch set that has a branch overlapping a branch of a later
   * branch set, keeping the rest in multBranches.
   */
  void purgeOverlappingBranches()
  {
    // A set survives only if none of its branches passes the intArrayContains test against a
    // branch of any later set.
    Vector unCoveredOnes = new Vector();
    for (int i = 0; i < multBranches.size(); i++)
    {
      Vector outer_branchV = (Vector) multBranches.elementAt(i);
      boolean isCovered = false;
      for (int m = 0; m < outer_branchV.size() && !isCovered; m++)
      {
        int[] outer_branch = (int[]) outer_branchV.elementAt(m);
        for (int j = i + 1; j < multBranches.size() && !isCovered; j++)
        {
          Vector inner_branchV = (Vector) multBranches.elementAt(j);
          for (int n = 0; n < inner_branchV.size() && !isCovered; n++)
          {
            int[] inner_branch = (int[]) inner_branchV.elementAt(n);
            if (intArrayContains(outer_branch, inner_branch)) isCovered = true;
          }
        }
      }
      if (!isCovered) unCoveredOnes.add(outer_branchV);
    }
    // The old Vector is cleared and then replaced by the survivors, so earlier holders of the old
    // object see it empty.
    multBranches.clear();
    multBranches = unCoveredOnes;
  }

  /**
   * Takes the atoms outside the multiple branches as stem. If the stem is connected
   * and has atoms with equal graph invariants, its core is searched.
   */
  void findSymmetricStem()
  {
    // Atoms outside every branch form the stem. A connected stem with two atoms of equal graph
    // invariant counts as symmetric, and its core is then searched by findStemCore.
    if (multBranches.size() > 0)
    {
      int[] molIdx = new int[pMol.getAtomCount()];
      int stemSize = molIdx.length;
      for (int i = 0; i < multBranches.size(); i++)
      {
        Vector branches = (Vector) multBranches.elementAt(i);
        for (int j = 0; j < branches.size(); j++)
        {
          int[] branch = (int[]) branches.elementAt(j);
          for (int k = 0; k < branch.length; k++)
          {
            // New int arrays start at 0, so -1 marks a branch atom and each atom shrinks stemSize
            // once even when it lies in several branches. Example: ten atoms with branches {0,1,2}
            // and {7,8,9} leave the stem {3,4,5,6}.
            if (molIdx[branch[k]] >= 0)
            {
              molIdx[branch[k]] = -1;
              stemSize--;
            }
          }
        }
      }
      // stemIdx keeps ascending atom order.
      int[] stemIdx = new int[stemSize];
      int j = 0;
      for (int i = 0; i < molIdx.length; i++)
      {
        if (molIdx[i] == 0)
        {
          stemIdx[j] = i;
          j++;
        }
      }
      // The stem is connected when a walk over the stem atoms from its first atom reaches them
      // all.
      BreadthFirstSearch bfs = new BreadthFirstSearch(pMol.getCtab(), stemIdx[0]);
      int[] walkIndices = bfs.doBreadthFirstSearch(stemIdx);
      if (stemIdx.length == walkIndices.length)
      {
        // The stem is exported to SMILES and read back into the same molecule, so the invariants
        // come from the re-read structure.
        Molecule stemMol = molSubset(stemIdx, pMol);
        String stemSMI = stemMol.toFormat("smiles:z0");
        SmilesImport smiImporter = new SmilesImport();
        try
        {
          smiImporter.readMol(stemSMI, stemMol);
        }
        catch (IOException e)
        {
          System.out.println("Could not generate molecule from SMILES" + stemSMI);
        }
        // Any two equal invariants, at any positions, make the stem symmetric; the search stops at
        // the first pair.
        int[] gi = new int[stemIdx.length];
        stemMol.getGrinv(gi);
        boolean isSymmetric = false;
        for (int i = 0; i < gi.length && !isSymmetric; i++)
        {
          for (int j1 = i + 1; j1 < gi.length && !isSymmetric; j1++)
          {
            isSymmetric = (gi[i] == gi[j1]);
          }
        }
        if (isSymmetric) findStemCore(stemIdx);
      }
    }
  }

    void findStemCore(int[] stemIdx) {
        //find parts of the core containing the stem indices
        CompositeMoleculeElement cover = getCoveringComponent(stemIdx,
                cRings);
        // The first component that covers all stem atoms wins, searched in order: carbon rings,
        // hetero rings, principal groups, functional groups, retained parts.
        if (cover == null) {
            cover = getCoveringComponent(stemIdx, hRings);
        }
        if (cover == null) {
            cover = getCoveringComponent(stemIdx, principalGroups);
        }
        if (cover == null) {
            cover = getCoveringComponent(stemIdx, functionalGroups);
        }
        if (cover == null) {
            cover = getCoveringComponent(stemIdx, retainedParts);
        }
        // A covering component is wrapped as the stem; stem is otherwise left as it was.
        if (cover != null) { //one component covering stem found
            stem = new MolComposite(cover);
        }

        //no component covering stem indices found: find the stem
        if (stem == null) {
            // Without a cover, the parts inside the stem are recorded, and a stem that is a plain
            // carbon chain is built as a chain.
            groupsCoveredByStem = getCoveredParts(stemIdx);
            if (areCarbonChainIndices(stemIdx)) {
                stem = findStemChain(stemIdx);
            }
        }
    }

    boolean areCarbonChainIndices(int[] stemIdx) {
        // True only for stems made of carbon and hydrogen, with no atom in an SSSR ring and no
        // atom shared with a functional group, a principal group or a retained part.
        boolean isAliphatic = true;
        MolAtom a;
        //only C and H atoms
        for (int i = 0; i < stemIdx.length && isAliphatic; i++) {
            a = pMol.getAtom(stemIdx[i]);
            isAliphatic = a.getAtno() == 1 || a.getAtno() == 6;
        }
        //no stem atom may lie in a ring
        if (isAliphatic) {
            int[][] sssr = pMol.getSSSR();
            // The ring test sits in the loop update: each step checks stemIdx[j] against one ring
            // and stops at the first stem atom inside it.
            for (int r = 0; r < sssr.length && isAliphatic; r++) {
                int[] ringIdx = sssr[r];
                for (int j = 0; j < stemIdx.length && isAliphatic;
                     isAliphatic = intArrayContains(ringIdx, stemIdx[j]) < 0, j++) {
                    ;
                }
            }
        }
        //check if indices contain any group that
        //must have a locant
        if (isAliphatic) {
            isAliphatic = !isGroupOverlappingVector(functionalGroups,
                    stemIdx);
        }
        if (isAliphatic) {
            isAliphatic = !isGroupOverlappingVector(principalGroups,
                    stemIdx);
        }
        if (isAliphatic) {
            isAliphatic = !isGroupOverlappingVector(retainedParts, stemIdx);
        }

        return isAliphatic;
    }

    MolComposite findStemChain(int[] idx) {
        // Builds a chain tree inside idx: the longest chain becomes the numbered main chain, and
        // the rest is split into disjoint sets hung on it as side chains where a branch point is
        // found.
        AliphaticChain cChain = new AliphaticChain(pMol);
        //find the longest chain
        int[] lChain = cChain.findLongestChain(idx);

        //set it as the main chain
        cChain.setCompositeIndices(lChain);
        cChain.removeFromPendingIndices(lChain);
        cChain.generateIUPACNumbering();
        //get side chains or branches
        //find the disjunct set of the rest
        // of the atoms in the stem
        int[] pendingStem = intArrayDiff(idx, lChain);
        //now pendingStem contains the disjunct
        // sets of stem components
        if (pendingStem.length > 0) {
            // The loop ends early once all remaining stem atoms are claimed.
            int[][] sideChains = cChain.separateDisjunctSets(pMol, pendingStem);
            for (int i = 0; i < sideChains.length && !allIndexProcessed(pendingStem);
                 i++) {
                int bp = cChain.findBranchPoint(sideChains[i]);
                if (bp >= 0) { //branch point found connect side chain
                    AliphaticChain childChain = (AliphaticChain) cChain.
                            processSideChain(cChain, sideChains[i], bp);
                    childChain.generateSideChainIUPACNumbering();

                    cChain.addChild(childChain);
                    cChain.storeSideChainString(childChain, sideChains[i]);
                }
                //remove side chain indices from the pending set of indexes
                cChain.removeFromPendingIndices(sideChains[i]);
            }
        }

        //remove all stem indices from the pending molecule indices
        removeFromPendingIndices(idx);

        // Every stem atom is claimed before the chain is wrapped as the stem.
        MolComposite newStem = new MolComposite(cChain);
        System.out.println("symmetric stem found");
        return newStem;
    }

    //collect the groups and rings covered by the given indices
    Vector getCoveredParts(int[] idx) {
        // Collects the covered elements of functional groups, principal groups, retained parts,
        // carbon rings and hetero rings, in that order, into one Vector.
        Vector covered = getGroupsCoveredByindices(functionalGroups, idx);
        Vector toMerge = getGroupsCoveredByindices(principalGroups, idx);
        for (int i = 0; i < toMerge.size(); i++) {
            covered.add(toMerge.elementAt(i));
        }
        toMerge = getGroupsCoveredByindices(retainedParts, idx);
        for (int i = 0; i < toMerge.size(); i++) {
            covered.add(toMerge.elementAt(i));
        }
        toMerge = getGroupsCoveredByindices(cRings, idx);
        for (int i = 0; i < toMerge.size(); i++) {
            covered.add(toMerge.elementAt(i));
        }
        toMerge = getGroupsCoveredByindices(hRings, idx);
        for (int i = 0; i < toMerge.size(); i++) {
            covered.add(toMerge.elementAt(i));
        }
        return covered;
    }

    //find symmetries of the core parts
    void reScaleToFindSymmetries() {
        // Builds a graph with one carbon atom per tree component and a bond per pair of
        // neighbouring components, then looks for components whose neighbours have equal graph
        // invariants.
        Hashtable componentHash = new Hashtable();
        Vector visited = new Vector();
        Vector bfsQueue = new Vector();
        bfsQueue.add(parentHydride);

        //find every component belonging to the core structure
        // by breadth first search
        while (!bfsQueue.isEmpty()) {
            // Breadth-first walk from the parent hydride over children; visited holds every
            // component reached, in walk order.
            CompositeMoleculeElement me = (CompositeMoleculeElement) bfsQueue.
                    firstElement();
            bfsQueue.removeElement(me);
            visited.add(me);
            Vector childNodes = me.getChildren();
            for (int i = 0; i < childNodes.size(); i++) {
                Object c = childNodes.elementAt(i);
                if (!bfsQueue.contains(c) && !visited.contains(c)) {
                    bfsQueue.add(c);
                }
            }
        }

        //components with identical SMILES get the same map number
        int[] mapArray = new int[visited.size()];
        // Components with equal SMILES get the same map number, so the invariants can tell kinds
        // of components apart.
        int mapCount = 0;
        Vector mapped = new Vector();
        for (int i = 0; i < mapArray.length; i++) {
            CompositeMoleculeElement i_me = (CompositeMoleculeElement) visited.
                    elementAt(i);
            String i_str = i_me.getComponentSMI();
            if (!mapped.contains(i_me)) {
                mapCount++;
                mapArray[i] = mapCount;
                mapped.add(i_me);
            }
            for (int j = i + 1; j < mapArray.length; j++) {
                CompositeMoleculeElement j_me = (CompositeMoleculeElement)
                        visited.elementAt(j);
                String j_str = j_me.getComponentSMI();
                if (i_str.compareTo(j_str) == 0) {
                    mapArray[j] = mapCount;
                    mapped.add(j_me);
                }
            }
        }

        // Each component gets one placeholder carbon atom carrying its map number, and the
        // hashtable maps the component to that atom.
        Vector atoms = new Vector();
        for (int i = 0; i < visited.size(); i++) {
            MolAtom a = new MolAtom(6);
            a.setAtomMap(mapArray[i]);
            Object c = visited.elementAt(i);
            componentHash.put(c, a);
            atoms.add(a);
        }

        Vector bonds = new Vector();
        for (int i = 0; i < visited.size(); i++) {
            CompositeMoleculeElement i_me = (CompositeMoleculeElement) visited.
                    elementAt(i);
            MolAtom i_a = (MolAtom) componentHash.get(i_me);
            Vector nextNeighbours = i_me.getNeighbourComponents();
            for (int j = 0; j < nextNeighbours.size(); j++) {
                CompositeMoleculeElement j_me = (CompositeMoleculeElement)
                        nextNeighbours.elementAt(j);
                MolAtom j_a = (MolAtom) componentHash.get(j_me);
                // Neighbour lists name each pair from both sides, and the isBoundTo test keeps one
                // bond per pair.
                if (!j_a.isBoundTo(i_a)) {
                    MolBond b = new MolBond(i_a, j_a);
                    bonds.add(b);
                }
            }
        }

        MoleculeGraph treeMol = new MoleculeGraph();

        for (int i = 0; i < atoms.size(); i++) {
            MolAtom a = (MolAtom) atoms.elementAt(i);
            treeMol.add(a);
        }

        for (int i = 0; i < bonds.size(); i++) {
            MolBond b = (MolBond) bonds.elementAt(i);
            treeMol.add(b);
        }

        //find graph invariants of the component tree
        int[] gi = new int[atoms.size()];
        // gi is indexed like visited, since the atoms were added to the graph in that order.
        treeMol.getGrinv(gi);
        Vector uniqueGIs = new Vector();
        Vector multipleGIs = new Vector();
        for (int i = 0; i < gi.length; i++) {
            Vector sameGIs = new Vector();
            int objGI = gi[i];
            Object e = visited.elementAt(i);
            if (uniqueGIs.contains(e) || multipleGIs.contains(e)) {
                continue;
            }
            sameGIs.add(e);
            for (int j = i + 1; j < gi.length; j++) {
                if (gi[i] == gi[j]) {
                    sameGIs.add(visited.elementAt(j));
                }
            }
            if (sameGIs.size() == 1) {
                uniqueGIs.add(e);
            }
            else {
                for (int j = 0; j < sameGIs.size(); j++) {
                    multipleGIs.add(sameGIs.elementAt(j));
                }
            }
        }

        //walk through "unique" elements and check if any of their
        // neighbours' GIs are identical
        Vector stemsWithSymmetry = new Vector();
        // A component with a unique invariant and at least two neighbours of equal invariant is
        // taken as a symmetric unit.
        for (int i = 0; i < uniqueGIs.size(); i++) {
            CompositeMoleculeElement um = (CompositeMoleculeElement) uniqueGIs.
                    elementAt(i);
            Vector neighbours = um.getNeighbourComponents();
            int[] neighbourGIs = new int[neighbours.size()];
            for (int j = 0; j < neighbours.size(); j++) {
                CompositeMoleculeElement j_me = (CompositeMoleculeElement)
                        neighbours.elementAt(j);
                MolAtom a = (MolAtom) componentHash.get(j_me);
                neighbourGIs[j] = gi[treeMol.indexOf(a)];
            }
            boolean added = false;
            for (int j = 0; j < neighbourGIs.length && !added; j++) {
                int identicalGICount = 1;
                for (int k = j + 1; k < neighbourGIs.length && !added; k++) {
                    if (neighbourGIs[j] == neighbourGIs[k]) {
                        identicalGICount++;
                    }
                }
                if (identicalGICount > 1) { //this is a symmetric unit!
                    if (!stemsWithSymmetry.contains(um)) {
                        stemsWithSymmetry.add(um);
                        added = true;
                    }
                }
            }
        }
        //we found some symmetric units
        //now remove "unsound" symmetries

        if (stemsWithSymmetry.size() > 1) {
            // With several units, those whose neighbours do not include every unique component are
            // removed. count advances only past a kept unit, because a removal moves the next unit
            // into the same slot.
            int count = 0;
            while (stemsWithSymmetry.size() > 0 &&
                   count < stemsWithSymmetry.size()) {
                CompositeMoleculeElement sym_stem = (
                        CompositeMoleculeElement)
                        stemsWithSymmetry.elementAt(count);
                Vector neighbours = sym_stem.getNeighbourComponents();
                boolean containsUnique = true;
                for (int i = 0; i < uniqueGIs.size() && containsUnique;
                     containsUnique = neighbours.contains(uniqueGIs.elementAt(i)),
                     i++) {
                    ;
                }
                if (containsUnique) {
                    count++;
                }
                else {
                    stemsWithSymmetry.removeElement(sym_stem);
                }
            }
        }

        if (stemsWithSymmetry.size() > 0) {

        }

        int rubbish = 0;
    }

    boolean allIndexProcessed(int[] idx) {
        boolean isPending = false;
        // Entries are read at the atom indices given in idx. The method returns false as soon as
        // one of them is -1, and true for an empty idx.
        int[] pendingIdx = (int[]) pMol.getPropertyObject("pendingAtoms");
        for (int i = 0; i < idx.length && !isPending;
             isPending = pendingIdx[idx[i]] == -1, i++) {
            ;
        }
        return !isPending;
    }

    boolean allIndexProcessed() {
        // True only when no atom is still marked -1; the test in the update stops the loop at the
        // first pending atom.
        boolean allProcessed = true;
        int[] pendingIdx = (int[]) pMol.getPropertyObject("pendingAtoms");
        for (int i = 0; i < pendingIdx.length && allProcessed;
             allProcessed = pendingIdx[i] != -1, i++) {
            ;
        }
        return allProcessed;
    }

    int treeSanityCheck() {
        // Every atom must belong to some tree component or to the parent hydride, and no node may
        // appear twice in the tree, by object identity.
        int treeCheck = TREE_OK;
        Vector components = getTreeElements();
        Vector atoms = new Vector();
        for (int i = 0; i < pMol.getAtomCount(); i++) {
            atoms.add(pMol.getAtom(i));
        }
        for (int i = 0; i < components.size(); i++) {
            CompositeMoleculeElement me = (CompositeMoleculeElement)
                    components.elementAt(i);
            int[] cmpIdx = me.getCompositeIndices();
            for (int k = 0; k < cmpIdx.length; k++) {
                atoms.remove(pMol.getAtom(cmpIdx[k]));
            }
        }
        int[] phIdx = parentHydride.getCompositeIndices();
        for (int i = 0; i < phIdx.length; i++) {
            atoms.remove(pMol.getAtom(phIdx[i]));

        }

        // Uniqueness is checked only when no atom is left over; leftover atoms give DANGLING_ATOMS
        // without that check.
        if (atoms.isEmpty()) {
            Vector allNodes = parentHydride.getTreeElements();
            allNodes.add(parentHydride);
            boolean nodesAreUnique = true;
            for (int i = 0; i < allNodes.size() && nodesAreUnique; i++) {
                Object n1 = allNodes.elementAt(i);
                for (int j = i + 1; j < allNodes.size() && nodesAreUnique;
                     j++) {
                    Object n2 = allNodes.elementAt(j);
                    nodesAreUnique = n1 != n2;
                }
            }
            if (!nodesAreUnique) {
                treeCheck = TREE_ERROR;
            }
        }
        else {
            treeCheck = DANGLING_ATOMS;
        }

        return treeCheck;
    }

    void selectSeniorRing(Vector seniorFPs) {
        // Only the hetero-free case acts here.
        if (isHeteroAtomInMol()) {
            if (hRings.size() > 0) {

            }
        }
        else if (cRings.size() > 0) { //no heteroatom carbocycle only
            // Carbon rings that the intArrayContains test flags against any senior functional
            // parent's atoms are dropped.
            Vector ringsToRemove = new Vector();
            for (int i = 0; i < seniorFPs.size(); i++) {
                FunctionalParent sp = (FunctionalParent) seniorFPs.elementAt(i);
                int[] spIdx = sp.getCompositeIndices();
                for (int j = 0; j < cRings.size(); j++) {
                    RingSystem cr = (RingSystem) cRings.elementAt(j);
                    int[] crIdx = cr.getCompositeIndices();
                    if (intArrayContains(crIdx, spIdx)) {
                        ringsToRemove.add(cr);
                    }
                }
            }
            for (int i = 0; i < ringsToRemove.size(); i++) {
                cRings.remove(ringsToRemove.elementAt(i));
            }
            //is FP senior to any ring
            FunctionalParent sfp = (FunctionalParent) seniorFPs.
                    firstElement();
            // When the first senior parent outranks the remaining carbon rings, it becomes the
            // parent hydride and leaves the retained list.
            boolean isFPSenior = sfp.isRetainedRingSenior(cRings);
            if (isFPSenior) { //retained alicyclic parent found
                setParentHydride(sfp);
                retainedParts.remove(sfp);
            }
        }
    }

    CompositeMoleculeElement selectSeniorRingFromCollection(Vector v) {
        // Narrows the candidates step by step: hetero rings over carbon rings, a single nitrogen
        // ring, then seniority order, SSSR ring count, ring size and hetero-atom count. The first
        // ring left wins a tie. Every element must be a RingSystem.
        CompositeMoleculeElement selectedRing = null;
        Vector carbonRings = new Vector();
        //collect carbon-only rings
        for (int i = 0; i < v.size(); i++) {
            RingSystem r = (RingSystem) v.elementAt(i);
            if (!r.isHeteroRing()) {
                carbonRings.add(r);
            }
        }
        // Carbon-only rings are removed only when at least one hetero ring is present; an
        // all-carbon list is kept whole.
        if (carbonRings.size() != v.size()) { //remove C only rings
            for (int i = 0; i < carbonRings.size(); i++) {
                v.remove(carbonRings.elementAt(i));
            }
        }

        Vector seniorRings = new Vector();

        // With one ring left, seniorRings stays empty, and the non-null selection skips the steps
        // below.
        if (v.size() == 1) { //only one ring left
            selectedRing = (CompositeMoleculeElement) v.firstElement();
        }
        else {
            //rings containing nitrogen
            int[] nCount = new int[v.size()];
            // nCount and maxNCount are not read; only the nitrogen rings are gathered.
            int maxNCount = 0;
            for (int i = 0; i < v.size(); i++) {
                RingSystem r = (RingSystem) v.elementAt(i);
                if (r.nitrogenCount() > 0) {
                    seniorRings.add(r);
                }
            }
            // Exactly one ring with nitrogen wins. Otherwise all remaining rings, nitrogen or not,
            // go on to the next step.
            if (seniorRings.size() == 1) {
                selectedRing = (CompositeMoleculeElement) seniorRings.
                        firstElement();
            }
           //get *all* rings to try and find senior ring
            seniorRings = (Vector) v.clone();

        }

        if (selectedRing == null) {
            //get min seniority ring index
            int[] seniorityOrder = new int[seniorRings.size()];
            // The lowest seniority order wins; the search starts from RingSystem.rsAtoms.length.
            int mostSenior = RingSystem.rsAtoms.length;
            for (int i = 0; i < seniorityOrder.length; i++) {
                RingSystem r = (RingSystem) seniorRings.elementAt(i);
                seniorityOrder[i] = r.getSeniorityOrder();
                if (seniorityOrder[i] < mostSenior) {
                    mostSenior = seniorityOrder[i];
                }
            }
            //filter out all rings with
            //greater than min(Order)
            removeNotFulfulling(seniorRings, seniorityOrder, mostSenior);
            if (seniorRings.size() == 1) {
                selectedRing = (CompositeMoleculeElement) seniorRings.
                        firstElement();
            }
        }

        if (selectedRing == null) {
            //get number of rings (i.e. the number of SSSR members in the ring system)
            int[] rCount = new int[seniorRings.size()];
            // Counts the SSSR rings of each ring system's own substructure; the most rings win.
            // Example: a fused system with 2 rings beats a single ring.
            int maxRingCount = 0;
            for (int i = 0; i < seniorRings.size(); i++) {
                RingSystem r = (RingSystem) seniorRings.elementAt(i);
                int[] rIdx = r.getCompositeIndices();
                Molecule rm = r.molSubset(rIdx, pMol);
                int[][] sssr = rm.getSSSR();
                rCount[i] = sssr.length;
                if (rCount[i] > maxRingCount) {
                    maxRingCount = rCount[i];
                }
            }
            removeNotFulfulling(seniorRings, rCount, maxRingCount);
            if (seniorRings.size() == 1) {
                selectedRing = (CompositeMoleculeElement) seniorRings.
                        firstElement();
            }
        }

        if (selectedRing == null) {
            // Then the most ring atoms win.
            int[] raCount = new int[seniorRings.size()];
            int maxRACount = 0;
            for (int i = 0; i < seniorRings.size(); i++) {
                RingSystem r = (RingSystem) seniorRings.elementAt(i);
                raCount[i] = r.getCompositeIndices().length;
                if (raCount[i] > maxRACount) {
                    maxRACount = raCount[i];
                }
            }
            removeNotFulfulling(seniorRings, raCount, maxRACount);
            if (seniorRings.size() == 1) {
                selectedRing = (CompositeMoleculeElement) seniorRings.
                        firstElement();
            }
        }

        if (selectedRing == null) {
            //largest number of heteroatoms
            int[] haCount = new int[seniorRings.size()];
            // Then the most atoms that are neither carbon nor hydrogen win.
            int maxHACount = 0;
            for (int i = 0; i < seniorRings.size(); i++) {
                RingSystem r = (RingSystem) seniorRings.elementAt(i);
                int[] rIdx = r.getCompositeIndices();
                for (int j = 0; j < rIdx.length; j++) {
                    MolAtom a = pMol.getAtom(rIdx[j]);
                    int atno = a.getAtno();
                    if (atno != 6 && atno != 1) {
                        haCount[i]++;
                    }
                }
                if (haCount[i] > maxHACount) {
                    maxHACount = haCount[i];
                }
            }
            removeNotFulfulling(seniorRings, haCount, maxHACount);
            if (seniorRings.size() == 1) {
                selectedRing = (CompositeMoleculeElement) seniorRings.
                        firstElement();
            }
        }

        // A tie after every step takes the first ring left.
        if (selectedRing == null) { //select first ring
            selectedRing = (CompositeMoleculeElement) seniorRings.firstElement();
        }

        return selectedRing;
    }

    void selectSeniorFunctionalParentChain(Vector seniorFPs) {

    }

    boolean findPrincipalGroup() {
        // The first functional group that is not prefix-only becomes the senior suffix, so the
        // order of functionalGroups decides seniority.
        boolean foundPrincipalGroup = false;
        boolean principalGroupIsMoreSeniorThanFC = false;
        Vector pg = new Vector(); //group suffix portion
        HeteroGroup seniorHGSuffix = null;
        //Find most senior suffix that is a real suffix not prefix only
        for (int i = 0; i < functionalGroups.size() && seniorHGSuffix == null;
             i++) {
            HeteroGroup g = (HeteroGroup) functionalGroups.elementAt(i);
            if (!isPrefixOnly(g)) {
                seniorHGSuffix = g;
                foundPrincipalGroup = true;
            }
        }

        //check if PG is more senior than the
        //functional class part if any
        FunctionalClass seniorFC = null;
        // The first functional-class part is the senior one.
        if (fcParts.size() > 0) {
            seniorFC = (FunctionalClass) fcParts.firstElement();
        }
        if (seniorFC != null && seniorHGSuffix != null) {
            String fcSeniority = seniorFC.getSeniorityStr();
            String ghSeniority = seniorHGSuffix.getSeniorityStr();
            // The suffix group stays principal only if naturalCompare of the class string against
            // the group string is positive and the group lies outside that class part; otherwise
            // no principal group is reported.
            if (naturalCompare(fcSeniority, ghSeniority) > 0
                    && !seniorHGSuffix.isCoveredBy(seniorFC)) { //PG is more senior
                principalGroupIsMoreSeniorThanFC = true;
            }
            else {
                foundPrincipalGroup = false;
            }
        }

        if (foundPrincipalGroup) {
            //add substituent groups that match to name pattern
            //of the most senior PG suffix
            if (seniorHGSuffix != null) {
                // All functional groups with the same prefix name and suffix name as the senior
                // one, the senior one included, become the new principal list and leave the
                // functional list.
                String prPrefix = seniorHGSuffix.getPrefixName();
                String prSuffix = seniorHGSuffix.getSuffixName();
                for (int i = 0; i < functionalGroups.size(); i++) {
                    HeteroGroup hg = (HeteroGroup) functionalGroups.elementAt(i);
                    String gPrefix = hg.getPrefixName();
                    String gSuffix = hg.getSuffixName();
                    if (prPrefix.compareTo(gPrefix) == 0 &&
                        prSuffix.compareTo(gSuffix) == 0) {
                        pg.add(hg);
                    }
                }
                setPrincipalGroups(pg);

                for (int i = 0; i < principalGroups.size(); i++) {
                    HeteroGroup g = (HeteroGroup) principalGroups.elementAt(i);
                    functionalGroups.remove(g);
                }
            }
            else {
                // No suffix group but some functional groups: the groups can only be prefixes.
                if (functionalGroups.size() > 0) { //this group is PREFIX ONLY
                    principalGroupIsPrefixOnly = true;
                }
            }
        }
        else {
            // Without a principal group the prefix-only flag is set only when no functional-class
            // part exists.
            if (functionalGroups.size() > 0 && seniorFC == null) {
                principalGroupIsPrefixOnly = true;
            }
        }

        //remove hetero groups that fall partially or totally
        //on already determined principal group
        Vector groupsToRemove = new Vector();
        // Functional groups sharing atoms with any principal group are dropped, which also removes
        // groups covering a principal group's atoms.
        for (int i = 0; i < functionalGroups.size(); i++) {
            HeteroGroup fg = (HeteroGroup) functionalGroups.elementAt(i);
            if (isGroupOverlappingVector(principalGroups, fg)) {
                groupsToRemove.add(fg);
            }
        }

        for (int i = 0; i < groupsToRemove.size(); i++) {
            functionalGroups.remove(groupsToRemove.elementAt(i));
        }
        return foundPrincipalGroup;
    }

	CompositeMoleculeElement buildPrincipalChain() {
		// Ring atoms, when the molecule is cyclic, and atoms that are neither carbon nor hydrogen
		// leave the pending set before the chain search.
		resetPendingIndices();
		int[] removeIdx;
		
		Vector atomsToRemove = new Vector();
		if (isCyclic) {
			findRingAtoms();
			for (int i = 0; i < ringAtoms.size(); i++) {
				atomsToRemove.add(ringAtoms.elementAt(i));
			}
		}
		if (hasMolHeteroAtom()) {
			for (int i = 0; i < pMol.getAtomCount(); i++) {
				MolAtom a = pMol.getAtom(i);
				int atno = a.getAtno();
				if ((atno != 6) && (atno != 1) && (!atomsToRemove.contains(a))) {
					atomsToRemove.add(a);
				}
			}
		}
		removeIdx = new int[atomsToRemove.size()]; 
		for (int i = 0; i < removeIdx.length; i++) {
			MolAtom a = (MolAtom) atomsToRemove.elementAt(i);
			removeIdx[i] = pMol.indexOf(a);
		}
		// Each atom is listed once, since the hetero pass skips atoms already taken as ring atoms.
		removeFromPendingIndices(removeIdx);
		
		boolean isPrincipalAliphatic = false;
		// Without a chain, a retained part is returned instead.
		AliphaticChain apChain = findPrincipalChain();
		FunctionalParent fppChain = null;

		if (apChain.getCompositeIndices() == null) {
			int connCount[] = new int[retainedParts.size()];
			int maxCount = 0;
			for (int i = 0; i < retainedParts.size(); i++) {
				FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
				for (int j = 0; j < principalGroups.size(); j++) {
					HeteroGroup pg = (HeteroGroup) principalGroups.elementAt(j);
					fp.findConnectionPoints(pg);
					connCount[i]++;
				}
				if (connCount[i] > maxCount) maxCount = connCount[i];
			}
			int maxIdx = intArrayContains(connCount, maxCount);
			fppChain = (FunctionalParent) retainedParts.elementAt(maxIdx);
		} else {
			// A found chain is flagged as the longest chain and its multiple-bond arrays are built
			// for numbering.
			apChain.setLongestChainFlag(true);
			apChain.setupMultipleBondArrays();
			isPrincipalAliphatic = true;
		}
		if (fppChain == null) return apChain;
		return fppChain;
	}

	int[] findPrincipalGroupAtoms() {
		// Collects, each atom once, the connection points between every stored chain and every
		// principal group.
		Vector connAtoms = new Vector();
		for (int i = 0; i < principalGroups.size(); i++) {
			HeteroGroup pg = (HeteroGroup) principalGroups.elementAt(i);
			int pgIdx[] = pg.getCompositeIndices();
			for (int j = 0; j < aChainIndices.size(); j++) {
				int[] chain = (int[]) aChainIndices.elementAt(j);
				int[] cp = findConnectionPoints(chain, pgIdx);
				if ((cp != null) && (cp.length > 0)) {
					for (int k = 0; k < cp.length; k++) {
						MolAtom a = pMol.getAtom(cp[k]);
						if (!connAtoms.contains(a)) {
							connAtoms.add(a);
						}
					}
				}
			}
		}
		int[] connAtomIdx = new int[connAtoms.size()];
		for (int i = 0; i < connAtoms.size(); i++) {
			connAtomIdx[i] = pMol.indexOf((MolAtom) connAtoms.elementAt(i));
		}
		return connAtomIdx;
	}

	boolean allRingAtomsAssigned(Vector rAtoms) {
		// True when every ring atom is in rAtoms; an empty ringAtoms gives true.
		boolean allAssigned = true;
		for (int i = 0; (i < ringAtoms.size()) && allAssigned; i++) {
			allAssigned = rAtoms.contains(ringAtoms.elementAt(i));
		}
		return allAssigned;
	}

	FunctionalParent checkFunctionalParentsForPrincipalRing(CompositeMoleculeElement r) {
		// Returns the first ring-bearing parent whose ring part covers r's ring atoms, or null.
		FunctionalParent pp = null;
		for (int i = 0; (i < smrRings.size()) && (pp == null); i++) {
			FunctionalParent fr = (FunctionalParent) smrRings.elementAt(i);
			int[] rIdx = r.getRingAtomIndices();
			if (fr.isRingPartCovering(rIdx)) {
				pp = fr;
			}
		}
		return pp;
	}

	boolean checkFunctionalClassNomenclature() {
		// Functional-class naming applies as soon as one class part exists. Only the parts sharing
		// the first part's query molecule object are kept, compared by reference.
		boolean useFCN = false;
		if (fcParts.size() > 0) {
			useFCN = true;
			FunctionalClass fcPH = (FunctionalClass) fcParts.firstElement();
			Vector groupsToRemove = new Vector();
			Molecule phQuery = fcPH.getQueryMol();
			for (int i = 1; i < fcParts.size(); i++) {
				FunctionalClass fc = (FunctionalClass) fcParts.elementAt(i);
				if (fc.getQueryMol() != phQuery) {
					groupsToRemove.add(fc);
				}
			}
			for (int i = 0; i < groupsToRemove.size(); i++) {
				fcParts.remove(groupsToRemove.elementAt(i));
			}
		}
		if (useFCN) {
			setNomenclatureType(FUNCTIONAL_CLASS);
		}
		return useFCN;
	}

	boolean checkReplacementNomenclature() {
		boolean useReplacementNomenclature = false;

		if (useReplacementNomenclature) {
			setNomenclatureType(REPLACEMENT);
		}
		return useReplacementNomenclature;
	}

	void findParentHeteroGroup() {
		// The principal group connected to the most other functional groups becomes the parent. A
		// tie keeps the earlier group, because the comparison is strict.
		Vector pGroups = getPrincipalGroups();
		Vector fGroups = getFunctionalGroups();
		int[] pgCount = new int[pGroups.size()];
		for (int i = 0; i < pGroups.size(); i++) {
			HeteroGroup pg = (HeteroGroup) pGroups.elementAt(i);
			for (int j = 0; j < fGroups.size(); j++) {
				HeteroGroup fg = (HeteroGroup) fGroups.elementAt(j);
				if (fg != pg) {
					int[] cNodes = pg.findConnectionPoints(fg);
					if ((cNodes != null) && (cNodes.length > 0)) {
						pgCount[i]++;
					}
				}
			}
		}
		int maxCount = 0;
		int maxCountIdx = -1;
		for (int i = 0; i < pgCount.length; i++) {
			// With every count 0, maxCountIdx stays -1 and no parent is set, so
			// findParentHydride's fallback runs.
			if (maxCount < pgCount[i]) {
				maxCount = pgCount[i];
				maxCountIdx = i;
			}
		}
		// The getters return the field Vectors, so the chosen group leaves principalGroups and
		// functionalGroups themselves.
		if (maxCountIdx > -1) {
			HeteroGroup parentGroup = (HeteroGroup) pGroups.elementAt(maxCountIdx);
			setParentHydride(parentGroup);
			fGroups.remove(parentGroup);
			pGroups.remove(parentGroup);
		}
	}

	RingSystem findPrincipalHeteroRing() {
		// One hetero ring wins at once. Otherwise the candidates are the nitrogen rings, or all
		// hetero rings when none has nitrogen. Then seniority order, SSSR ring count, ring atoms
		// and hetero atoms narrow them, and the first hetero ring is the last resort.
		RingSystem pr = null;
		if (hRings.size() == 1) pr = (RingSystem) hRings.firstElement();

		Vector pRings = new Vector();
		if (pr == null) {
			for (int i = 0; i < hRings.size(); i++) {
				RingSystem r = (RingSystem) hRings.elementAt(i);
				if (r.nitrogenCount() > 0) pRings.add(r);
			}
			if (pRings.size() == 1) pr = (RingSystem) pRings.firstElement();
			// With two or more nitrogen rings, only those go on; with none, all hetero rings go
			// on.
			if ((pr == null) && (pRings.size() == 0)) pRings = (Vector) hRings.clone();
		}
		if (pr == null) {
			int seniorityOrder[] = new int[pRings.size()];
			int mostSenior = RingSystem.rsAtoms.length;
			for (int i = 0; i < seniorityOrder.length; i++) {
				RingSystem r = (RingSystem) pRings.elementAt(i);
				seniorityOrder[i] = r.getSeniorityOrder();
				if (seniorityOrder[i] < mostSenior) mostSenior = seniorityOrder[i];
			}
			removeNotFulfulling(pRings, seniorityOrder, mostSenior);
			if (pRings.size() == 1) pr = (RingSystem) pRings.firstElement();
		}
		if (pr == null) {
			// Find the maximum number of ring in a ring system
			int[] rCount = new int[pRings.size()];
			int maxRingCount = 0;
			for (int i = 0; i < pRings.size(); i++) {
				RingSystem r = (RingSystem) pRings.elementAt(i);
				int rIdx[] = r.getCompositeIndices();
				Molecule rm = r.molSubset(rIdx, pMol);
				int[][] sssr = rm.getSSSR();
				rCount[i] = sssr.length;
				if (rCount[i] > maxRingCount) maxRingCount = rCount[i];
			}
			removeNotFulfulling(pRings, rCount, maxRingCount);
			if (pRings.size() == 1) pr = (RingSystem) pRings.firstElement();
		}
		if (pr == null) {
			int[] raCount = new int[pRings.size()];
			int maxRACount = 0;
			for (int i = 0; i < pRings.size(); i++) {
				RingSystem r = (RingSystem) pRings.elementAt(i);
				raCount[i] = r.getCompositeIndices().length;
				if (raCount[i] > maxRACount) maxRACount = raCount[i];
			}
			removeNotFulfulling(pRings, raCount, maxRACount);
			if (pRings.size() == 1) pr = (RingSystem) pRings.firstElement();
		}
		if (pr == null) {
			int[] haCount = new int[pRings.size()];
			int maxHACount = 0;
			for (int i = 0; i < pRings.size(); i++) {
				RingSystem r = (RingSystem) pRings.elementAt(i);
				int rIdx[] = r.getCompositeIndices();
				for (int j = 0; j < rIdx.length; j++) {
					MolAtom a = pMol.getAtom(rIdx[j]);
					int atno = a.getAtno();
					if ((atno != 6) && (atno != 1)) haCount[i]++;
				}
				if (haCount[i] > maxHACount) maxHACount = haCount[i];
			}
			removeNotFulfulling(pRings, haCount, maxHACount);
			if (pRings.size() == 1) pr = (RingSystem) pRings.firstElement();
		}
		// Falls back to the first hetero ring, not to the first candidate left.
		if (pr == null) {
			pr = (RingSystem) hRings.firstElement();
		}
		return pr;
	}

	CompositeMoleculeElement findPrincipalCarbonRing() {
		// Pools the carbon-only rings: ring parts of retained parents and of ring-bearing parents
		// that can be parents, wrapped as rings, then the carbon rings. Most SSSR rings wins, then
		// most ring atoms, then the first ring left.
		CompositeMoleculeElement pr = null;
		Vector pRings = null;
		Vector ringCollection = new Vector();
		Hashtable ringHash = new Hashtable();

		for (int i = 0; i < retainedParts.size(); i++) {
			FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
			int ringIdx[] = fp.getRingAtomIndices();
			// Ring parts containing a hetero atom are left out.
			if ((ringIdx != null) && (ringIdx.length > 0) && (!containsHeteroAtom(ringIdx)) && (fp.canBeParentHydride())) {
				RingSystem fr = new RingSystem(pMol);
				fr.setCompositeIndices(ringIdx);
				ringCollection.add(fr);
				ringHash.put(fr, fp);
			}
		}

		for (int i = 0; i < smrRings.size(); i++) {
			FunctionalParent smr = (FunctionalParent) smrRings.elementAt(i);
			int ringIdx[] = smr.getRingAtomIndices();
			if ((ringIdx != null) && (ringIdx.length > 0) && (!containsHeteroAtom(ringIdx)) && (smr.canBeParentHydride())) {
				RingSystem fr = new RingSystem(pMol);
				fr.setCompositeIndices(ringIdx);
				ringCollection.add(fr);
				ringHash.put(fr, smr);
			}
		}
		for (int i = 0; i < cRings.size(); i++) {
			ringCollection.add(cRings.elementAt(i));
		}
		
		// A single pooled ring is taken directly, and pRings stays null because the later steps
		// are skipped.
		if (ringCollection.size() == 1) {
			pr = (CompositeMoleculeElement) ringCollection.firstElement();
		} else {
			pRings = (Vector) ringCollection.clone();
			// Find the maximum number of ring in a ring system
			int[] rCount = new int[pRings.size()];
			int maxRingCount = 0;
			for (int i = 0; i < pRings.size(); i++) {
				RingSystem r = (RingSystem) pRings.elementAt(i);
				int rIdx[] = r.getCompositeIndices();
				Molecule rm = r.molSubset(rIdx, pMol);
				int[][] sssr = rm.getSSSR();
				rCount[i] = sssr.length;
				if (rCount[i] > maxRingCount) maxRingCount = rCount[i];
			}
			removeNotFulfulling(pRings, rCount, maxRingCount);
			if (pRings.size() == 1) pr = (CompositeMoleculeElement) pRings.firstElement();
		}

		if (pr == null) {
			int[] raCount = new int[pRings.size()];
			int maxRACount = 0;
			for (int i = 0; i < pRings.size(); i++) {
				RingSystem r = (RingSystem) pRings.elementAt(i);
				raCount[i] = r.getCompositeIndices().length;
				if (raCount[i] > maxRACount) maxRACount = raCount[i];
			}
			removeNotFulfulling(pRings, raCount, maxRACount);
			if (pRings.size() == 1) {
				pr = (CompositeMoleculeElement) pRings.firstElement();
			} else {
				pr = (CompositeMoleculeElement) pRings.firstElement();
			}
			
		}
		
		// A wrapper maps back to its functional parent; a plain ring is returned as itself.
		CompositeMoleculeElement pe = (CompositeMoleculeElement) ringHash.get(pr);
		if (pe == null) pe = pr;
		
		return pe;
	}

	void removeNotFulfulling(Vector v, int[] values, int goal) {
		// values must be parallel to v. Items are collected by position first and removed by
		// object afterwards, so the positions stay valid. Example: values [2,3,3] with goal 3
		// removes only the first item.
		Vector itemsToRemove = new Vector();
		for (int i = 0; i < values.length; i++) {
			if (values[i] != goal) {
				itemsToRemove.add(v.elementAt(i));
			}
		}
		for (int i = 0; i < itemsToRemove.size(); i++) {
			v.remove(itemsToRemove.elementAt(i));
		}
	}

	CompositeMoleculeElement findPrincipalRingAmongRetainedStructures() {
		// Cyclic retained parts and ring-bearing parents compete. Ring-bearing parents come first
		// unless none exists, and with neither, firstElement throws.
		CompositeMoleculeElement principalRing = null;

		Vector rpRings = new Vector();
		for (int i = 0; i < retainedParts.size(); i++) {
			FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
			if (fp.isGroupCyclic()) rpRings.add(fp);
		}

		if ((smrRings.size() > 0) && (rpRings.size() == 0)) {
			principalRing = (CompositeMoleculeElement) smrRings.firstElement();
		} else if ((smrRings.size() == 0) && (rpRings.size() > 0)) {
			principalRing = (CompositeMoleculeElement) rpRings.firstElement();
		} else {
			// otherwise the first SMR ring is taken as the principal ring
			principalRing = (CompositeMoleculeElement) smrRings.firstElement();
		}
		return principalRing;
	}

	FunctionalParent findFPCoveringWholeMolecule() {
		// Retained parts are searched before ring-bearing parents, and a part must match the
		// molecule's atom count and be able to act as a parent.
		FunctionalParent fParent = null;

		// Check if there are any retained functional parent which covers the whole molecule
		for (int i = 0; (i < retainedParts.size()) && (fParent == null); i++) {
			FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
			if ((fp.getCompositeIndices().length == pMol.getAtomCount()) && (fp.canBeParent())) {
				fParent = fp;
			}
		}
		for (int i = 0; (i < smrRings.size()) && (fParent == null); i++) {
			FunctionalParent smr = (FunctionalParent) smrRings.elementAt(i);
			if ((smr.getCompositeIndices().length == pMol.getAtomCount()) && (smr.canBeParent())) {
				fParent = smr;
			}
		}
		return fParent;
	}

	void setFusedRings(Vector fr) {
		this.fusedRings = fr;
	}

	Vector getFusedSet() {
		// Computed once from pMol's SSSR.
		if (fusedSet == null) {
			fusedSet = getFusedSet(pMol.getSSSR());
		}
		return fusedSet;
	}
	
	Vector getFusedSet(int[][] sssr) {
		// Groups SSSR rings into fused sets: rings sharing any atom end in the same set, found by
		// a stack-based walk. Rings are compared by array identity. Example: rings A and B sharing
		// an atom and a separate ring C give [[A, B], [C]].
		Vector fs = new Vector();
		
		Vector rs = new Vector();
		Vector ar = new Vector();	// Already processed rings
		Stack s = new Stack();
		for (int i = 0; i < sssr.length; i++) {
			if (!ar.contains(sssr[i])) {
				s.push(sssr[i]);
				while (!s.empty()) {
					int[] r = (int[]) s.pop();
					for (int j = 0; j < r.length; j++) {
						for (int k = 0; k < sssr.length; k++) {
							if ((sssr[k] != r) && !ar.contains(sssr[k])) {
								if ((intArrayContains(sssr[k], r[j]) >= 0)) {
									// Stack.search returns -1 when absent, so each ring is pushed
									// only while it is neither on the stack nor finished.
									if (s.search(sssr[k]) < 0) {
										s.push(sssr[k]);
									}
								}
							}
						}
					}
					rs.add(r);
					ar.add(r);
				}
			}
			// Each outer start that found new rings closes one set; rings already finished are
			// skipped.
			if (rs.size() > 0) {
				int[][] ringSet = new int[rs.size()][];
				for (int j = 0; j < ringSet.length; j++) {
					ringSet[j] = (int[]) rs.elementAt(j);
				}
				fs.add(ringSet);
				rs.clear();
			}
		}
		return fs;
	}

	boolean isSimilarFused(Molecule m) {
		boolean canBeMatching = true;
		Vector queryFused = getFusedSet(m.getSSSR());
		Vector targetFused = getFusedSet();
		// First check if they can be similar
		if (targetFused.size() < queryFused.size()) {
			// The m cannot be a subset as it has more ring set then the other
			canBeMatching = false;
		}
		
		// Then check if they have similar rings
		boolean haveSimilarRA = false;
		if (canBeMatching) {
			for (int i = 0; (i < targetFused.size()) && canBeMatching; i++) {
				int[][] tra = (int[][]) targetFused.elementAt(i);
				for (int j = 0; (j < queryFused.size()) && canBeMatching; j++) {
					int[][] qra = (int[][]) queryFused.elementAt(j);
					if (qra.length == tra.length) {
						haveSimilarRA = true;
						int[] trs = new int[tra.length];
						for (int k = 0; k < trs.length; k++) {
							trs[k] = tra[k].length;
						}
						int qrs[] = new int[qra.length];
						for (int k = 0; k < qrs.length; k++) {
							qrs[k] = qra[k].length;
						}
						trs = bubbleSort(trs);
						qrs = bubbleSort(qrs);
						for (int k = 0; (k < qrs.length) && canBeMatching; k++) {
							canBeMatching = (qrs[k] == trs[k]);
						}
					}
				}
			}
			// Already matched ring array has not found yet so these fused ring cannot be similar
			canBeMatching = (haveSimilarRA) ? canBeMatching : false; 
		}
		
		return true;
	}
	
	// Returns a retained functional parent overlapping one of the principal groups if there's any.
	// If there isn't any then it returns null
	FunctionalParent findFPCoveringPG() {
		// Returns the first retained part sharing an atom with any principal group, or null.
		FunctionalParent fpph = null;
		for (int i = 0; (i < retainedParts.size()) && (fpph == null); i++) {
			FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
			int fpIdx[] = fp.getCompositeIndices();
			for (int j = 0; j < principalGroups.size(); j++) {
				HeteroGroup pg = (HeteroGroup) principalGroups.elementAt(j);
				int[] pgIdx = pg.getCompositeIndices();
				if (isOverlapping(pgIdx, fpIdx)) {
					fpph = fp;
				}
			}
		}
		return fpph;
	}

	String nameDetachables() {
		String dtn = new String();
		while (pendingLeafCount() > 0) {
		}
		return dtn;
	}

	int pendingLeafCount() {
		// Tree elements not yet flagged as processed.
		Vector tree = getTreeElements();
		int tree_size = tree.size();
		int pendingFrags = tree_size;
		for (int i = 0; i < tree_size; i++) {
			CompositeMoleculeElement fr = (CompositeMoleculeElement) tree.elementAt(i);
			if (fr.getProcessedFlag()) {
				pendingFrags--;
			}
		}
		return pendingFrags;
	}

	String getPrefixName() {
		return "";
	}

	String getSuffixName() {
		return "";
	}

	// Attempts to match the given PAChain with the retaints and returns with a possibly
	// better one
	CompositeMoleculeElement matchPPCWithRetainedStructures(CompositeMoleculeElement ppc) {
		// The first retained part that covers the chain and can be a parent replaces it; otherwise
		// the chain is returned.
		CompositeMoleculeElement choosenChain = null;
		Vector coveringFPs = new Vector();

		for (int i = 0; i < retainedParts.size(); i++) {
			FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
			if (ppc.isCoveredBy(fp)) {
				coveringFPs.add(fp);
			}
		}
		Vector PAChains = new Vector();

		        for (int i = 0; (i < coveringFPs.size()) && (choosenChain == null); i++) {
                                FunctionalParent fp = (FunctionalParent) coveringFPs.elementAt(i);
                                if (fp.canBeParent()) {
                                        choosenChain = fp;
                                }
                        }
                        if (choosenChain == null) {
                                choosenChain = ppc;
                        }

		return choosenChain;
	}

	CompositeMoleculeElement findPrefixParents() {
		CompositeMoleculeElement pp = null;
		CompositeMoleculeElement firstPrincipal = (CompositeMoleculeElement) principalGroups.firstElement();
		boolean isPrincipalPrefixOnly = isPrefixOnly(firstPrincipal);
		boolean principal_O_R = true;
		if (!isPrincipalPrefixOnly) {
			for (int i = 0; (i < principalGroups.size()) && principal_O_R; i++) {
				HeteroGroup hg = (HeteroGroup) principalGroups.elementAt(i);
				CompositeMoleculeElement c = hg.getCoveringComponent(retainedParts);
				if (c != null) {
					principal_O_R = c.is_O_R();
				}
			}
		}
		return pp;
	} //linked chain subst groups (kind of)

    void pruneOverlappingParts()
    {
        // Prunes in three passes: functional groups that the intArrayContains test flags against
        // an RO group, retained parts and functional groups clashing with the senior
        // functional-class parts, and pairs of ring-bearing parents on one ring.
        Vector groupsToRemove = new Vector();
        for (int i = 0; i < functionalGroups.size(); i++)
        {
            HeteroGroup hg = (HeteroGroup) functionalGroups.elementAt(i);
            int[] hgIdx = hg.getCompositeIndices();
            for (int j = 0; j < roGroups.size() && !groupsToRemove.contains(hg); j++)
            { //if core atom of subst group exists in composite --> remove
                ROGroup rog = (ROGroup) roGroups.elementAt(j);
                int[] roIdx = rog.getCompositeIndices();
                if (intArrayContains(hgIdx, roIdx) && !groupsToRemove.contains(hg))
                    groupsToRemove.add(hg);
            }
        }
        for (int i = 0; i < groupsToRemove.size(); i++)
            functionalGroups.remove(groupsToRemove.elementAt(i));

        //functional groups overlapping with senior function. class fragment
        groupsToRemove.clear();
        // The senior class parts are the first part plus all others with the same query SMILES,
        // and their stem atoms and atoms are the ones tested.
        if (fcParts.size() > 0)
        {
            //remove (more exactly: do not make principal)
            //functional groups overlapping with senior function. class fragment

            FunctionalClass seniorFC = (FunctionalClass)fcParts.firstElement();
            String seniorQuery = seniorFC.getQuerySMI();
            Vector seniorFCVect = new Vector();
            seniorFCVect.add(seniorFC);
            for(int i=1; i<fcParts.size(); i++) //check other FC fragments to form linking chain
            {
                FunctionalClass fc = (FunctionalClass)fcParts.elementAt(i);
                String fcQuery = fc.getQuerySMI();
                if(seniorQuery.equals(fcQuery))
                    seniorFCVect.add(fc);
            }

            for(int i=0; i<seniorFCVect.size(); i++)
            {
                FunctionalClass fc = (FunctionalClass)seniorFCVect.elementAt(i);
                Vector sa = fc.getStemAtoms();
                int[] saIdx = atomV2idx(sa);
                if (saIdx.length > 0)
                    for (int j = 0; j < retainedParts.size(); j++)
                    { //if atom of functional class part is in composite --> remove
                        FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(j);
                        int[] fpIdx = fp.getCompositeIndices();
                        // A retained part covering the whole molecule is never removed here.
                        if(fpIdx.length == pMol.getAtomCount()) continue;
                        if (!groupsToRemove.contains(fp))
                            if (this.intArrayContains(saIdx, fpIdx)) groupsToRemove.add(fp);
                    }
            }
            for (int i = 0; i < groupsToRemove.size(); i++)
                retainedParts.remove(groupsToRemove.elementAt(i));

            groupsToRemove.clear();
            for (int i = 0; i < functionalGroups.size(); i++)
            {
                HeteroGroup hg = (HeteroGroup) functionalGroups.elementAt(i);
                for (int j = 0; j < seniorFCVect.size() && !groupsToRemove.contains(hg); j++)
                {
                    FunctionalClass fc = (FunctionalClass)seniorFCVect.elementAt(j);
                    if (hg.isOverlapping(fc))
                        groupsToRemove.add(hg);
                }
            }
            for (int i = 0; i < groupsToRemove.size(); i++)
                functionalGroups.remove(groupsToRemove.elementAt(i));
            groupsToRemove.clear();
        }
        //removing substitutive saturated rings other
        //than saturated rings

        for (int i = 0; i < smrRings.size(); i++)
        {
            // Two ring-bearing parents of equal size whose ring parts pass the intArrayContains
            // test but whose atom sets differ are both removed.
            FunctionalParent smrTop = (FunctionalParent) smrRings.elementAt(i);
            int [] smrTopIdx = smrTop.getCompositeIndices();
            int [] topRingIdx = smrTop.getRingAtomIndices();
            for (int j = i+1; j < smrRings.size(); j++)
            {
                FunctionalParent smrBottom = (FunctionalParent) smrRings.elementAt(j);
                int [] smrBottomIdx = smrBottom.getCompositeIndices();
                int [] bottomRingIdx = smrBottom.getRingAtomIndices();
                if (smrBottomIdx.length == smrTopIdx.length)
                {
                if (this.intArrayContains(bottomRingIdx, topRingIdx))
                    if (this.intArrayDiff(smrBottomIdx, smrTopIdx).length > 0)
                    {
                        if (!groupsToRemove.contains(smrTop))
                            groupsToRemove.add(smrTop);
                        if (!groupsToRemove.contains(smrBottom))
                            groupsToRemove.add(smrBottom);
                    }
                }
            }
        }
        for (int i = 0; i < groupsToRemove.size(); i++) 
            smrRings.remove(groupsToRemove.elementAt(i));        
    }

    void retrieveCoveredOxy(CompositeMoleculeElement ppc)
    {
        // RO groups whose atoms pass the intArrayContains test against the chain in either
        // direction are removed. Oxy groups tied to those RO groups by the same test become
        // functional groups.
        int [] ppcIdx = ppc.getCompositeIndices();
        Vector attachedOxys = new Vector();
        Vector chainsToRemove = new Vector();
        CompositeMoleculeElement coveredChain = null;

        for (int i = 0; i < roGroups.size(); i++)
        {
            ROGroup cc = (ROGroup) roGroups.elementAt(i);
            int [] ccIdx = cc.getCompositeIndices();

            if (this.intArrayContains(ccIdx, ppcIdx) || this.intArrayContains(ppcIdx, ccIdx))
            {
                MolAtom linkO = cc.getLinkO();
                if (!attachedOxys.contains(linkO)) attachedOxys.add(linkO);
                chainsToRemove.add(cc);
            }
        }
        // Removal waits until the oxy groups are found, because the test reads the RO groups'
        // atoms.
        Vector oxysToAdd = new Vector();
        for (int i = 0; i < chainsToRemove.size(); i++)
        {
            CompositeMoleculeElement roG = (CompositeMoleculeElement) chainsToRemove.elementAt(i);
            int[] roGIdx = roG.getCompositeIndices();
            for (int j = 0; j < oxyGroups.size(); j++)
            {//linked oxy groups and covered chains
                CompositeMoleculeElement oG = (CompositeMoleculeElement) oxyGroups.elementAt(j);
                int[] oGIdx = oG.getCompositeIndices();
                if (this.intArrayContains(oGIdx, roGIdx))
                    if (!oxysToAdd.contains(oG)) oxysToAdd.add(oG);
            }
        }
        for (int i = 0; i < chainsToRemove.size(); i++)
            roGroups.remove(chainsToRemove.elementAt(i));

        for(int i=0; i<oxysToAdd.size(); i++)
            functionalGroups.add(oxysToAdd.elementAt(i));
    }

    void setOxyGroups(Vector ov)
    {
        this.oxyGroups = ov;
    }

    CompositeMoleculeElement findPrincipalFCStem()
    {
        // Picks the stem that the functional-class parts attach to. With stem atoms, the component
        // holding the most of them wins; without them, a component must touch exactly as many link
        // atoms as the first part has.
        CompositeMoleculeElement fcStem = null;
        Vector stemAtoms = new Vector();

        FunctionalClass firstFC = (FunctionalClass) fcParts.firstElement();
        Vector firstStems = firstFC.getStemAtoms();
        int stemCount = firstStems.size();
        if (stemCount > 0)
        {
            for (int i = 0; i < fcParts.size(); i++)
            {
                FunctionalClass fc = (FunctionalClass) fcParts.elementAt(i);
                Vector stems = fc.getStemAtoms();
                for (int j = 0; j < stems.size(); j++)
                {
                    MolAtom stemA = (MolAtom) stems.elementAt(j);
                    if (!stemAtoms.contains(stemA)) stemAtoms.add(stemA);
                }
            }
            int[] sa = atomV2idx(stemAtoms);
            Vector pair = new Vector();
            // pair holds the best count so far and its element. Each collection replaces it only
            // with a strictly higher count, so on a tie the earlier collection wins: class parts,
            // then hetero rings, then ring-bearing parents, carbon rings and retained parts.
            Integer sc = new Integer(0);
            pair.add(sc);
            pair.add(fcStem);
            pair = findStemInCollection(fcParts, sa, pair);
            pair = findStemInCollection(hRings, sa, pair);
            pair = findStemInCollection(smrRings, sa, pair);
            pair = findStemInCollection(cRings, sa, pair);
            pair = findStemInCollection(retainedParts, sa, pair);
            int parentStemCount = ((Integer) pair.firstElement()).intValue();

            if (parentStemCount > 0)
                fcStem = (CompositeMoleculeElement) pair.elementAt(1);
            // No component found: a chain is chosen from the stored chains. sc is still 0 here, so
            // a chain with any count passes the minimum.
            if (fcStem == null)
            {
                fcStem = findStemChain(aChainIndices, sa, sc.intValue());
                ((AliphaticChain) fcStem).setLongestChainFlag(true);
            }
            if (fcStem instanceof RingSystem)
                ((RingSystem) fcStem).setPrincipalRing(true);
        }
        else
        {
            // Link atoms of every class part are pooled, while the required count comes from the
            // first part alone.
            Vector linkAtoms = new Vector();
            Vector firstLinks = firstFC.getLinkAtoms();
            int linkCount = firstLinks.size();

            for (int i = 0; i < fcParts.size(); i++)
            {
                FunctionalClass fc = (FunctionalClass) fcParts.elementAt(i);
                Vector links = fc.getLinkAtoms();
                for (int j = 0; j < links.size(); j++)
                    linkAtoms.add(links.elementAt(j));
            }
            int[] la = atomV2idx(linkAtoms);
            fcStem = findStemInCollection(hRings, la, linkCount);    //Check also spiro, carbocycles, etc...
            if (fcStem == null)
                fcStem = findStemInCollection(smrRings, la, linkCount);

            if (fcStem == null)
                fcStem = findStemInCollection(cRings, la, linkCount);
            if (fcStem == null)
                fcStem = findStemInCollection(retainedParts, la, linkCount);
            // Before falling back to the functional groups and chains, a class part whose query
            // name marks it as a parent is tried.
            if (fcStem == null)
                fcStem = findFCParentHydride();

            if (fcStem == null)
                fcStem = findStemInCollection(functionalGroups, la, linkCount);

            if (fcStem == null)
            {
                fcStem = findStemChain(aChainIndices, la, linkCount);
                ((AliphaticChain) fcStem).setLongestChainFlag(true);
            }
            if (fcStem instanceof RingSystem)
                ((RingSystem) fcStem).setPrincipalRing(true);
        }
        return fcStem;
    }

    CompositeMoleculeElement findFCParentHydride()
    {
        // A first class part whose query molecule name contains "parent" or "anh" becomes the stem
        // itself and leaves fcParts.
        CompositeMoleculeElement cs = null;
        if (fcParts.size() > 0)
        {
            FunctionalClass fc = (FunctionalClass) fcParts.firstElement();
            Molecule fragQuery = fc.getQueryMol();
            String molName = fragQuery.getName();
            if (molName.indexOf("parent") >= 0 || molName.indexOf("anh") >= 0)
            {
                cs = fc;
                fcParts.remove(fc);
            }
        }
        return cs;
    }

    Vector findStemInCollection(Vector v, int[] sa, Vector pair)
    {
        // For each element, counts the stem atoms it touches, through connectivity for cyclic
        // groups and through membership for the others. The first element with the highest count
        // replaces pair only if that count beats the stored one and the element can be a parent.
        CompositeMoleculeElement cs = null;
        int[] stemCount = new int[v.size()];
        int[] fIdx;

        int maxCount = 0;
        CompositeMoleculeElement f;
        for (int i = 0; i < v.size(); i++)
        {
            f = (CompositeMoleculeElement) v.elementAt(i);
            if (f.isGroupCyclic())
            {
                f.getRingAtomIndices(); //cyclic groups!
                for (int j = 0; j < sa.length; j++)
                {
                    MolAtom sAtom = pMol.getAtom(sa[j]);
                    if (f.isGroupConnectedTo(sAtom))
                    {
                        stemCount[i]++;
                        if (stemCount[i] > maxCount)
                            maxCount = stemCount[i];
                    }
                }
            }
            else
            {
                fIdx = f.getCompositeIndices(); //non cyclic groups!
                for (int j = 0; j < sa.length; j++)
                    if (this.intArrayContains(fIdx, sa[j]) >= 0)
                    {   //link to heter
                        stemCount[i]++;
                        if (stemCount[i] > maxCount)
                            maxCount = stemCount[i];
                    }
            }
        }
        if (maxCount > 0)
        {
            for (int i = 0; i < stemCount.length && cs == null; i++)
                if (stemCount[i] == maxCount && maxCount != 0)
                    cs = (CompositeMoleculeElement) v.elementAt(i);
            Integer oldSC = (Integer) pair.firstElement();
            Integer sc = new Integer(maxCount);
            // The returned Vector is the pair passed in, updated in place.
            if (sc.intValue() > oldSC.intValue() && cs.canBeParentHydride())
            {
                pair.clear();
                pair.add(sc);
                pair.add(cs);
            }
        }
        return pair;
    }

    CompositeMoleculeElement findStemInCollection(Vector v, int[] sa, int sc)
    {
        // Same counting as the pair form, but an element is returned only when the highest count
        // equals sc exactly. Example: sc 2 with a best count of 3 returns null even if another
        // element touches 2.
        CompositeMoleculeElement cs = null;
        int[] stemCount = new int[v.size()];
        int[] fIdx;

        int maxCount = 0;
        CompositeMoleculeElement f;
        for (int i = 0; i < v.size(); i++)
        {
            f = (CompositeMoleculeElement) v.elementAt(i);
            if (f.isGroupCyclic())
            {
                f.getRingAtomIndices(); //cyclic groups!
                for (int j = 0; j < sa.length; j++)
                {
                    MolAtom sAtom = pMol.getAtom(sa[j]);
                    if (f.isGroupConnectedTo(sAtom))
                    {
                        stemCount[i]++;
                        if (stemCount[i] > maxCount)
                            maxCount = stemCount[i];
                    }
                }
            }
            else
            {
                fIdx = f.getCompositeIndices(); //non cyclic groups!
                for (int j = 0; j < sa.length; j++)
                    if (this.intArrayContains(fIdx, sa[j]) >= 0)
                    {   //link to heter
                        stemCount[i]++;
                        if (stemCount[i] > maxCount)
                            maxCount = stemCount[i];
                    }
            }
        }
        if (maxCount == sc)
            for (int i = 0; i < stemCount.length && cs == null; i++)
                if (stemCount[i] == maxCount && maxCount != 0)
                    cs = (CompositeMoleculeElement) v.elementAt(i);
        return cs;
    }

    AliphaticChain findStemChain(Vector v, int[] sa, int stCount)
    {
        // Takes the stored chains holding the most stem atoms, but only if that count reaches
        // stCount; otherwise the returned chain has no indices set. The chosen chains are
        // reordered from a terminal carbon and narrowed by the chain criteria.
        AliphaticChain sc = new AliphaticChain(pMol);
        int[] stemCount = new int[v.size()];
        int[] ci;
        int maxCount = 0;
        for (int i = 0; i < v.size(); i++)
        {
            ci = (int[]) v.elementAt(i);
            for (int j = 0; j < sa.length; j++)
                if (this.intArrayContains(ci, sa[j]) >= 0)
                {
                    stemCount[i]++;
                    if (maxCount < stemCount[i]) maxCount = stemCount[i];
                }
        }
        if (maxCount >= stCount)
        {
            Vector coveringChains = new Vector();
            for (int i = 0; i < stemCount.length; i++)
                if (stemCount[i] == maxCount)
                    coveringChains.add(v.elementAt(i));

            //==1
            int[][] pcIdx = new int[coveringChains.size()][];
            for (int i = 0; i < coveringChains.size(); i++)
                pcIdx[i] = (int[]) coveringChains.elementAt(i);
            //==2
            BreadthFirstSearch bfs = new BreadthFirstSearch(pMol.getCtab());
            // Each chain is replaced by a breadth-first walk over its own atoms from its first
            // terminal carbon.
            for (int i = 0; i < pcIdx.length; i++)
            {
                int[] terminals = this.getTerminalCs(pMol, pcIdx[i]);
                bfs.setRootNode(terminals[0]);
                pcIdx[i] = bfs.doBreadthFirstSearch(pcIdx[i]);
            }
            ///==3
            pcIdx = sc.getChainsWithMaxMultipleCount(pcIdx);
            // A step that leaves one chain stores it; the later steps then see one chain and store
            // it again.
            if (pcIdx.length == 1)
                sc.setCompositeIndices(pcIdx[0]);
            else //==4
            {
                pcIdx = sc.getLongestChains(pcIdx);
            }
            if (pcIdx.length == 1)
                sc.setCompositeIndices(pcIdx[0]);
            else  // //==5
                pcIdx = sc.getChainsWithLowerLocantsForMultipleBonds(pcIdx);
            if (pcIdx.length == 1)
                sc.setCompositeIndices(pcIdx[0]);
            else  //==6
                pcIdx = sc.getChainsWithMaxDoubleCount(pcIdx);
            if (pcIdx.length == 1)
                sc.setCompositeIndices(pcIdx[0]);
            else //==7
                pcIdx = sc.getChainsWithMaxPrefixes(pcIdx, functionalGroups);
            if (pcIdx.length == 1)
                sc.setCompositeIndices(pcIdx[0]);
            else // //==8
            {
                pcIdx = sc.getChainsWithLowestAlphabeticalLocants(pcIdx);
            }
            if (pcIdx.length > 1)  // tie cannot be broken
                sc.setCompositeIndices(pcIdx[0]);
        }
        return sc;
    }

    int getNomenclatureType()
    {
        return nomenclatureType;
    }

    void setNomenclatureType(int type)
    {
        nomenclatureType = type;
    }

    CompositeMoleculeElement findFuncionalParentCoveringPG(CompositeMoleculeElement ppc)
    {
        // Checks in order: a ring-bearing parent that can be a parent and covers the chain, a
        // retained part doing the same, then a retained part covering any principal group;
        // otherwise the chain is returned.
        CompositeMoleculeElement fp = null;
        int[] ppcIdx = ppc.getCompositeIndices();
        for (int i = 0; i < smrRings.size() && fp == null; i++)
        {
            FunctionalParent rp = (FunctionalParent) smrRings.elementAt(i);
            int[] rpIdx = rp.getCompositeIndices();
            if (rp.canBeParent() && this.intArrayContains(ppcIdx, rpIdx)) fp = rp;
        }
        for (int i = 0; i < retainedParts.size() && fp == null; i++)
        {
            FunctionalParent rp = (FunctionalParent) retainedParts.elementAt(i);
            int[] rpIdx = rp.getCompositeIndices();
            if (rp.canBeParent() && this.intArrayContains(ppcIdx, rpIdx)) fp = rp;
        }
        for (int i = 0; i < retainedParts.size() && fp == null; i++)
        {
            FunctionalParent retParent = (FunctionalParent) retainedParts.elementAt(i);
            for (int j = 0; j < principalGroups.size() && fp == null; j++)
            {
                HeteroGroup hg = (HeteroGroup) principalGroups.elementAt(j); //replace to oxyGroups
                if (hg.isCoveredBy(retParent))
                    fp = retParent;
            }
        }
        if (fp == null)
            fp = ppc;
        return fp;
    }

    void salvageCoveredOxyGroups()
    {
        // Cyclic RO groups lying inside the parent hydride pass on their oxy groups, matched by
        // the intArrayContains test, as new functional groups.
        int[] phIdx = parentHydride.getCompositeIndices();
        for (int i = 0; i < roGroups.size(); i++)
        {
            ROGroup ro = (ROGroup) roGroups.elementAt(i);
            if (ro.isGroupCyclic())
            {
                int[] wholeIdx = ro.getCompositeIndices();
                if (this.intArrayContains(phIdx, wholeIdx))
                {//is covered by p.h.
                    for (int j = 0; j < oxyGroups.size(); j++)
                    {
                        HeteroGroup og = (HeteroGroup) oxyGroups.elementAt(j);
                        int[] ogIdx = og.getCompositeIndices();
                        if (this.intArrayContains(ogIdx, wholeIdx))
                        { //result set up
                            functionalGroups.add(og);
                        }
                    }
                }
            }
        }
    }

    Vector getCoreAtoms(Vector tree)
    {
        // Distinct atoms of all tree elements, in tree order.
        Vector atoms = new Vector();
        for (int i = 0; i < tree.size(); i++)
        {
            CompositeMoleculeElement te = (CompositeMoleculeElement) tree.elementAt(i);
            int[] teIdx = te.getCompositeIndices();
            for (int j = 0; j < teIdx.length; j++)
            {
                MolAtom a = pMol.getAtom(teIdx[j]);
                if (!atoms.contains(a)) atoms.add(a);
            }
        }
        return atoms;
    }

    Vector getHeteroRings()
    {
        return hRings;
    }

    /*
     * stores each atom of name tree with its mapped number to avoid duplication
     */

    Hashtable getAtomMapHash()
    {
        // Maps each tree atom to the first nonzero atom map stored for it; later elements do not
        // overwrite an entry.
        Hashtable atomMapHash = new Hashtable();
        Vector nameTree = this.getTreeElements();
        for (int i = 0; i < nameTree.size(); i++)
        {
            CompositeMoleculeElement me = (CompositeMoleculeElement) nameTree.elementAt(i);
            int[] meIdx = me.getCompositeIndices();
            for (int j = 0; j < meIdx.length; j++)
            {
                MolAtom a = pMol.getAtom(meIdx[j]);
                int map = me.getStoredAtomMap(a);
                if (map != 0)
                    if (!atomMapHash.containsKey(a))
                        atomMapHash.put(a, new Integer(map));
            }
        }
        return atomMapHash;
    }

    Vector sortAliphaticChainsBySeniority(Vector v)
    {
        // Bubble-sorts only the chains in v, most senior first, and writes them back into the
        // slots chains held, so other fragments keep their places. Example: [ring, A, group, B]
        // with B senior becomes [ring, B, group, A].
        Vector acs = new Vector();
        Vector acIdx = new Vector();
        for (int i = 0; i < v.size(); i++)
        {
            Object frag = v.elementAt(i);
            if (frag instanceof AliphaticChain)
            {
                acs.add(frag);
                acIdx.add(new Integer(i));
            }
        }
        AliphaticChain top, bottom;
        // Two chains are swapped whenever the earlier one is not senior to the later one.
        for (int i = (acs.size() - 1); i >= 0; i--)
            for (int j = 1; j <= i; j++)
            {
                top = (AliphaticChain) acs.elementAt(j);
                bottom = (AliphaticChain) acs.elementAt(j - 1);
                if (!bottom.isSeniorTo(top))
                {
                    acs.setElementAt(bottom, j);
                    acs.setElementAt(top, j - 1);
                }
            }
        // acIdx holds the original chain slots in ascending order, so the sorted chains refill
        // them from front to back.
        for (int i = 0; i < acs.size(); i++)
        {
            int idx = ((Integer) acIdx.elementAt(i)).intValue();
            v.setElementAt(acs.elementAt(i), idx);
        }
        return v;
    }

    String getSubstName()
    {
        return null;
    }

    String getDictName()
    {
        return null;
    }
}
