package beldetia.marvin.syng;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NameComposite extends CompositeMoleculeElement
{
 	
	Hashtable prefixTable = null;
	boolean isCyclic = false;
	Vector cRings = new Vector();
	Vector hRings = new Vector();
	Vector smrRings = new Vector();
	Vector aChains = new Vector();
  	Vector aChainIndices = new Vector();
  	
	// A container object whose sole purpose is to hold
	// two arrays of chain indices (public access).
	public class chainContainer
	{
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

	Vector principalGroups   = new Vector();
  	Vector functionalGroups  = new Vector();
  	Vector retainedParts     = new Vector();
  	Vector substitutingParts = new Vector();
  	Vector atomsInRetainedParts = new Vector();
  	Vector fcParts           = new Vector();	
  	Vector oxyGroups         = new Vector();
  	Vector acylGroups        = new Vector();
  	Vector vBRings           = new Vector();
	boolean principalGroupIsPrefixOnly = false;	
	final int HETERO_GROUPS = 0;
   	final int REASSIGN_GROUPS   = 1;
	int[] ringAtomCounts;
	boolean useMultiplicative = false;
	Vector multBranches = new Vector();
	MolComposite stem;
	Vector groupsCoveredByStem = null;
	static final int TREE_OK = 0;
	static final int NAME_OK = 1;
	static final int DANGLING_ATOMS = 2;
	static final int TREE_ERROR = 3;
	static final int DICT_ERROR = 4;
	static final int NAME_ERROR = 5;
	static final int LOCANT_ERROR = 6;
	static final int SUBSTITUTIVE = 0;
	static final int FUNCTIONAL_CLASS = 1;
	static final int REPLACEMENT = 2;
	static final int MULTIPLICATIVE = 3;
	int nomenclatureType = 0;
	Vector fusedRings = null;
	Vector fusedSet = null;
	Vector roGroups = new Vector();
	Vector allFragments;
	void addToBranches(Vector structure) { multBranches.add(structure); }
	void addToHeteroGroups(HeteroGroup hg){ functionalGroups.add(hg); }	
	/**
	 * The name is the children's names joined in child order, and it is empty when there are no
	 * children.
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
		boolean foundPrincipalChain = false;
		AliphaticChain pc			= new AliphaticChain(this.pMol);     
     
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
	     			// With several candidates, each chain is rewritten as a breadth-first
	     			// traversal from its first terminal carbon. Later criteria compare chains in
	     			// that order rather than in the order returned.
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
			  // A tie that survives every criterion is broken by taking the first remaining chain.
			  setPrincipalChain(pc,pcIdx[0]);
			}
		}

   	// pcIdx[0] is the chosen chain on every path, because each successful step leaves exactly one
   	// entry.
   	rearrangeHeteroConnectionNodes(pcIdx[0]);
	}  
	
	return pc;
	} // findPrincipalChain()
	
	void setPrincipalChain(AliphaticChain pc, int[] idx)
	{
		 pc.setCompositeIndices(idx);		
		 // Taking the chain out of the pending indices keeps later parts from claiming the same
		 // atoms.
		 pc.removeFromPendingIndices(idx);
	}

	// finds the principal chain of a branch, starting at the given root atom
	AliphaticChain findPrincipalChain(int[] branch, int rootIdx)
	{
     		AliphaticChain pc = new AliphaticChain(this.pMol);           		
     		int[] carbonIndices = getCarbons(branch);
		
		BreadthFirstSearch bfs = new BreadthFirstSearch(pMol.getCtab());
			
		MolAtom root = this.pMol.getAtom(rootIdx);
		int[][] chains = (int [][])null;
					
		// A carbon root seeds the search itself, otherwise the first carbon of the branch does. A
		// branch without carbons returns null.
		if(root.getAtno() == 6)
			{
				bfs.setRootNode(rootIdx);
			}
			else if(carbonIndices.length > 0)			
		    bfs.setRootNode(carbonIndices[0]);			
				 	  		
		else {
			pc = null;
		}
		
		if(carbonIndices.length > 0) {
	  		int[] tree = bfs.doBreadthFirstSearch(carbonIndices);
     				// Paths are still taken from rootIdx even when the search was seeded from
     				// another carbon.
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
					
					// For a branch, principal and functional groups are counted together as
					// prefixes.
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
											
					// If every candidate was filtered out, pc is returned with no indices, no
					// multiple-bond data and no branch index.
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
		// The name is built once and cached. Later changes to the groups or the parent hydride do
		// not alter it.
		if(cachedName == null) 
		{
			cachedName = new String();	
			CompositeMoleculeElement pg;
			
			switch(principalGroups.size()) 
			{
			/* Pure, saturated hydrocarbons fall under this case.*/
			case 0:
				cachedName = this.parentHydride.getNodeName();	
			break;
			
			case 1:
				cachedName = this.parentHydride.getNodeName();
				pg  = (CompositeMoleculeElement)principalGroups.elementAt(0);
				String groupLocant = pg.getLocant();

				// A single group gets an explicit locant when that locant is "1" or when the group
				// demands one, for example parent + "-1-" + group.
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
				String multiplier = getMultiplier(principalGroups.size());
				Vector locants = new Vector();
					
				for(int i = 0; i < principalGroups.size(); i++) {	
  				pg = (CompositeMoleculeElement)principalGroups.elementAt(i);										
  				locants.add(pg.getLocant());
  		  }
  		  	
  		  	// Locants are sorted before joining, so groups at 4 and 2 give "2,4", inserted as
  		  	// parent + "-2,4-" + multiplier + group.
  		  	locants = bubbleSortStringVector(locants);
  		  				
  		  String locantString = "";
					 				 
  			for(int i = 0; i < locants.size(); i++) {
  				locantString = locantString + (String)locants.elementAt(i);
  				if(i != locants.size() - 1) {
  					locantString = locantString + ",";	
  				}
  		  }
							
					
					// After the loop pg is the last principal group, so its locant rule and node
					// name stand for all of them.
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
		// The vector is stored as given, so later changes by the caller show here.
		principalGroups = pgs;
	}

	void setFunctionalGroups(Vector fgs)
	{
		// The previous vector is emptied before it is replaced, so any other holder of it sees it
		// empty.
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
		// The parent hydride's atoms leave the pending indices before it is added as a child, so
		// no other part is built from them.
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
				
		// When the principal group can only be a prefix, numbering follows the functional groups'
		// connection atoms and the alternate name is used. Otherwise it follows the principal
		// groups. Every entry is cast to HeteroGroup.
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
							
			// The split happens only when a dash occurs after the first character. A leading dash
			// leaves the whole name as parentName.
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
					
					// A natural sort places "10" after "2", where a plain string sort would not.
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
				

			// A lone "-1-" is dropped only when there is one principal group and the parent
			// hydride has exactly one child.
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
				parentName = checkElision(parentName, groupName, 0);
			}							
			phName = parentName + parentFuncName;
				
			if(nameMultipliers.length() > 0)
			{
				nameMultipliers = checkElision(nameMultipliers, groupName, 2);
				phName = checkElision(phName, nameMultipliers, 0);
			} else {
				phName = checkElision(phName, groupName, 0);
			}
							
			// Final form: group chain names, parent name, then locants, multiplier and group name.
			groupName = groupLocants + nameMultipliers + groupName;
			rootName += groupChainName + phName + groupName;
		} // else
			
		// Processed flags keep later naming passes from emitting these parts again.
		parentHydride.setProcessedFlag(true);
	return rootName;
	}

	String getParentHydrideName()
	{
		String rootName = this.parentHydride.getNodeName();
	return rootName;
	}	

		
	String getGroupChainName(CompositeMoleculeElement p)
	{	
		String gName = "";
		HeteroGroup hg;
		CompositeMoleculeElement me;
		Vector gNameV = new Vector();

		Enumeration e = principalGroups.elements();
	
			while(e.hasMoreElements())
			{
				hg = (HeteroGroup)e.nextElement();

				// Only unprocessed principal groups under p contribute. Each is marked, together
				// with its similar groups, so it is named once.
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

				// Children marked processed while building earlier similar-group names are skipped
				// here.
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
		// Only a true result is kept. A false result is worked out again on each call, and once
		// true it stays true.
		if(principalGroupIsPrefixOnly == false && 
		   principalGroups != null &&
		   principalGroups.size() > 0)
		{
			CompositeMoleculeElement pg = (CompositeMoleculeElement)principalGroups.firstElement();
			principalGroupIsPrefixOnly = isPrefixOnly(pg);
		}
	return principalGroupIsPrefixOnly;
	}
	

} // NameComposite
