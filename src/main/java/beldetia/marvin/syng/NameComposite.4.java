package beldetia.marvin.syng;

import beldetia.struc.MolAtom;
import java.util.Enumeration;
import java.util.Vector;

/**The NameComposite class is the effective root element of the 
 * CompositeMoleculeElement tree.*/

public class NameComposite extends CompositeMoleculeElement
{	
	///////////////////////////////////////////////////////////////////////////
	// variables
	Vector principalGroups = new Vector();
	/**
	 * Elements are cast to HeteroGroup in several methods, so only HeteroGroup objects may be
	 * stored in this vector and in principalGroups.
	 */
	Vector functionalGroups = new Vector();
	CompositeMoleculeElement parentHydride = null;
	
	/**
	 * Carbon-only ring systems go in cRings; ring systems with heteroatoms go in hRings.
	 */
	Vector cRings = new Vector();
	Vector hRings = new Vector();
	
    /**
     * When true, principal groups are not attached to rings or side chains in
     * processChainsWithHeteroAtoms.
     */
    boolean principalGroupIsPrefixOnly = false;
	
	int[] ringAtomCounts;
	
	/**
	 * Holds the carbon-only and hetero chain arrays produced by separateCarbonAndHeteroChains.
	 */
	public class chainContainer
	{
		public int[][] cChain;
		public int[][] hChain;
		chainContainer(int[][] cChainIn, int[][] hChainIn)
		{
			cChain = cChainIn;
			hChain =hChainIn;
		}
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
		for ( int i=0; i<components.size(); i++ )
		{
			CompositeMoleculeElement c = (CompositeMoleculeElement)components.elementAt(i);
			CompositeMoleculeElement connectionLeaf = null;

			CompositeMoleculeElement rootLeaf = c.getRootComposite();
			int[] cIdx = c.getCompositeIndices();

			int[] coreIdx = parentHydride.getGroupIndices();
			// connection and parentConnection are computed from the same arguments, so both hold
			// the same connection points.
			int[] connection = findConnectionPoints(coreIdx, cIdx);
			// The component is attached to the first leaf that contains any of its connection
			// points. Components rooted at the parent hydride, or that are the hydride itself, are
			// never attached here.
			if ( rootLeaf != parentHydride && c != parentHydride )
			{
				int j=0;
				while ( j<connection.length && connectionLeaf == null )
				{
					connectionLeaf = parentHydride.getComponentContainingAtom(connection[j]);
					j++;
				} // end while over connection points
			} // end if not a "parentless" hetero group
		
			// With no connection point in any leaf, the component stays unattached and its atoms
			// stay pending.
			if ( connectionLeaf != null )
			{
				int[] parentConnection = findConnectionPoints(coreIdx, cIdx);
				c.setupConnectionNodes(connection, parentConnection);
				connectionLeaf.addChild(c);
				
				removeFromPendingIndices(c.getCompositeIndices());
			} // end if connection point found
		} // end for each Group object
	}

	void resetPendingIndices()
	{
		resetPendingIndices(false);
	}
	
	/**Resets the attribute 'pendingAtoms' of the molecule's attached ctab. */
	void resetPendingIndices(boolean removeParentHydride)
	{
		// Every atom slot is set to -1; the array length always equals the molecule's atom count.
		int[] pendingIndices = new int[ pMol.getAtomCount() ];
		for ( int i=0; i<pMol.getAtomCount(); i++)
		{
			pendingIndices[i] = -1;
		}
		pMol.setPropertyObject("pendingAtoms", pendingIndices);
		
		// The removal must follow the reset, because setPropertyObject replaces the whole
		// pendingAtoms array.
		if ( removeParentHydride == true )
		{
			removeFromPendingIndices( parentHydride.getCompositeIndices() );
		}
	}
	
