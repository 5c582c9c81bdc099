package beldetia.marvin.syng;

import beldetia.marvin.modules.SmilesImport;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NameComposite extends CompositeMoleculeElement
{
  Vector principalGroups = new Vector();            /* principal groups found */
  Vector functionalGroups = new Vector();           /* All valid functional groups */

  CompositeMoleculeElement parentHydride = null;
  Vector cRings = new Vector();            /* carbon rings found: Vector of RingSystem structures */
  Vector hRings = new Vector();            /* heterorings found: Vector of RingSystem structures */
  Vector smrRings = new Vector();
  Vector aChains = new Vector();
  /* carbon chains found: Vector of AliphaticChain structures */
  Vector retainedParts = new Vector();
  /* retained functional parents */
  Vector fcParts = new Vector();

  int ringAtomCounts[];            // Records, for every atom, how many rings it belongs to

  Vector multBranches = new Vector();
  /* collected branch atom index sets */

  RingSystem getRingParent()
  {
    RingSystem pRing = null;
    // Heterorings take precedence over carbon rings. The result is null when both lists are empty.
    if (hRings.size() > 0)
      pRing = (RingSystem) hRings.firstElement();
    else if (cRings.size() > 0) pRing = (RingSystem) cRings.firstElement();
    return pRing;
  }

  RingSystem getRingContainingNode(int node)
  {
    RingSystem cr = null;
    // Heterorings are searched first and the first ring holding the node wins. The result is null
    // when no ring holds it.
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

  /**
   * Picks the ring-like element that becomes the principal ring. Retained functional parents and
   * smrRings entries are wrapped in RingSystem objects so they compete with plain rings, and
   * ringHash maps each wrapper back to its FunctionalParent.
   */
  CompositeMoleculeElement findPrincipalRing()
  {
    CompositeMoleculeElement pr = null;
    Vector ringCollection = new Vector();
    Hashtable ringHash = new Hashtable();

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

    // maxCount is the largest number of principal groups connected to any one candidate. For
    // example, counts {0, 2, 1} give 2.
    int maxCount = 0;
    int[] groupCount = new int[ringCollection.size()];

    for (int i = 0; i < ringCollection.size(); i++)
    {
      RingSystem r = (RingSystem) ringCollection.elementAt(i);
      groupCount[i] = r.getConnectedGroups(principalGroups).size();
      if (groupCount[i] > maxCount) maxCount = groupCount[i];
    }

    CompositeMoleculeElement selectedRing = null;

    // When no candidate carries a principal group, the first candidate wins, so the order in which
    // ringCollection was filled decides. That order is retained parts, smrRings, heterorings, then
    // carbon rings. At least one candidate must exist, because firstElement on an empty Vector
    // throws.
    if (maxCount == 0) selectedRing = (CompositeMoleculeElement) ringCollection.firstElement();
    else
    {
      removeNotFulfulling(ringCollection, groupCount, maxCount);
      selectedRing = selectSeniorRingFromCollection(ringCollection);
    }

    // A wrapper maps back to its FunctionalParent, so the retained parent is returned instead of
    // the bare RingSystem. Plain rings are not in ringHash and are returned as they are.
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

  /**
   * An empty collection counts as attached. The parent hydride is exempt because it is the root
   * rather than something hanging from it.
   */
  boolean isCollectionAttached(Vector v)
  {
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
    int molSize = pMol.getAtomCount();
    ringAtomCounts = new int[molSize];
    for (int i = 0; i < molSize; i++)
      ringAtomCounts[i] = ringCountOfAtom(i);
  }

  public int ringCountOfAtom(int a)
  {
    // Each SSSR ring counts at most once per atom because of the break. A fusion atom shared by
    // two rings gets 2.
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
    // Equal-size matches accepted by compareIndices are reduced to one. An exact match is kept
    // over an inexact one, and if neither is exact the earlier one stays.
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

    // The phenyl check runs on the carbon rings left after duplicates are removed.
    checkPhenylFragments();
  }

  void checkPhenylFragments()
  {
    for (int i = 0; i < cRings.size(); i++)
    {
      RingSystem r = (RingSystem) cRings.elementAt(i);
      // A six-membered carbon ring with any atom lacking an aromatic bond loses its retained-ring
      // status and query SMILES. Cyclohexane is one example. The check stops at the first such
      // atom.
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
    Vector uniqueParts = new Vector();

    for (int i = 0; i < retainedParts.size(); i++)
    {
      FunctionalParent fp1 = (FunctionalParent) retainedParts.elementAt(i);
      int[] fp1Idx = fp1.getCompositeIndices();
      boolean haveSuperNode = false;
      for (int j = 0; j < retainedParts.size() && !haveSuperNode; j++)
      {
        FunctionalParent fp2 = (FunctionalParent) retainedParts.elementAt(j);
        // Elements are compared by identity, so two distinct parts with identical indices are
        // still tested against each other.
        if (fp1 == fp2) continue;
        int[] fp2Idx = fp2.getCompositeIndices();
        haveSuperNode = intArrayContains(fp1Idx, fp2Idx);
      }
      if (!haveSuperNode) uniqueParts.add(fp1);
    }
    // retainedParts is replaced by a new Vector, so references to the old one no longer see
    // changes.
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
    removeOverlappingFunctionalParents();
    boolean foundCoveringParent = false;
    Vector coveringParts = new Vector();
    for (int i = 0; i < retainedParts.size(); i++)
    {
      FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
      // A part covers the molecule when its index count equals the atom count.
      if (pMol.getAtomCount() == fp.compositeIndices.length) coveringParts.add(fp);
    }

    for (int i = 0; i < coveringParts.size() && !foundCoveringParent; i++)
    {
      FunctionalParent fp = (FunctionalParent) coveringParts.elementAt(i);
      // A covering parent of substitution type 4 takes precedence. Only when none exists does the
      // first covering parent become the parent hydride.
      if (fp.substitutionType == 4)
      {
        setParentHydride(fp);
        foundCoveringParent = true;
      }
    }

    if (!foundCoveringParent && coveringParts.size() > 0)
    {
      FunctionalParent cp = (FunctionalParent) coveringParts.elementAt(0);
      setParentHydride(cp);
      foundCoveringParent = true;
      // Removal goes over a copy, because removing from the Vector being enumerated would skip
      // elements.
      Enumeration e = new Vector(retainedParts).elements();
      while (e.hasMoreElements())
      {
        FunctionalParent fp = (FunctionalParent) e.nextElement();
        if (fp != cp) retainedParts.remove(fp);
      }
    }
    if (foundCoveringParent)
    {
      Enumeration e = new Vector(retainedParts).elements();
      while (e.hasMoreElements())
      {
        FunctionalParent fp = (FunctionalParent) e.nextElement();
        if (fp == parentHydride) continue;
        retainedParts.remove(fp);
      }
      // Atoms of the parent hydride are no longer pending once it is fixed.
      removeFromPendingIndices(parentHydride.compositeIndices);
    }
    else // keep only parts whose substitution type is not 4
    {
      Vector substitutables = new Vector();
      for (int i = 0; i < retainedParts.size(); i++)
      {
        FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
        if (fp.substitutionType != 4) substitutables.add(fp);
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
    Vector groupsToRemove = new Vector();
    for (int i = 0; i < retainedParts.size(); i++)
    {
      FunctionalParent i_part = (FunctionalParent) retainedParts.elementAt(i);
      int[] i_partIdx = i_part.getCompositeIndices();
      String i_partSMI = i_part.getGroupString();

      for (int j = i + 1; j < retainedParts.size(); j++)
      {
        FunctionalParent j_part = (FunctionalParent) retainedParts.elementAt(j);
        int[] j_partIdx = j_part.getCompositeIndices();
        if (j_partIdx.length != i_partIdx.length) continue;

        String j_partSMI = j_part.getGroupString();
        int[] diff = intArrayDiff(i_partIdx, j_partIdx);
        // Both parts are dropped when they have the same size and the same group string but only
        // partly different atom sets. Neither of the two is kept.
        if (diff != null && diff.length > 0 && diff.length != i_partIdx.length && i_partSMI.compareTo(j_partSMI) == 0)
        {
          if (!groupsToRemove.contains(i_part)) groupsToRemove.add(i_part);
          if (!groupsToRemove.contains(j_part)) groupsToRemove.add(j_part);
        }
      }
    }
    // Removal waits until all pairs are compared, so the loop indices above stay valid.
    for (int i = 0; i < groupsToRemove.size(); i++)
    {
      retainedParts.remove(groupsToRemove.elementAt(i));
    }
  }

  void pruneCoveredRetainedParents(Vector v)
  {
    // With an empty v, retainedParts is left unchanged.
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
          // Only parts no larger than the candidate are tested for being contained in it.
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
      Vector nonCovered = new Vector();
      int[] phIdx = parentHydride.compositeIndices;
      for (int i = 0; i < retainedParts.size(); i++)
      {
        FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
        int[] fpIdx = fp.compositeIndices;
        // The parent hydride itself is never copied into the result. Any part sharing even one
        // atom with it is dropped.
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
    Vector maxAttachedOnes = parentVect;
    return maxAttachedOnes;
  }


  void removeGroupsBuildingRetainedParent(FunctionalParent frag)
  {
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
        groups.remove(g);
        // Stepping back after a removal keeps the element that slid into slot i from being
        // skipped.
        i--;
      }
    }
  }

  /* removes functional parents under finalized core nodes */
  void pruneFunctionalParentsCoveredByCore()
  {
    Vector collectIdxV = new Vector();
    // parentHydride must be set. The core is the union of its children's atoms and its own atoms,
    // and Vector.contains keeps each index once.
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

    for (int i = 0; i < retainedParts.size(); i++)
    {
      FunctionalParent fp = (FunctionalParent) retainedParts.elementAt(i);
      // A part sharing any atom with the core is dropped.
      if (getIntersection(fp.compositeIndices, coreIdx).length == 0)
        newRetainedVector.add(fp);
    }
    retainedParts = newRetainedVector;
  }

  void removeRetainedPendingIndices()
  {
    if (parentHydride != null) removeFromPendingIndices(parentHydride.compositeIndices);

    for (int i = 0; i < retainedParts.size(); i++)
    {
      FunctionalParent rp = (FunctionalParent) retainedParts.elementAt(i);
      removeFromPendingIndices(rp.compositeIndices);
    }
  }

  void removeFoundGroupsFromPendingIndices()
  {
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
    if (parentHydride != null && principalGroups.size() > 0)
    {
      for (int i = 0; i < principalGroups.size(); i++)
      {
        CompositeMoleculeElement me = (CompositeMoleculeElement) principalGroups.elementAt(i);
        int[] cps = parentHydride.findConnectionPoints(me);
        if (cps == null || cps.length == 0)
        {
          principalGroups.remove(me);
          // Stepping back after a removal keeps the next group from being skipped.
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
    Vector unCoveredOnes = new Vector();
    for (int i = 0; i < multBranches.size(); i++)
    {
      Vector outer_branchV = (Vector) multBranches.elementAt(i);
      boolean isCovered = false;
      for (int m = 0; m < outer_branchV.size() && !isCovered; m++)
      {
        int[] outer_branch = (int[]) outer_branchV.elementAt(m);
        // Only later sets are compared, so of two overlapping sets the later one survives.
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
    multBranches.clear();
    multBranches = unCoveredOnes;
  }

  /**
   * Takes the atoms outside the multiple branches as stem. If the stem is connected
   * and has atoms with equal graph invariants, its core is searched.
   */
  void findSymmetricStem()
  {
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
            // Atoms shared by several branches are counted once. The first visit sets them to -1,
            // so stemSize is not decremented twice.
            if (molIdx[branch[k]] >= 0)
            {
              molIdx[branch[k]] = -1;
              stemSize--;
            }
          }
        }
      }
      int[] stemIdx = new int[stemSize];
      int j = 0;
      for (int i = 0; i < molIdx.length; i++)
      {
        // Stem atoms are those still at 0, so they lie in no branch. At least one must remain,
        // because stemIdx[0] is read below.
        if (molIdx[i] == 0)
        {
          stemIdx[j] = i;
          j++;
        }
      }
      BreadthFirstSearch bfs = new BreadthFirstSearch(pMol.getCtab(), stemIdx[0]);
      int[] walkIndices = bfs.doBreadthFirstSearch(stemIdx);
      // The walk starts at the first stem atom and stays within stemIdx. Equal lengths mean every
      // stem atom was reached, so the stem is connected.
      if (stemIdx.length == walkIndices.length)
      {
        Molecule stemMol = molSubset(stemIdx, pMol);
        String stemSMI = stemMol.toFormat("smiles:z0");
        SmilesImport smiImporter = new SmilesImport();
        try
        {
          smiImporter.readMol(stemSMI, stemMol);
        }
        catch (IOException e)
        {
          // On a read failure stemMol keeps the subset built by molSubset, and the invariants are
          // still computed from it.
          System.out.println("Could not generate molecule from SMILES" + stemSMI);
        }
        int[] gi = new int[stemIdx.length];
        stemMol.getGrinv(gi);
        boolean isSymmetric = false;
        // Any two stem atoms with equal graph invariants count as symmetry. In a three-carbon
        // chain, for example, both end atoms match.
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
}
