package beldetia.marvin.syng;
import beldetia.struc.MolAtom;
import java.util.Vector;

public class NameComposite extends CompositeMoleculeElement {

	Vector principalGroups = new Vector();
	Vector functionalGroups = new Vector();
	CompositeMoleculeElement parentHydride = null;
	boolean isCyclic = false; // parent hydride may be cyclic
	Vector cRings = new Vector();
	Vector hRings = new Vector();
	Vector smrRings = new Vector();
	Vector aChains = new Vector(); // list of aliphatic chains
	Vector aChainIndices = new Vector(); // list of indices for the aliphatic chains.
	Vector retainedParts = new Vector();
	Vector substitutingParts = new Vector();
	Vector fcParts = new Vector(); // functional class parts
	Vector oxyGroups = new Vector(); // list of oxygens (to be added as "-oxy" prefix)
	Vector acylGroups = new Vector(); // list of acyl groups
	boolean principalGroupIsPrefixOnly = false;
	Vector roGroups = new Vector(); // list of RO groups
	Vector allFragments; // list of all fragments

/*
 *  Chooses the parent hydride by priority,
 *  starting from the top priority.
 */
	void findParentHydride() {
		// A functional parent covering the whole molecule always wins. Principal groups are still
		// searched here, because the rest of the method depends on that result.
		FunctionalParent fpph = findFPCoveringWholeMolecule();
		boolean principalGroupsFound = findPrincipalGroup();
		boolean useFunctionalClassNomenclature = false;
		if (fpph != null) {
			setParentHydride(fpph);
		} else {
			resetPendingIndices();
			// Functional class nomenclature is tried only when no principal group was found.
			if (!principalGroupsFound) {
				useFunctionalClassNomenclature = checkFunctionalClassNomenclature();
			}
			if (!useFunctionalClassNomenclature) {
				// Cleared so that assembleFragments does not add stale functional class parts.
				fcParts.clear();
				if (principalGroupsFound) {
					switch (getPGPosition()) {
						case 0:
									// the principal chain (or a functional parent covering
									// the principal group) is used as parent hydride
							CompositeMoleculeElement ppc = buildPrincipalChain();
							retrieveCoveredOxy(ppc);
							ppc = findFuncionalParentCoveringPG(ppc);
							setParentHydride(ppc);
							break;
						case 1:
						case 2:
									// The principal group is on a ring: the principal ring, or a
									// functional parent covering it, is set as the parent hydride.
							CompositeMoleculeElement pr = findPrincipalRing();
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
						case 4:
									// looking for FP covering the PG
							FunctionalParent coveringPH = findFPCoveringPG();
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
							int pgCountOnChain = pc.getConnectedGroupCount(principalGroups);
							int pgCountOnRing = pring.getConnectedGroupCount(principalGroups);
							// Ties go to the ring. For example, 2 principal groups on the chain
							// and 2 on the ring give the ring as parent.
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
		// Fallback for every path above that left no parent hydride, including a retained part
		// that cannot be a parent hydride.
		if (parentHydride == null) {
			if (!useFunctionalClassNomenclature) {
				if (isCyclic) {
					CompositeMoleculeElement pring = null;
					if (hasMolHeteroRing()) {
						pring = findPrincipalHeteroRing();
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
					if (roGroups.size() > 0 || functionalGroups.size() > 0) {
						AliphaticChain pc = findPrefixOnlyPrincipalChain();
						setParentHydride(pc);
					} else {
						if (retainedParts.size() > 0) {
							FunctionalParent fp = (FunctionalParent)retainedParts.
								firstElement();
							setParentHydride(fp);
							// Removed so the part chosen as parent is not attached to the tree
							// again as a fragment.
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
		AliphaticChain pc = new AliphaticChain(pMol);
		// calculating the longest chains
		int cIdx[][] = new int[aChainIndices.size()][];
		for (int i = 0; i < cIdx.length; i++) {
			int c[] = (int[])aChainIndices.elementAt(i);
			cIdx[i] = getChainOrder(c);
		}
		int pcIdx[][] = pc.getLongestChains(cIdx);
		// Each criterion runs only while several candidate chains remain. Their order sets the
		// priority.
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
		// If several chains are still tied after the last criterion, the first one is taken.
		pc.setCompositeIndices(pcIdx[0]);
		pc.removeFromPendingIndices(pcIdx[0]);
		pc.setLongestChainFlag(true);
		return pc;
	}


	void createPureAliphaticTree() {
		resetPendingIndices();
		AliphaticChain core = new AliphaticChain(pMol);
		// Every atom of the molecule is a candidate for the longest chain.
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
		resetPendingIndices(true);
		int pIdx[] = getPendingIndices();
		int sideChains[][] = core.separateDisjunctSets(pMol,pIdx);
		int i = 0;
		while (i < sideChains.length || !allIndexProcessed()) {
			int bp = core.findBranchPoint(sideChains[i]);
			// A side chain without a branch point is not attached, but its indices are still
			// removed from the pending set.
			if (bp >= 0) {
				AliphaticChain childChain = (AliphaticChain)core.processSideChain(core,sideChains[i],bp);
				childChain.generateSideChainIUPACNumbering();
				core.addChild(childChain);
				core.storeSideChainString(childChain,sideChains[i]);
			}
			removeFromPendingIndices(sideChains[i]);
			i++;
		}
		core.setDictionary(dict);
	}



/*
 *  Attaches the fragments to the tree of the parent hydride
 *  until the tree no longer grows.
 */

	void decorateCore() {
		assembleFragments();
		// Repeats until a pass leaves the tree size unchanged. For example, sizes 1, 4, 6, 6 stop
		// after the third pass.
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
			if (newTreeSize == treeSize) {
				treeExtended = false;
			} else {
				treeExtended = true;
				treeSize = newTreeSize;
			}
		} while (treeExtended);  // repeat while the tree grows
	}

	void generateNumbering() {
		Vector treeV = getTreeElements();
		setupRingConnectedGroups(treeV);
		for (int i = 0; i < treeV.size(); i++) {
			CompositeMoleculeElement g =
				(CompositeMoleculeElement)treeV.elementAt(i);
			if (g instanceof AliphaticChain) {
				AliphaticChain gc = (AliphaticChain)g;
				gc.setupMultipleBondArrays();
				// Functional class parts, when present, take precedence over principal groups in
				// numbering the parent chain.
				if (gc.isParentHydride()) {
					if (fcParts == null || fcParts.size() == 0) {
						int cpgAtoms[] = null;
						if (principalGroups.size() > 0 || functionalGroups.size() > 0) {
							// Numbering uses the functional groups when the principal group is
							// cited only as a prefix. With no connected atoms, the default
							// numbering is used.
							if (principalGroupIsPrefixOnly) {
								cpgAtoms = gc.getConnectedAtoms(functionalGroups);
							} else {
								cpgAtoms = gc.getConnectedAtoms(principalGroups);
							}
							if (cpgAtoms.length > 0) {
								gc.generateIUPACNumbering(cpgAtoms);
							} else {
								gc.generateIUPACNumbering();
							}
						} else {
							// Chains that share atoms with the parent chain are dropped from
							// aChainIndices itself, so only the remaining chains count as
							// attachment points here and in later steps.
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
							// Chain attachment atoms are added before the RO attachment atoms, and
							// generateRO_IUPACNumbering receives them in that order.
							attachmentAtoms.add(chainAA);
							int roAA[] = gc.getConnectedAtoms(roGroups);
							attachmentAtoms.add(roAA);
							gc.generateRO_IUPACNumbering(attachmentAtoms);
						}
					} else {
						int cfcAtoms[] = gc.getConnectedAtoms(fcParts);
						gc.generateIUPACNumbering(cfcAtoms);
					}
				} else {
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
		// Tree indices are gathered through the atoms, so they are molecule indices from
		// pMol.indexOf.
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
		// The vectors in allFragments are the same objects as fields such as roGroups and cRings,
		// so removals here also shrink those fields.
		for (int i = 0; i < allFragments.size(); i++) {
			Vector fragV = (Vector)allFragments.elementAt(i);
			// Removal is deferred until after the scan so the vector is not changed while it is
			// being indexed.
			Vector frToRemove = new Vector();
			for (int j = 0; j < fragV.size(); j++) {
				CompositeMoleculeElement fr = (CompositeMoleculeElement)fragV.
					elementAt(j);
				// Fragments already in the tree are kept. Any other fragment contained in or
				// overlapping the tree atoms is dropped.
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
		Vector treeMembers = getTreeElements();
		parentHydride.getGroupIndices();
		for (int i = 0; i < treeMembers.size(); i++) {
			CompositeMoleculeElement leaf = (CompositeMoleculeElement)treeMembers.
				elementAt(i);
			Vector connected = new Vector();
			// Candidates are collected in allFragments order. This order matters later, because
			// overlap resolution keeps the first fragment.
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
			selectAttachableFragments(connected,treeMembers);
			for (int j = 0; j < connected.size(); j++) {
				CompositeMoleculeElement me = (CompositeMoleculeElement)connected.
					elementAt(j);
				leaf.addChild(me);
				// Under a functional class leaf, a stem-bound ring system becomes the principal
				// ring.
				if (leaf instanceof FunctionalClass) {
					if (me.isStemBound() && me instanceof RingSystem) {
						((RingSystem)me).setPrincipalRing(true);
					}
				}
				int parentNodes[] = leaf.findConnectionPoints(me);
				int leafNodes[] = me.findConnectionPoints(leaf);
				// The fragment's own connection atoms come first, then those of its parent leaf.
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
		Vector frToRemove = new Vector();
		int coreAtomsIdx[] = atomV2idx(getCoreAtoms(coreTree));
		for (int i = 0; i < v.size(); i++) {
			CompositeMoleculeElement fr = (CompositeMoleculeElement)v.
				elementAt(i);
			int frIdx[] = fr.getCompositeIndices();
			int connIdx[] = findConnectionPoints(frIdx,coreAtomsIdx);
			if (fr instanceof AliphaticChain) {
				for (int j = 0; j < connIdx.length; j++) {
					// A chain linked through any non-terminal atom is rejected. It may be listed
					// more than once, but removing it twice is harmless.
					if (!fr.isTerminalAtom(connIdx[j])) {
						frToRemove.add(fr);
					}
				}
			}
			if (fr instanceof ROGroup) {
				MolAtom linkO = ((ROGroup)fr).getLinkO();
				// A negative result means the link oxygen is not among the connection points.
				if (intArrayContains(connIdx,pMol.indexOf(linkO)) < 0) {
					frToRemove.add(fr);
				}
			}
		}
		for (int i = 0; i < frToRemove.size(); i++) {
			v.remove(frToRemove.elementAt(i));
		}
		// From here on v is the vector returned by the sort, and every later removal is made on
		// it.
		v = sortAliphaticChainsBySeniority(v);
		for (int i = 0; i < v.size(); i++) {
			CompositeMoleculeElement fr = (CompositeMoleculeElement)v.elementAt(i);
			if (fr instanceof AliphaticChain) {
				for (int j = 0; j < principalGroups.size() && !frToRemove.
					contains(fr); j++) {

					HeteroGroup hg = (HeteroGroup)principalGroups.elementAt(j);
					// Chains overlapping a principal or functional group lose to the group. The
					// loop condition stops once the chain is already marked.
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
		// Registration order sets the order in which candidate fragments are met in
		// aggregateNewFragments.
		allFragments = new Vector();
		if (fcParts.size() > 0) {
			allFragments.add(fcParts);
		}
		// Unsubstitutable parts are removed before the vectors are registered, so they never
		// become candidates.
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
		// Chain objects are built from the index arrays here. Before this point, aChainIndices
		// holds only raw indices.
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
		Vector frToRemove = new Vector();
		for (int j = 0; j < v.size(); j++) {
			CompositeMoleculeElement fr =
				(CompositeMoleculeElement)v.elementAt(j);
			if (fr instanceof FunctionalParent && !((FunctionalParent)fr).canBeSubstituent()) {
				frToRemove.add(fr);
			} else if (fr instanceof HeteroGroup) {
				// Principal groups are kept even when they cannot be cited as a prefix.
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
		boolean allAssigned = true;
		int i = 0;
		// Stops at the first fragment not found among the children. An empty fragment list counts
		// as all assigned.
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
		// Requires the parent hydride to be set.
		parentHydride.printLeaf(0);
	}

	void buildNameTree() {
		System.out.println("Do not call this method NameComposite.buildNameTree()");
	}

	void substituteRetainedGroups(Vector gv) {
			// groups covered by retained parts are removed and the
			// retained parts are collected as substituting parts
		for (int i = 0; i < gv.size(); i++) {
			CompositeMoleculeElement g =
				(CompositeMoleculeElement)gv.elementAt(i);
			int gIdx[] = g.getCompositeIndices();
			for (int j = 0; j < retainedParts.size(); j++) {
				FunctionalParent fp = (FunctionalParent)retainedParts.elementAt(j);
				int fpIdx[] = fp.getCompositeIndices();
				if (intArrayContains(gIdx,fpIdx)) {
					// The guard keeps i from being decremented again when a later retained part
					// also matches this already removed group, since a second remove returns
					// false.
					if (gv.remove(g)) {
						i--;
					}
					if (!substitutingParts.contains(fp)) {
						substitutingParts.add(fp);
					}
				}
			}
		}
		if (parentHydride instanceof FunctionalParent) {
			int phIdx[] = parentHydride.getCompositeIndices();
			for (int i = 0; i < gv.size(); i++) {
				CompositeMoleculeElement g =
					(CompositeMoleculeElement)gv.elementAt(i);
				int gIdx[] = g.getCompositeIndices();
				// Each group is checked once here, so the decrement after removal is
				// unconditional.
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
		// Collections are checked in this order, and the search stops at the first attachable
		// node.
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
		boolean isAttachableNode = false;
		int ptIdx[] = parentHydride.getGroupIndices();
		for (int i = 0; i < v.size() && !isAttachableNode; i++) {
			CompositeMoleculeElement c =
				(CompositeMoleculeElement)v.elementAt(i);
			int idx[] = c.getCompositeIndices();
			// The parent hydride itself and elements already attached to the root are skipped.
			if (c != parentHydride && !c.isAttachedToRoot()) {
				if (findConnectionPoints(idx,ptIdx).length > 0) {
					isAttachableNode = true;
				}
			}
		}
		return isAttachableNode;
	}

}