	/**
	 * A chain goes to the hetero list at its first non-carbon atom and is never counted twice. For
	 * example, a chain of C, C, O is hetero, and C, C, C is carbon. An empty chain counts as
	 * carbon, and input order is kept in both lists.
	 */
	chainContainer separateCarbonAndHeteroChains(int[][] chains)
	{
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
		for ( int i=0; i<cC.length; i++ )
		{
			int[] pIdx = p.getCompositeIndices();
			int[] connIdx = findConnectionPoints(cC[i], pIdx);
			if ( connIdx.length > 0 )
			{
				if ( p instanceof RingSystem  )
				{
					// The first ring atom touching the chain picks the RingSystem that is
					// attached.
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
			// A negative result means no atom of the chain connects to p directly. That case is
			// handled by findHeteroBridge below.
			int rootNode = getConnectingNode(hC[i], phIndices);
			MolAtom rootAtom = null;
			if ( rootNode >= 0 )
			{	
				rootAtom = pMol.getAtom(rootNode);
			}

			if ( rootAtom != null && rootAtom.getAtno() == 6 
				 && !isFunctionalGroupAtom(rootNode) )
			{
				// The root node is a carbon atom, but not part of a 
				// functional group.
				// Either find a substituent group on a Carbon site, or a
				// cyclic structure of Carbon atoms.
				RingSystem cRing = getRingContainingNode(rootNode);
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
					if ( sideChain.getCompositeIndices() != null )
					{
						int[] sideChainIdx = sideChain.getCompositeIndices();
						int[] connIdx = findConnectionPoints(phIndices, sideChainIdx);
						sideChain.setLocantIdx(connIdx[0]);
						sideChain.generateSideChainIUPACNumbering();
						// This chain is attached to parentHydride, while the ring branch above
						// attaches to p.
						parentHydride.addChild(sideChain);
						// Principal groups are attached only when they are not used as prefixes;
						// functional groups are always attached.
						if ( principalGroupIsPrefixOnly == false )
						{
							addGroupsToLeaf(sideChain, principalGroups);
						}
						// Pending removal comes before expandSideChain. addGroupsToLeaf runs after
						// the expansion, so groups connected to the expanded part of the chain are
						// found too.
						removeFromPendingIndices(sideChain.getCompositeIndices());
						sideChain.expandSideChain(hC[i]);
						addGroupsToLeaf(sideChain,functionalGroups);
					} // end if principal chain exists
				} // end else process substituted chains
			} // end if a Carbon rootNode not in a functional group
			else
			{
				HeteroGroup bn=null;
				

				if ( rootNode < 0 )
				{
					// The tuple always has two elements: an Integer node index (-1 when nothing
					// was found) first, and the HeteroGroup (possibly null) last.
					Vector tuple = findHeteroBridge(hC[i], p);
					rootNode = ((Integer)tuple.firstElement()).intValue();
					bn = (HeteroGroup)tuple.lastElement();
				} // end if no 'path' leads to the hetero group
				else
				{
					bn = findNodeAmongHeteroGroups(rootNode);
					if ( bn == null )
					{	// Need further exploration of the surroundings
						// The hetero group around rootNode may not exist yet, so the surroundings
						// are explored and the lookup is repeated.
						exploreAroundIndices(hC[i], 1);
						bn = findNodeAmongHeteroGroups(rootNode);
					} // end if heteroGroup not yet generated
				} // end else starting atom found
				
				
				p.addChild(bn);
				
				removeFromPendingIndices(bn.getCompositeIndices());
				// This recurses through diveViaHetero and processChainsWithHeteroAtoms. The
				// group's own atoms were removed from the pending set just before, so the searches
				// start only from atoms not yet consumed.
				diveViaHetero(bn);
				
				// Pending indices are read from p here, not from this composite.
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
				// This overwrites the caller's array element, so after this method returns, hC[i]
				// holds only the atoms of the original chain that are still pending in p. The
				// diveViaHetero call above may consume atoms, so the side chain must be searched
				// only among what is left.
				hC[i] = v2intArray(stillPending);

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
					// No side chain was found, so every functional group that contains rootNode is
					// attached to p and explored in turn.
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
	
	/**
	 * Each search starts from a surrounding node that is still pending and runs over pending atoms
	 * only. Hetero chains are processed before carbon chains.
	 */
	void diveViaHetero(HeteroGroup hg)
	{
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
		int[] chainIndices = sc.getCompositeIndices();
		for ( int i=0; i<groups.size(); i++ )
		{
			HeteroGroup me = (HeteroGroup)groups.elementAt(i);
			// A group is assigned to the leaf only when its parent connection node lies in the
			// leaf's indices as read at entry.
			int cNode = me.getParentConnectionNode();
			
			if ( intArrayContains(chainIndices, cNode) >= 0 )
			{
				sc.addChild(me);
				removeFromPendingIndices(me.getCompositeIndices());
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
		dict = dictionary;
		for ( int i=0; i<this.childrenSize(); i++)
		{
			MoleculeElement child = this.getChild(i);
			child.setDictionary(dict);
		}//for

		// The groups get the dictionary even when they are not yet children of this composite.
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
	
	/**
	 * Order and duplicates of idx are kept; only entries absent from the pending set are dropped.
	 */
	int[] selectPendingIndices(int[] idx)
	{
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
	
	/**
	 * Principal groups are checked before functional ones, and the contains test keeps a group
	 * from being collected twice. The arrangement flag means each group is handled at most once
	 * across all calls.
	 */
	void rearrangeHeteroConnectionNodes(int[] chain)
	{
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
		
		
		for ( int i=0; i<connectedGroups.size(); i++)
		{
			HeteroGroup hg = (HeteroGroup)connectedGroups.elementAt(i);
			int cNode = hg.getParentConnectionNode();
			// When the current parent connection node is outside the chain, the chain's connecting
			// atom is moved to index 0 of the connection vector.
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
	
	/**
	 * Principal groups take precedence over functional groups, and the first match wins. Returns
	 * null when no group contains idx.
	 */
	HeteroGroup findNodeAmongHeteroGroups(int idx)
	{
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
		Vector tuple = new Vector();
		int cNode = -1;
		HeteroGroup bn=null;
		// The first HeteroGroup child that connects to the chain wins. Only if none does is the
		// parent itself tried.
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
		tuple.add(new Integer(cNode));
		tuple.add(bn);
		return tuple;
	} // end method findHeteroBridge

	
	/**
	 * Only functional groups are searched; atoms of principal groups give false.
	 */
	boolean isFunctionalGroupAtom(int aIdx)
	{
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
			r.setRingAtomCounts(ringAtomCounts);
			// Once one ring reports all atoms assigned, later rings are still stored and given the
			// counts, but are no longer checked.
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

	/**
	 * Unlike addToRings, this always returns true and does not set the ring atom counts.
	 */
	boolean addToCarbonRings(RingSystem r)
	{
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
		
		// The first array holds the aromatic rings and the second the aliphatic ones, as the
		// printout labels them.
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
		int[] ringIndices = r.getCompositeIndices();
		boolean fusedWithARing = false;
		for ( int i=0; i<hRings.size() && fusedWithARing == false; i++)
		{
			RingSystem hr = (RingSystem)hRings.elementAt(i);
			int[] hrIndices = hr.getCompositeIndices();
			int[] diff = intArrayDiff(ringIndices, hrIndices);
			// With a six-membered r, this passes only when the diff has four or fewer entries; a
			// diff of five does not count.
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
				// A fused ring with a heteroatom replaces the carbon ring it shares atoms with.
				// The loop then stops, so the removal does not disturb the iteration.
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
		
		// r is stored only here or in the hetero replacement above. When fused with an existing
		// hetero ring, or when it is a carbon ring fused with a carbon ring, r is not added.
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
	} // end method addToRingSet

} // end class NameComposite
