package beldetia.marvin.syng;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import java.util.Hashtable;
import java.util.Vector;

public class NameComposite extends CompositeMoleculeElement {
    Vector principalGroups = new Vector();
    Vector functionalGroups = new Vector();
    CompositeMoleculeElement parentHydride = null;
    Vector cRings = new Vector();
    Vector hRings = new Vector();
    Vector retainedParts = new Vector();
    Vector fcParts = new Vector();
    boolean principalGroupIsPrefixOnly = false;

    MolComposite stem;
    Vector groupsCoveredByStem = null;

    void findStemCore(int[] stemIdx) {
        //find parts of the core containing the stem indices
        CompositeMoleculeElement cover = getCoveringComponent(stemIdx,
                cRings);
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
        if (cover != null) { //one component covering stem found
            stem = new MolComposite(cover);
        }

        //no component covering stem indices found: find the stem
        if (stem == null) {
            groupsCoveredByStem = getCoveredParts(stemIdx);
            if (areCarbonChainIndices(stemIdx)) {
                stem = findStemChain(stemIdx);
            }
        }
    }

    /**
     * An empty index array passes the atom and ring checks. It then fails only if a group overlaps
     * it.
     */
    boolean areCarbonChainIndices(int[] stemIdx) {
        boolean isAliphatic = true;
        MolAtom a;
        //only C and H atoms
        for (int i = 0; i < stemIdx.length && isAliphatic; i++) {
            a = pMol.getAtom(stemIdx[i]);
            isAliphatic = a.getAtno() == 1 || a.getAtno() == 6;
        }
        //no stem atom may lie in a ring
        if (isAliphatic) {
            // The ring perception runs only after the cheap element check has passed.
            int[][] sssr = pMol.getSSSR();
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
        AliphaticChain cChain = new AliphaticChain(pMol);
        //find the longest chain
        int[] lChain = cChain.findLongestChain(idx);

        //set it as the main chain
        cChain.setCompositeIndices(lChain);
        cChain.removeFromPendingIndices(lChain);
        // The main chain is numbered before side chains are processed, because branch points are
        // looked up on the numbered chain.
        cChain.generateIUPACNumbering();
        //get side chains or branches
        //find the disjunct set of the rest
        // of the atoms in the stem
        int[] pendingStem = intArrayDiff(idx, lChain);
        //now pendingStem contains the disjunct
        // sets of stem components
        if (pendingStem.length > 0) {
            int[][] sideChains = cChain.separateDisjunctSets(pMol, pendingStem);
            // A side chain with no branch point is not attached as a child. Its indices still
            // leave the pending set below.
            for (int i = 0; i < sideChains.length || allIndexProcessed(pendingStem);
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

        MolComposite newStem = new MolComposite(cChain);
        System.out.println("symmetric stem found");
        return newStem;
    }

    //collect the groups and rings covered by the given indices
    Vector getCoveredParts(int[] idx) {
        // Merge order is functional groups, principal groups, retained parts, carbocycles, then
        // heterocycles. The first returned vector is extended in place.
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
        Hashtable componentHash = new Hashtable();
        Vector visited = new Vector();
        Vector bfsQueue = new Vector();
        bfsQueue.add(parentHydride);

        //find every component belonging to the core structure
        // by breadth first search
        while (!bfsQueue.isEmpty()) {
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

        Vector atoms = new Vector();
        for (int i = 0; i < visited.size(); i++) {
            // Each component becomes one carbon atom carrying its map number, so only the shape of
            // the tree and the map numbers affect the invariants.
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
            // Every neighbour component must have been reached by the breadth first search over
            // children. Otherwise componentHash has no atom for it, and isBoundTo fails on null.
            MolAtom i_a = (MolAtom) componentHash.get(i_me);
            Vector nextNeighbours = i_me.getNeighbourComponents();
            for (int j = 0; j < nextNeighbours.size(); j++) {
                CompositeMoleculeElement j_me = (CompositeMoleculeElement)
                        nextNeighbours.elementAt(j);
                MolAtom j_a = (MolAtom) componentHash.get(j_me);
                // Each neighbour pair is seen from both sides. The isBoundTo check keeps it to a
                // single bond in the tree graph.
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
        treeMol.getGrinv(gi);
        Vector uniqueGIs = new Vector();
        Vector multipleGIs = new Vector();
        // gi[i] is read as the invariant of visited.elementAt(i). This relies on atoms having been
        // added to treeMol in visited order. Example: gi {4, 7, 4} makes element 1 unique and
        // elements 0 and 2 multiple.
        for (int i = 0; i < gi.length; i++) {
            Vector sameGIs = new Vector();
            int objGI = gi[i];
            Object e = visited.elementAt(i);
            // Elements already grouped with an earlier equal invariant are skipped, so each
            // element lands in exactly one of the two lists.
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
            // A unique element qualifies when at least two of its neighbours share an invariant.
            // Example: neighbour invariants {3, 5, 3} qualify it.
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
            int count = 0;
            // count advances only when a candidate is kept. Removing an element shifts the next
            // one into the same index.
            while (stemsWithSymmetry.size() > 0 &&
                   count < stemsWithSymmetry.size()) {
                CompositeMoleculeElement sym_stem = (
                        CompositeMoleculeElement)
                        stemsWithSymmetry.elementAt(count);
                Vector neighbours = sym_stem.getNeighbourComponents();
                boolean containsUnique = true;
                // A candidate is kept only if every element of uniqueGIs is among its neighbours.
                // The check stops at the first one missing.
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
        // Entries are read by position i, not by the values in idx. The method returns true as
        // soon as one of the first idx.length entries is -1. "pendingAtoms" must hold an int[] at
        // least that long.
        int[] pendingIdx = (int[]) pMol.getPropertyObject("pendingAtoms");
        for (int i = 0; i < idx.length && !isPending;
             isPending = pendingIdx[i] == -1, i++) {
            ;
        }
        return isPending;
    }

    /**
     * Returns true only if no entry of "pendingAtoms" is -1, and true for an empty array.
     */
    boolean allIndexProcessed() {
        boolean allProcessed = true;
        int[] pendingIdx = (int[]) pMol.getPropertyObject("pendingAtoms");
        for (int i = 0; i < pendingIdx.length && allProcessed;
             allProcessed = pendingIdx[i] != -1, i++) {
            ;
        }
        return allProcessed;
    }

    /**
     * Returns 0 when every atom of pMol is in a tree component or the parent hydride and no node
     * repeats, 2 when some atom is in neither, and 3 when a node appears twice.
     */
    int treeSanityCheck() {
        int treeCheck = 0;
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

        if (atoms.isEmpty()) {
            Vector allNodes = parentHydride.getTreeElements();
            allNodes.add(parentHydride);
            boolean nodesAreUnique = true;
            for (int i = 0; i < allNodes.size() && nodesAreUnique; i++) {
                Object n1 = allNodes.elementAt(i);
                for (int j = i + 1; j < allNodes.size() && nodesAreUnique;
                     j++) {
                    Object n2 = allNodes.elementAt(j);
                    // Nodes are compared by identity, so equal but distinct objects count as
                    // unique.
                    nodesAreUnique = n1 != n2;
                }
            }
            if (!nodesAreUnique) {
                treeCheck = 3;
            }
        }
        else {
            treeCheck = 2;
        }

        return treeCheck;
    }

    void selectSeniorRing(Vector seniorFPs) {
        if (isHeteroAtomInMol()) {
            if (hRings.size() > 0) {

            }
        }
        else if (cRings.size() > 0) { //no heteroatom carbocycle only
            // Rings are collected first and removed afterwards, so cRings is not changed while it
            // is being iterated.
            Vector ringsToRemove = new Vector();
            for (int i = 0; i < seniorFPs.size(); i++) {
                FunctionalParent sp = (FunctionalParent) seniorFPs.elementAt(i);
                int[] spIdx = sp.getCompositeIndices();
                for (int j = 0; j < cRings.size(); j++) {
                    RingSystem cr = (RingSystem) cRings.elementAt(j);
                    int[] crIdx = cr.getCompositeIndices();
                    // A carbocycle is dropped when it contains all indices of a senior functional
                    // parent.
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
            boolean isFPSenior = sfp.isRetainedRingSenior(cRings);
            if (isFPSenior) { //retained alicyclic parent found
                setParentHydride(sfp);
                retainedParts.remove(sfp);
            }
        }
    }

    /**
     * Selection tie-breaks in order: a single nitrogen ring, the lowest seniority order, the most
     * SSSR rings, the most ring atoms, the most heteroatoms, and finally the first ring left. v
     * must not be empty, or the final firstElement throws.
     */
    CompositeMoleculeElement selectSeniorRingFromCollection(Vector v) {
        CompositeMoleculeElement selectedRing = null;
        Vector carbonRings = new Vector();
        //collect carbon-only rings
        for (int i = 0; i < v.size(); i++) {
            RingSystem r = (RingSystem) v.elementAt(i);
            if (!r.isHeteroRing()) {
                carbonRings.add(r);
            }
        }
        // v itself is changed here. Carbon-only rings are dropped only when at least one hetero
        // ring exists. If all rings are carbon-only, all are kept.
        if (carbonRings.size() != v.size()) { //remove C only rings
            for (int i = 0; i < carbonRings.size(); i++) {
                v.remove(carbonRings.elementAt(i));
            }
        }

        Vector seniorRings = new Vector();

        // With a single ring, seniorRings stays empty. This is harmless because every later step
        // needs selectedRing to be null.
        if (v.size() == 1) { //only one ring left
            selectedRing = (CompositeMoleculeElement) v.firstElement();
        }
        else {
            //rings containing nitrogen
            int[] nCount = new int[v.size()];
            int maxNCount = 0;
            for (int i = 0; i < v.size(); i++) {
                RingSystem r = (RingSystem) v.elementAt(i);
                if (r.nitrogenCount() > 0) {
                    seniorRings.add(r);
                }
            }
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

        if (selectedRing == null) { //select first ring
            selectedRing = (CompositeMoleculeElement) seniorRings.firstElement();
        }

        return selectedRing;
    }

    void selectSeniorFunctionalParentChain(Vector seniorFPs) {

    }

    boolean findPrincipalGroup() {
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
        if (fcParts.size() > 0) {
            // Only the first functional class part is compared.
            seniorFC = (FunctionalClass) fcParts.firstElement();
        }
        if (seniorFC != null && seniorHGSuffix != null) {
            String fcSeniority = seniorFC.getSeniorityStr();
            String ghSeniority = seniorHGSuffix.getSeniorityStr();
            // If the group is not more senior by naturalCompare, or the functional class covers
            // it, the functional class wins and no principal group is reported.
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
                String prPrefix = seniorHGSuffix.getPrefixName();
                String prSuffix = seniorHGSuffix.getSuffixName();
                // The principal groups are every functional group with the same prefix and suffix
                // names as the senior one, itself included. They are then taken out of
                // functionalGroups.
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
                if (functionalGroups.size() > 0) { //this group is PREFIX ONLY
                    principalGroupIsPrefixOnly = true;
                }
            }
        }
        else {
            // Groups exist but none can be a suffix, and there is no functional class, so the name
            // uses prefixes only.
            if (functionalGroups.size() > 0 && seniorFC == null) {
                principalGroupIsPrefixOnly = true;
            }
        }

        //remove hetero groups that fall partially or totally
        //on already determined principal group
        Vector groupsToRemove = new Vector();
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

}
