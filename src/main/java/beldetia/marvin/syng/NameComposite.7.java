package beldetia.marvin.syng;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Holds the candidate parts of one molecule (principal groups, carbon, hetero and SMR rings, chain
 * indices, retained and functional-class parts) from which a parent structure is chosen for
 * naming.
 */
public class NameComposite extends CompositeMoleculeElement {
	Vector principalGroups = new Vector();
	boolean isCyclic = false;
	Vector cRings = new Vector();
	Vector hRings = new Vector();
	Vector smrRings = new Vector();
	Vector aChainIndices = new Vector();
	Vector retainedParts = new Vector();
	Vector fcParts = new Vector();
	Vector fusedRings = null;
	Vector fusedSet = null;

	/**
	 * Before the chain search, drops ring atoms (when cyclic) and every atom other than carbon and
	 * hydrogen from the pending indices. If no aliphatic chain results, a retained part is
	 * returned instead.
	 */
	CompositeMoleculeElement buildPrincipalChain() {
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
				// Ring heteroatoms were already listed above, so they are not added twice.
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
		removeFromPendingIndices(removeIdx);
		
		boolean isPrincipalAliphatic = false;
		AliphaticChain apChain = findPrincipalChain();
		FunctionalParent fppChain = null;

		// Null composite indices mean no usable aliphatic chain. A retained part is then chosen by
		// its count of principal groups.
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
			apChain.setLongestChainFlag(true);
			apChain.setupMultipleBondArrays();
			isPrincipalAliphatic = true;
		}
		if (fppChain == null) return apChain;
		return fppChain;
	}

	/**
	 * Collects, without duplicates and in first-seen order, the pMol indices of atoms where any
	 * principal group attaches to any aliphatic chain.
	 */
	int[] findPrincipalGroupAtoms() {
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

	/**
	 * True only when every ring atom is in rAtoms, and also when there are no ring atoms. The scan
	 * stops at the first missing atom.
	 */
	boolean allRingAtomsAssigned(Vector rAtoms) {
		boolean allAssigned = true;
		for (int i = 0; (i < ringAtoms.size()) && allAssigned; i++) {
			allAssigned = rAtoms.contains(ringAtoms.elementAt(i));
		}
		return allAssigned;
	}

	/**
	 * Returns the first SMR ring whose ring part covers r's ring atoms, or null.
	 */
	FunctionalParent checkFunctionalParentsForPrincipalRing(CompositeMoleculeElement r) {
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

	/**
	 * Keeps only the functional-class parts whose query molecule is the same object as the first
	 * part's. Removal is deferred so the scan's indices stay valid. Returns true whenever any
	 * functional-class part exists.
	 */
	boolean checkFunctionalClassNomenclature() {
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
			setNomenclatureType(1);
		}
		return useFCN;
	}

	boolean checkReplacementNomenclature() {
		boolean useReplacementNomenclature = false;

		if (useReplacementNomenclature) {
			setNomenclatureType(3);
		}
		return useReplacementNomenclature;
	}

	/**
	 * The parent group is the one with a strictly highest count of connections to other functional
	 * groups. A tie keeps the earliest, and if every count is zero no parent is set.
	 */
	void findParentHeteroGroup() {
		Vector pGroups = getPrincipalGroups();
		Vector fGroups = getFunctionalGroups();
		int[] pgCount = new int[pGroups.size()];
		for (int i = 0; i < pGroups.size(); i++) {
			HeteroGroup pg = (HeteroGroup) pGroups.elementAt(i);
			for (int j = 0; j < fGroups.size(); j++) {
				HeteroGroup fg = (HeteroGroup) fGroups.elementAt(j);
				if (j != i) {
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
			if (maxCount < pgCount[i]) {
				maxCount = pgCount[i];
				maxCountIdx = i;
			}
		}
		if (maxCountIdx > -1) {
			HeteroGroup parentGroup = (HeteroGroup) fGroups.elementAt(maxCountIdx);
			setParentHydride(parentGroup);
			fGroups.remove(parentGroup);
			pGroups.remove(parentGroup);
		}
	}

	/**
	 * Narrows the hetero rings by a cascade of tests. A ring system containing nitrogen comes
	 * first, then the lowest seniority order, the most SSSR rings, the most atoms and the most
	 * heteroatoms. If several are still equal, the first hetero ring is taken. hRings must not be
	 * empty. If no ring contains nitrogen, all hetero rings stay in the contest.
	 */
	RingSystem findPrincipalHeteroRing() {
		RingSystem pr = null;
		if (hRings.size() == 1) pr = (RingSystem) hRings.firstElement();

		Vector pRings = new Vector();
		if (pr == null) {
			for (int i = 0; i < hRings.size(); i++) {
				RingSystem r = (RingSystem) hRings.elementAt(i);
				if (r.nitrogenCount() > 0) pRings.add(r);
			}
			if (pRings.size() == 1) pr = (RingSystem) pRings.firstElement();
			if ((pr == null) && (pRings.size() == 0)) pRings = (Vector) hRings.clone();
		}
		if (pr == null) {
			int seniorityOrder[] = new int[pRings.size()];
			// A lower seniority value is more senior. rsAtoms.length serves as the starting bound.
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
				// Rings are counted on the ring system's own subset, so a two-ring fused system
				// gives 2.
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
					// Any atom other than carbon or hydrogen counts as a heteroatom here.
					if ((atno != 6) && (atno != 1)) haCount[i]++;
				}
				if (haCount[i] > maxHACount) maxHACount = haCount[i];
			}
			removeNotFulfulling(pRings, haCount, maxHACount);
			if (pRings.size() == 1) pr = (RingSystem) pRings.firstElement();
		}
		if (pr == null) {
			pr = (RingSystem) hRings.firstElement();
		}
		return pr;
	}

	/**
	 * Candidates are the retained parts with an all-carbon ring part, the SMR rings that can be a
	 * parent hydride, and cRings. At least one candidate must exist, because the tie-breaks call
	 * firstElement. Winners are narrowed by the largest SSSR ring count, then by the largest atom
	 * count. A tie that remains goes to the first candidate left.
	 */
	CompositeMoleculeElement findPrincipalCarbonRing() {
		CompositeMoleculeElement pr = null;
		Vector pRings = null;
		Vector ringCollection = new Vector();
		Hashtable ringHash = new Hashtable();

		for (int i = 0; i < retainedParts.size(); i++) {
			FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
			int ringIdx[] = fp.getRingAtomIndices();
			if ((ringIdx != null) && (ringIdx.length > 0) && (!containsHeteroAtom(ringIdx))) {
				// Retained and SMR parts are wrapped as RingSystem so every candidate can be
				// measured alike. ringHash maps each wrapper back to its part, so the caller
				// receives the part, not the wrapper.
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
		// Every element of cRings must be a RingSystem, since all candidates are cast to one
		// below. These have no ringHash entry, so they are returned as they are.
		for (int i = 0; i < cRings.size(); i++) {
			ringCollection.add(cRings.elementAt(i));
		}
		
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
		
		CompositeMoleculeElement pe = (CompositeMoleculeElement) ringHash.get(pr);
		if (pe == null) pe = pr;
		
		return pe;
	}

	/**
	 * Keeps only the entries of v whose parallel value equals goal; values[i] must describe
	 * v.elementAt(i). Removal waits until the scan is over so the indices stay aligned. Example:
	 * values {3,5,5} with goal 5 drops only the first entry.
	 */
	void removeNotFulfulling(Vector v, int[] values, int goal) {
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

	/**
	 * At least one SMR ring or cyclic retained part must exist, since firstElement is called on
	 * the chosen list.
	 */
	CompositeMoleculeElement findPrincipalRingAmongRetainedStructures() {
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

	/**
	 * Retained parts are checked before SMR rings, and the first one spanning every atom of pMol
	 * that can be a parent wins. Returns null if none does.
	 */
	FunctionalParent findFPCoveringWholeMolecule() {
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

	/**
	 * Computed from the SSSR of pMol on first use, then cached.
	 */
	Vector getFusedSet() {
		if (fusedSet == null) {
			fusedSet = getFusedSet(pMol.getSSSR());
		}
		return fusedSet;
	}
	
	/**
	 * Groups SSSR rings into fused sets: rings that share at least one atom index, directly or
	 * through other rings, end up in the same int[][] set. A single shared atom is enough. Rings
	 * are told apart by array identity, since Vector.contains on int[] compares references.
	 * Example: rings {0..5}, {4..9} and {10,11,12} give two sets, the first holding two rings.
	 */
	Vector getFusedSet(int[][] sssr) {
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
									// Stack.search returns -1 when the ring is absent, so a ring
									// already waiting on the stack is not pushed twice.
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
			// rs only has content when a new, unprocessed ring started a traversal, so rings
			// already swept into an earlier set add no empty sets.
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

	/**
	 * Counts tree elements not yet flagged as processed.
	 */
	int pendingLeafCount() {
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
		CompositeMoleculeElement choosenChain = null;
		Vector coveringFPs = new Vector();

		for (int i = 0; i < retainedParts.size(); i++) {
			FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
			if (ppc.isCoveredBy(fp)) {
				coveringFPs.add(fp);
			}
		}
		Vector PAChains = new Vector();

		        // The first covering part that can be a parent wins, otherwise ppc itself is
		        // returned, so the result is null only if ppc is.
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
	}
}
