package beldetia.marvin.syng;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the fragments found for one molecule, sorted into principal, functional, ring, chain and
 * retained collections, and picks the principal stem and parent from among them.
 */
public class NameComposite extends CompositeMoleculeElement
{
    //parts not linked to parent hydride
    Vector principalGroups = new Vector();
    Vector functionalGroups = new Vector();
    //parts linked to parent hydride
    CompositeMoleculeElement parentHydride = null; //after parsing procedure

    Vector cRings = new Vector();      //all carbo-
    Vector hRings = new Vector();      //all hetero- (heteromonocyclic + fuused + spifo + vonb)
    Vector smrRings = new Vector();    //all substitutive [saturated, multiplicated, replacement] rings
    Vector aChainIndices = new Vector();
    //other
    Vector retainedParts = new Vector();
    Vector fcParts = new Vector();
    Vector oxyGroups = new Vector();
    /**
     * Defaults to 0 until setNomenclatureType is called.
     */
    int nomenclatureType = 0;
    Vector roGroups = new Vector(); //linked chain subst groups (kind of)

    void pruneOverlappingParts()
    {
        // Removals are collected and applied after the loops, so index-based iteration over the
        // same Vector does not skip elements.
        Vector groupsToRemove = new Vector();
        for (int i = 0; i < functionalGroups.size(); i++)
        {
            HeteroGroup hg = (HeteroGroup) functionalGroups.elementAt(i);
            int[] hgIdx = hg.getCompositeIndices();
            for (int j = 0; j < roGroups.size() && !groupsToRemove.contains(hg); j++)
            { //if core atom of subst group exists in composite --> remove
                ROGroup rog = (ROGroup) roGroups.elementAt(j);
                int[] roIdx = rog.getCompositeIndices();
                // The array overload of intArrayContains is used as a yes/no test; the int
                // overload returns a position, negative when absent.
                if (intArrayContains(hgIdx, roIdx) && !groupsToRemove.contains(hg))
                    groupsToRemove.add(hg);
            }
        }
        for (int i = 0; i < groupsToRemove.size(); i++)
            functionalGroups.remove(groupsToRemove.elementAt(i));

        //functional groups overlapping with senior function. class fragment
        groupsToRemove.clear();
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
                        // A retained part that spans every atom of the molecule is never removed
                        // here.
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
            FunctionalParent smrTop = (FunctionalParent) smrRings.elementAt(i);
            int [] smrTopIdx = smrTop.getCompositeIndices();
            int [] topRingIdx = smrTop.getRingAtomIndices();
            for (int j = i+1; j < smrRings.size(); j++)
            {
                FunctionalParent smrBottom = (FunctionalParent) smrRings.elementAt(j);
                int [] smrBottomIdx = smrBottom.getCompositeIndices();
                int [] bottomRingIdx = smrBottom.getRingAtomIndices();
                // When two substitutive rings of equal size share ring atoms but differ in other
                // atoms, both are dropped, not just one.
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
        int [] ppcIdx = ppc.getCompositeIndices();
        Vector attachedOxys = new Vector();
        Vector chainsToRemove = new Vector();
        CompositeMoleculeElement coveredChain = null;

        for (int i = 0; i < roGroups.size(); i++)
        {
            ROGroup cc = (ROGroup) roGroups.elementAt(i);
            int [] ccIdx = cc.getCompositeIndices();

            // Overlap in either direction counts. Those RO groups are dropped, and the oxy groups
            // containing them become functional groups.
            if (this.intArrayContains(ccIdx, ppcIdx) || this.intArrayContains(ppcIdx, ccIdx))
            {
                MolAtom linkO = cc.getLinkO();
                if (!attachedOxys.contains(linkO)) attachedOxys.add(linkO);
                chainsToRemove.add(cc);
            }
        }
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
        // The chains are removed only after the oxy groups have been matched against them.
        for (int i = 0; i < chainsToRemove.size(); i++)
            roGroups.remove(chainsToRemove.elementAt(i));

        for(int i=0; i<oxysToAdd.size(); i++)
            functionalGroups.add(oxysToAdd.elementAt(i));
    }

    /**
     * Keeps the caller's Vector itself, so later changes on either side are shared.
     */
    void setOxyGroups(Vector ov)
    {
        this.oxyGroups = ov;
    }

    CompositeMoleculeElement findPrincipalFCStem()
    {
        CompositeMoleculeElement fcStem = null;
        Vector stemAtoms = new Vector();

        // fcParts must not be empty, since firstElement throws on an empty Vector.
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
            // The pair starts as [0, null], so the first positive count from any collection takes
            // it.
            Integer sc = new Integer(0);
            pair.add(sc);
            pair.add(fcStem);
            // The search order sets priority: functional class parts, hetero rings, substitutive
            // rings, carbocycles, then retained parts. Each later collection wins only with a
            // higher count.
            pair = findStemInCollection(fcParts, sa, pair);
            pair = findStemInCollection(hRings, sa, pair);
            pair = findStemInCollection(smrRings, sa, pair);
            pair = findStemInCollection(cRings, sa, pair);
            pair = findStemInCollection(retainedParts, sa, pair);
            int parentStemCount = ((Integer) pair.firstElement()).intValue();

            if (parentStemCount > 0)
                fcStem = (CompositeMoleculeElement) pair.elementAt(1);
            if (fcStem == null)
            {
                // sc still holds 0, so every chain meets the count threshold in findStemChain.
                // That method never returns null, which keeps the cast and the flag call valid.
                fcStem = findStemChain(aChainIndices, sa, sc.intValue());
                ((AliphaticChain) fcStem).setLongestChainFlag(true);
            }
            if (fcStem instanceof RingSystem)
                ((RingSystem) fcStem).setPrincipalRing(true);
        }
        else
        {
            Vector linkAtoms = new Vector();
            Vector firstLinks = firstFC.getLinkAtoms();
            // Only the first part's link count must be matched exactly, while link atoms are
            // gathered from all parts without removing repeats.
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
            // This removes the first functional class from fcParts when it is taken as the stem.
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
        CompositeMoleculeElement cs = null;
        if (fcParts.size() > 0)
        {
            FunctionalClass fc = (FunctionalClass) fcParts.firstElement();
            Molecule fragQuery = fc.getQueryMol();
            String molName = fragQuery.getName();
            // A query name containing "parent" or "anh" marks the fragment as its own parent
            // hydride.
            if (molName.indexOf("parent") >= 0 || molName.indexOf("anh") >= 0)
            {
                cs = fc;
                fcParts.remove(fc);
            }
        }
        return cs;
    }

    /**
     * Updates a running best pair of [Integer count, element] from one collection. A candidate
     * replaces the pair only if its stem count is strictly higher and it can be a parent hydride,
     * so on a tie the collection searched earlier keeps the stem.
     */
    Vector findStemInCollection(Vector v, int[] sa, Vector pair)
    {
        CompositeMoleculeElement cs = null;
        int[] stemCount = new int[v.size()];
        int[] fIdx;

        int maxCount = 0;
        CompositeMoleculeElement f;
        for (int i = 0; i < v.size(); i++)
        {
            f = (CompositeMoleculeElement) v.elementAt(i);
            // Cyclic groups score a stem atom when they are bonded to it; other groups score it
            // only when the atom is one of their own indices.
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
            // The first element that reaches the maximum wins; with counts [1, 3, 3] the element
            // at position 1 is chosen.
            for (int i = 0; i < stemCount.length && cs == null; i++)
                if (stemCount[i] == maxCount && maxCount != 0)
                    cs = (CompositeMoleculeElement) v.elementAt(i);
            Integer oldSC = (Integer) pair.firstElement();
            Integer sc = new Integer(maxCount);
            if (sc.intValue() > oldSC.intValue() && cs.canBeParentHydride())
            {
                pair.clear();
                pair.add(sc);
                pair.add(cs);
            }
        }
        return pair;
    }

    /**
     * Unlike the pair form, this returns an element only when the best stem count equals sc
     * exactly. Fewer or more matching atoms give null, and an sc of 0 always gives null.
     */
    CompositeMoleculeElement findStemInCollection(Vector v, int[] sa, int sc)
    {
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

    /**
     * v holds int[] atom index arrays. If no chain covers at least stCount stem atoms, the chain
     * comes back with no indices set.
     */
    AliphaticChain findStemChain(Vector v, int[] sa, int stCount)
    {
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
            for (int i = 0; i < pcIdx.length; i++)
            {
                // Each candidate is reordered breadth-first from its first terminal carbon, so the
                // tie-breaks below compare chains in path order.
                int[] terminals = this.getTerminalCs(pMol, pcIdx[i]);
                bfs.setRootNode(terminals[0]);
                pcIdx[i] = bfs.doBreadthFirstSearch(pcIdx[i]);
            }
            ///==3
            pcIdx = sc.getChainsWithMaxMultipleCount(pcIdx);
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
            // If chains are still tied after all rules, the first remaining one is used.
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

    /**
     * Precedence: a parent-capable substitutive ring, then a parent-capable retained part, then a
     * retained part covering any principal group. Falls back to ppc, so it never returns null.
     */
    CompositeMoleculeElement findFuncionalParentCoveringPG(CompositeMoleculeElement ppc)
    {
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

    /**
     * Requires parentHydride to be set. Only cyclic RO groups are checked, and there is no
     * duplicate check: an oxy group matching several covered groups is added once per match.
     */
    void salvageCoveredOxyGroups()
    {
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

    /**
     * Returns the distinct atoms of all tree elements in first-seen order.
     */
    Vector getCoreAtoms(Vector tree)
    {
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
                // A map number of 0 counts as unmapped; for each atom, the first element storing a
                // non-zero number wins.
                if (map != 0)
                    if (!atomMapHash.containsKey(a))
                        atomMapHash.put(a, new Integer(map));
            }
        }
        return atomMapHash;
    }

    /**
     * Only aliphatic chains are sorted, and they are written back into the slots that chains held,
     * so other elements stay put. For example, [chainA, ring, chainB] with chainB senior becomes
     * [chainB, ring, chainA]. The given Vector is changed in place and returned.
     */
    Vector sortAliphaticChainsBySeniority(Vector v)
    {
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
        for (int i = (acs.size() - 1); i >= 0; i--)
            for (int j = 1; j <= i; j++)
            {
                top = (AliphaticChain) acs.elementAt(j);
                bottom = (AliphaticChain) acs.elementAt(j - 1);
                // Swapping whenever bottom is not senior also swaps equally senior chains, so
                // their relative order is not kept.
                if (!bottom.isSeniorTo(top))
                {
                    acs.setElementAt(bottom, j);
                    acs.setElementAt(top, j - 1);
                }
            }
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
