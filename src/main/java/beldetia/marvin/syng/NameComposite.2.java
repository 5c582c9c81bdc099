package beldetia.marvin.syng;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NameComposite extends CompositeMoleculeElement
{
  Vector principalGroups = new Vector(); //hetero
  Vector functionalGroups = new Vector(); //hetero
  CompositeMoleculeElement parentHydride = null; 
  Hashtable prefixTable = null;

  boolean isCyclic = false; 
  Vector cRings = new Vector();
  Vector hRings = new Vector(); //hetero
  Vector smrRings = new Vector();
  Vector aChains = new Vector();
  Vector retainedParts = new Vector(); 

  boolean principalGroupIsPrefixOnly = false; 

  // Where the principal groups are attached: 0 undetermined, 1 one ring only,
  // 2 several rings, 3 rings and chains, 4 another heterogroup
  int getPGPosition()
  {
    int pgPosition = 0;

    Vector hRingCAtoms = new Vector();
    Vector cRingCAtoms = new Vector(cRings.size());
    Vector smrAtoms = new Vector();
    Vector ccAtoms = new Vector();
    Vector fpAtoms = new Vector();

    // Counters are filled with zeros so each can be updated by the same index as its ring list.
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

      if (pg.isAnchored())
      {
        Vector anchors = pg.getAnchors();
        
        // Anchored groups are placed by their anchor atoms lying inside a ring; unanchored groups
        // below are placed by atoms shared with the ring.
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
            // The first ring reached is remembered; any different ring reached later means more
            // than one ring carries principal groups.
            if (connectedRing == null) connectedRing = hr;
            else if (hr != connectedRing) connectedToOneRingOnly = false;

            int count = ((Integer)hRingCAtoms.elementAt(j)).intValue();
            count++;
            hRingCAtoms.setElementAt(new Integer(count), j);
            foundInRings = true;
            // Counted once per group and ring pair, so one group touching two rings adds 2.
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

        // A group that reaches no ring counts as chain-attached, so one group on a ring and one
        // off it gives 3.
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

        for (int j = 0; j < retainedParts.size(); j++)
        {
          FunctionalParent fp = (FunctionalParent)retainedParts.elementAt(j);
          int[] ringIndices = fp.getRingAtomIndices();

          // Retained parts without ring atoms cannot hold a ring-attached group and are skipped.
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

    Vector av = collectAtoms(principalGroups);
    for (int j = 0; j < functionalGroups.size() && !connectedToHeterogroup; j++)
    {
      HeteroGroup hg = (HeteroGroup)functionalGroups.elementAt(j);

      // Functional groups inside the principal groups' atoms are ignored; only a separate group
      // bonded to a principal group sets code 4.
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

    // Ring contact takes precedence over heterogroup contact; with no principal groups the result
    // stays 0.
    if (ringConnCount > 0 && chainConnCount > 0) pgPosition = 3;
    else if (ringConnCount > 0) pgPosition = (connectedToOneRingOnly) ? 1 : 2;
    else if (connectedToHeterogroup) pgPosition = 4;
      
    if (pgPosition == 0)
    {
      for (int i = 0; i < principalGroups.size() && pgPosition != 4; i++)
      {
        HeteroGroup pg = (HeteroGroup)principalGroups.elementAt(i);
        for (int j = 0; j < functionalGroups.size() && pgPosition != 4; j++)
        {
          HeteroGroup hg = (HeteroGroup)functionalGroups.elementAt(j);

          if (hg == pg || hg.isCoveredBy(pg)) continue; 

          int[] cNodes = pg.findConnectionPoints(hg);
          if (cNodes == null || cNodes.length == 0) continue; 

          if (chainConnCount == 0) pgPosition = 4;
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
    Vector raGroups = new Vector();
    // Requires at least one principal group and a non-null parentHydride; firstElement() throws on
    // an empty vector.
    CompositeMoleculeElement fpg = (CompositeMoleculeElement)principalGroups.firstElement();
    int[] phIndices = parentHydride.getCompositeIndices();

    //Only notify about prefixes
    if (isPrefixOnly(fpg)) 
    {
      principalGroupIsPrefixOnly = true;
    }
    else 
    {
      // Removals go to copies so the index loop over the original vectors is not shifted.
      Vector newPGroups = (Vector)principalGroups.clone();
      Vector newFGroups = (Vector)functionalGroups.clone();
      for (int i = 0; i < principalGroups.size(); i++)
      {
        HeteroGroup pg = (HeteroGroup)principalGroups.elementAt(i);
        int[] cNodes = findConnectionPoints(pg.getCompositeIndices(), phIndices);

        // A principal group sharing atoms with the parent hydride becomes its child and stays
        // principal; every other principal group is queued to be matched again.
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

    Enumeration e = functionalGroups.elements();
    while (e.hasMoreElements())
    {
      HeteroGroup hg = (HeteroGroup)e.nextElement();
      raGroups.add(hg); 
    }

    // After this, functionalGroups holds none of its earlier entries; all of them are rebuilt from
    // the dictionary passes below.
    for (int i = 0; i < raGroups.size(); i++)
    {
      functionalGroups.remove(raGroups.elementAt(i)); 
      principalGroups.remove(raGroups.elementAt(i));
    }

    Vector newGroups = reAssignHeteroGroups(1, null);
    // The second pass receives the first pass's result, so chain-dictionary matches that overlap
    // ring-dictionary groups are dropped; swapping the two calls changes which groups survive.
    newGroups = reAssignHeteroGroups(0, newGroups); 
    for (int i = 0; i < newGroups.size(); i++) functionalGroups.add(newGroups.elementAt(i));

    // Pending atoms are rebuilt and then cleared of every atom now owned by a group or ring, so
    // only unassigned atoms stay pending.
    resetPendingIndices(true); //recalculate pending indices
    removeFromPendingIndices(principalGroups);
    removeFromPendingIndices(functionalGroups);
    removeFromPendingIndices(cRings);
    removeFromPendingIndices(hRings);

    Enumeration e1 = functionalGroups.elements();
    while (e1.hasMoreElements()) 
    {
      HeteroGroup hg1 = (HeteroGroup)e1.nextElement();

      int[] cNodes = hg1.getSurroundingNodes();
      // The isChild check stops the scan once the group is attached, so each group is added at
      // most once.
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
    Vector newGroups = new Vector();
    FGroupDictionary useDict = null;

    switch (dictToUse)
    {
      case 1: useDict = new FGroupDictionary(dict.getRAGroupVector()); break;
      default: useDict = new FGroupDictionary(dict.getChGroupVector());
    }
    Vector molVect = useDict.molArray;
    Vector smiVect = useDict.smArray;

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

          // Any overlap with an earlier match, a principal group, a group found in a previous pass
          // or a ring atom discards the match, so earlier dictionary entries and earlier passes
          // win over later ones.
          if (finnewGroups || finpGroups || finRing || finfGroups) continue;

          hg.compositeIndices = mappedAtoms;
          hg.setConnectionNodes(queryMol);
          hg.setQuerySMI((String)smiVect.elementAt(i));
          newGroups.add(hg);
        } while (mcs.findNext());
      }
    }

    // When foundGroups is given it is extended in place and returned, so the caller's vector also
    // gains the new groups.
    if (foundGroups == null) foundGroups = newGroups;
    else for (int i = 0; i < newGroups.size(); i++) foundGroups.add(newGroups.elementAt(i));
    return foundGroups;
  }

  boolean isFragmentInVector(int[] fIdx, Vector groups)
  {
    boolean isAmongEntries = false;
    for (int i = 0; groups != null && i < groups.size() && !isAmongEntries; i++)
    {
      CompositeMoleculeElement me = (CompositeMoleculeElement)groups.elementAt(i);
  
// The loop body is empty; the update clause tests fIdx[j] before j advances, so a single shared
// atom with any group counts as a match, and an empty fIdx or a null vector gives false.
for (int j = 0; j < fIdx.length && !isAmongEntries; isAmongEntries = intArrayContains(me.compositeIndices, fIdx[j]) >= 0, j++);
    }

    return isAmongEntries;
  }

  void findHeteroGroups(int dictToUse)
  {
    FGroupDictionary useDict = null;
    switch (dictToUse)
    {
      case 1: useDict = new FGroupDictionary(dict.getRAGroupVector()); break;
      default: useDict = new FGroupDictionary(dict.getChGroupVector());
    }
    boolean groupFound = false;

    do
    {
      int[] pIdx = getPendingIndices();
      groupFound = false;

      if (pIdx.length > 0)
      {
        int baseAtomIdx = -1;
        // The seed is the first pending atom that is neither carbon nor hydrogen; it stays -1 when
        // none is pending.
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

        // An empty SMARTS means nothing was recognised and ends the search; otherwise the group's
        // atoms leave the pending set before the next pass.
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
    int[] pendingIdx = (int[])pMol.getPropertyObject("pendingAtoms");
    if (idx != null)
    {
      // The pending array is indexed by atom number, and each given atom is marked with -1; a null
      // idx leaves the property unchanged.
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
    Vector dtb = new Vector();
    String newName = new String();

    for (int i = 0; i < functionalGroups.size(); i++)
    {
      HeteroGroup hg = (HeteroGroup)functionalGroups.elementAt(i);

      // The processed flag ensures each group is named only once, both across the two loops here
      // and across repeated calls.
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

    // Names are joined with "-" after sorting, and the added-hydrogen text is put in front only
    // when the parent hydride has an originalQuery.
    dtb = sortMoleculeVectorByName(dtb);
    for (int i = 0; i < dtb.size(); i++) 
    {
      CompositeMoleculeElement me = (CompositeMoleculeElement)dtb.elementAt(i);
      if (i > 0) newName = newName + "-";
      newName += parentHydride.getSimilars(me);
    }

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
    boolean isVowel = false;

    // Matches when any vowels entry is a prefix of s; an empty s matches only an empty entry.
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
    boolean isPrefixOnly = false;

    // Heterogroups mark a prefix-only group by the suffix "%"; other elements are looked up by
    // query SMARTS in prefixTable.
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
    // prefixTable must be set with setPrefixTable first, and Hashtable.containsKey throws on a
    // null key.
    return prefixTable.containsKey(sm);
  }

}
