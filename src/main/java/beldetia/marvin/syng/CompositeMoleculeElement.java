/*
 * Builds IUPAC-style names from a tree of molecule fragments. Each element owns a set of atom
 * indices (compositeIndices) in one shared root molecule, pMol, and holds child elements that are
 * bonded to it. Naming walks the tree: locants are read from a parent's IUPAC_Numbering at the
 * atom where a child attaches, equal sibling groups are found by comparing their SMILES strings,
 * and the pieces (locants, multipliers, group names, elisions, hydro prefixes) are joined into
 * strings. The elements share state through pMol's "pendingAtoms" property, in which -1 marks an
 * atom not yet given to any element. Processed flags mark siblings already used during one naming
 * pass and are cleared afterwards. Children must be attached through addChild so that parent links
 * and the dictionary stay consistent, and the parent's numbering must exist before locants are
 * read.
 */
package beldetia.marvin.syng;

import beldetia.struc.CEdge;
import beldetia.struc.CNode;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclasses supply the prefix, suffix, group, dictionary and substituent names and the connection
 * setup. The base class supplies the tree, the index-set arithmetic, chain ordering and numbering,
 * and the assembly of name strings. Several checks test for the subclasses RingSystem,
 * AliphaticChain, HeteroGroup, FunctionalClass and AcylGroup and switch to type-specific rules for
 * them.
 */
public abstract class CompositeMoleculeElement extends MoleculeElement {

    /** property group is bound to chain only */
    static final int PG_BOUND_TO_CHAIN_ONLY = 0;
    /** property group is bound to one ring of ring system only */
    static final int PG_BOUND_TO_ONE_RING_ONLY = 1;
    /** property group is bound to many or all rings of ring system */
    static final int PG_BOUND_TO_MANY_RINGS = 2;
    /** property group is bound to more than one rings of ring system, through a chain */
    static final int PG_BOUND_TO_RINGS_AND_CHAINS = 3;
    /** property group is attached to a functional group */
    static final int PG_BOUND_TO_FGROUP = 4;

    /**
     * Three-state values for results that are computed on first use and then cached: UNDECIDED
     * means the value has not been computed yet. haveSymmetricQuery, hasGroupHeteroAtom and
     * isGroupCyclic all start UNDECIDED.
     */
    static final int TRUE = 1;
    static final int FALSE = 0;
    static final int UNDECIDED = -1;

    /**
     * Cache for isQuerySymmetric, which sets it to TRUE or FALSE on its first call.
     */
    int haveSymmetricQuery = UNDECIDED;
    /**
     * A clone of originalQuery with every atom map set to 0, built once by isQuerySymmetric. The
     * original map numbers are kept in its "mapHash" property.
     */
    Molecule unmappedQuery;

    /**
     * Maps atoms of pMol to Integer atom-map numbers. storeAtomMaps and setAtomLabel fill it, and
     * getStoredAtomMap reads it, returning 0 for an atom that is not in the table.
     */
    Hashtable atomMaps = new Hashtable();

    static final int PARENT_HYDRIDE_PREFIX = 0;
    static final int HW_SYSTEM = 1;
    static final int SUBSTITUENT_PREFIX = 2;

    /**
     * The vowels that isVowel accepts. "y" is not in the list, although checkElision tests for "y"
     * separately under its default rule and rule 2.
     */
    static final String []vowels = {"a", "e", "i", "o", "u"};

    /**
     * Cache for hasGroupHeteroAtom: UNDECIDED until the first call, then TRUE or FALSE.
     */
    int hasGroupHeteroAtom = UNDECIDED;

    /**
     * Changed only through addChild, removeChild and replaceChildVector, so each child's parent
     * link matches the vector it is in.
     */
    private Vector children = new Vector();
    String cachedName = null;
    /**
     * Indices into pMol of the atoms this element owns. Most methods read this array without a
     * null check, so it must be set before naming starts.
     */
    int [] compositeIndices;
    /**
     * Locant numbers read through getIUPAC_Number(idx). The base generateIUPACNumbering fills it
     * by position in compositeIndices. reArrangeCompositeByAlphabeticOrder and
     * assignTrivialNumbering fill it by atom index instead, leaving -1 or 0 in the slots of atoms
     * off the chain.
     */
    public int [] IUPAC_Numbering;
    Molecule compositeMol;

    /**
     * The root molecule shared by the whole tree. All index arrays in this class are atom indices
     * into it, and its "pendingAtoms" and "hasHeteroAtom" property objects are read here.
     */
    Molecule pMol;
    /**
     * Atom index that getBranchIdx returns. -1 means not set yet. It is filled either through
     * setBranchIdx or lazily from the parent's connection points.
     */
    int branchIdx = -1;
    /**
     * Index of the parent atom that this element is bonded to. -1 means it has not been found yet.
     * getLocantIdx fills it lazily, and setLocantIdx and getSimilars can set it directly.
     */
    int locantIdx = -1;
    boolean processedFlag = false;
    /**
     * Cached SMILES of this element together with all its descendants. getSimilarGroupsOnParent,
     * getSimilarGroups and collectSimilars treat two elements with equal strings as the same
     * substituent.
     */
    String groupString = null;
    /**
     * Cached SMILES of the owned atoms. When getQuerySMI builds it, the anchor atoms are included
     * as well.
     */
    public String componentSMI = null;
    public Molecule originalQuery = null;
    /**
     * Query string set through setQuerySMI. isPreselected tests it for the substring
     * "preselected", and hasLocant tests it for "link".
     */
    String querySMI = null;
    
    int [] queryIndices;

    /**
     * Connected group lists filled by setupConnectedGroups. Each list stays null until a first
     * connected group is found, so readers must check for null (getBondSuffix does this for
     * cFCGroups).
     */
    Vector cPGroups;
    Vector cFGroups;
    Vector cFCGroups;
    Vector cPreGroups;
    
    /**
     * Cache of every atom that belongs to some SSSR ring of pMol. It is built once, by either
     * findRingAtoms or isRingAtom, and is not rebuilt if pMol changes later.
     */
    Vector ringAtoms = null;
    /**
     * isGroupCyclic() only reads this field. While it stays UNDECIDED, every call recomputes the
     * result from the SSSR.
     */
    int isGroupCyclic = UNDECIDED;
    
    /**
     * Atoms of pMol matched by query atoms whose alias is "anch". getQuerySMI and
     * getConnectedGroupCount add these atoms to the element's own atoms.
     */
    Vector anchors = new Vector();
    FragmentName fragNameWrapper;

    boolean isGroupCyclic() {
        boolean isGCyclic = false;
        switch (isGroupCyclic) {
        case UNDECIDED : {
            // Scans the smallest set of smallest rings, stopping at the first ring that passes the
            // test. intArrayContains always receives the shorter of the two arrays first: the ring
            // when the group has more atoms, and the group otherwise.
            int [][] sssr = pMol.getSSSR();
            for (int i = 0; i < sssr.length && !isGCyclic; i++) {
                if (compositeIndices.length > sssr[i].length) {
                    isGCyclic = intArrayContains(sssr[i], compositeIndices);
                } else {
                    isGCyclic = intArrayContains(compositeIndices, sssr[i]);
                }
            }
            break;
        }
        case FALSE : {
            isGCyclic = false;
            break;
        }
        case TRUE : {
            isGCyclic = true;
            break;
        }
        }
        return(isGCyclic);
    }
    
    /**
     * Copies the values, so a caller may reuse or change its array afterwards without affecting
     * this element.
     */
    public void setQueryIndices(int [] result) {
        queryIndices = new int[result.length];
        for (int i = 0; i < result.length; i++) {
            queryIndices[i] = result[i];
        }
    }

    int [] getQueryIndices() {
        return(queryIndices);
    }

    void setProcessedFlag(boolean flag) {
        processedFlag = flag;
        if (fragNameWrapper != null) {
            fragNameWrapper.setProcessedFlag(flag);
        }
    }

    boolean getProcessedFlag() {
        return(processedFlag);
    }

    CompositeMoleculeElement() {

    }

    /**
     * Uses the first parent atom that parent.findConnectionPoints(this) reports as bonded to this
     * element. If there is no parent or no bond, the field stays -1 and the lookup runs again on
     * the next call.
     */
    int getLocantIdx() {
        if (locantIdx < 0) {
            if (parent != null) {
                int [] conn = parent.findConnectionPoints(this);
                if (conn != null && conn.length > 0) {
                    locantIdx = conn[0];
                }
            }
        }
        return(locantIdx);
    }

    Molecule getRootMolecule() {
        return(pMol);
    }
    
    int [] getPendingIndices() {
        return(getPendingIndices(-1));
    }
    
    /**
     * The "pendingAtoms" property must already be set on pMol, for example by
     * resetPendingIndicesOfTree; a value of -1 marks a pending atom. When atno > 0 only pending
     * atoms of that atomic number are returned, so getPendingIndices(8) gives the pending oxygens.
     * The no-argument form passes -1 and returns every pending atom.
     */
    int [] getPendingIndices(int atno) {
        int [] pFlags = (int [])pMol.getPropertyObject("pendingAtoms");
        Vector pendingAtoms = new Vector();
        if (atno > 0) {
            for (int i = 0; i < pFlags.length; i++) {
                if (pFlags[i] == -1) {
                    MolAtom a = pMol.getAtom(i);
                    if (a.getAtno() == atno) {
                        pendingAtoms.add(new Integer(i));
                    }
                }
            }
        } else {
            for (int i = 0; i < pFlags.length; i++) {
                if (pFlags[i] == -1) {
                    pendingAtoms.add(new Integer(i));
                }
            }
        }

        return(v2intArray(pendingAtoms));
    }

    int [] getPendingChainIndices() {
        return(getPendingChainIndices(-1));
    }

    /**
     * Works the same way as getPendingIndices, but also drops ring atoms. isRingAtom builds the
     * ringAtoms cache on its first use.
     */
    int [] getPendingChainIndices(int atno) {
        int [] pFlags = (int [])pMol.getPropertyObject("pendingAtoms");
        Vector pendingAtoms = new Vector();
        if (atno > 0) {
            for (int i = 0; i < pFlags.length; i++) {
                if (pFlags[i] == -1) {
                    MolAtom a = pMol.getAtom(i);
                    if (a.getAtno() == atno && !isRingAtom(a)) {
                        pendingAtoms.add(new Integer(i));
                    }
                }
            }
        } else {
            for (int i = 0; i < pFlags.length; i++) {
                if (pFlags[i] == -1) {
                    MolAtom a = pMol.getAtom(i);
                    if (!isRingAtom(a)) {
                        pendingAtoms.add(new Integer(i));
                    }
                }
            }
        }

        return(v2intArray(pendingAtoms));
    }

    /**
     * Passes the dictionary down through the whole subtree, because each child forwards it to its
     * own children.
     */
    public void setDictionary(IUPACDict d) {
        dict = d;
        for (int i = 0; i < children.size(); i++) {
            MoleculeElement child =(MoleculeElement)children.elementAt(i);
            child.setDictionary(dict);
        }
    }


    int childrenSize() {
        return(children.size());
    }

    MoleculeElement getChild(int idx) {
        return((MoleculeElement)children.elementAt(idx));
    }

    Vector getChildren() {
        return(children);
    }

    boolean hasChild() {
        if (children.size() > 0) {
            return(true);
        }
        return(false);
    }

    /**
     * Locks this element, then the child. A child is accepted only when it has no parent and is
     * not this element, or when its parent is already this element; in the second case it is
     * appended again, so it can appear twice. A child that belongs to another parent is silently
     * ignored. Each accepted child gets this element's dictionary, and a change notification goes
     * up the tree.
     */
    synchronized void addChild(MoleculeElement aChild) {
        synchronized (aChild) {
            if ((aChild.getParent() == null && aChild != this) || (aChild.getParent() == this)) {
                children.addElement(aChild);
                aChild.setParent(this);
                aChild.setDictionary(dict);
                changeNotification();
            }
        }
    }

    /**
     * The child's parent link is cleared only when it points to this element. Only the first
     * occurrence is removed from the vector.
     */
    synchronized void removeChild(MoleculeElement aChild) {
        synchronized (aChild) {
            if (this == aChild.getParent()) aChild.setParent(null);
            children.removeElement(aChild);
            changeNotification();
        }
    }

    /**
     * The old children keep their parent link to this element. Any new entry whose parent is some
     * other element is dropped by addChild's check, so the result can be shorter than nv.
     */
    void replaceChildVector(Vector nv) {
        children.clear();
        for (int i = 0; i < nv.size(); i++) {
            MoleculeElement me = (MoleculeElement)nv.elementAt(i);
            addChild(me);
        }
    }

    /**
     * Passes the notification up to the root. The base class does nothing else with it.
     */
    void changeNotification() {
        if (parent != null) {
            parent.changeNotification();
        }
    }

    /**
     * Joins the children's names in child order, with no separators. An element without children
     * gives "".
     */
    String getIUPACName() {

        String IUPACName = "";
        for (int i = 0; i < children.size(); i++) {
            MoleculeElement child =(MoleculeElement)children.elementAt(i);
            IUPACName = IUPACName + child.getIUPACName();
        }

        return(IUPACName);
    }



    /**
     * Builds a new molecule from the listed atoms. Duplicate indices are dropped while keeping
     * first-seen order, so {3,5,3} becomes {3,5}, with idxMap {3→0, 5→1}. Returns null for an
     * empty list.
     */
    Molecule idx2mol(int [] aIdx, Molecule m) {
        Vector origIndices = new Vector();
        Hashtable idxMap = new Hashtable();
        for (int i = 0; i < aIdx.length; i++) {
            Integer idx = new Integer(aIdx[i]);
            if (!origIndices.contains(idx)) {
                origIndices.addElement(idx);
            }
        }
        int [] molIndices = new int[origIndices.size()];
        for (int i = 0; i < molIndices.length; i++) {
            molIndices[i] = ((Integer)origIndices.elementAt(i)).intValue();
        }
        Molecule nm = new Molecule();
        int ac = m.getAtomCount();
        if (m == null) return m;
        if (molIndices.length < 1) return(null);
        for (int i = 0; i < molIndices.length && i < ac;i++) {
            MolAtom a = m.getAtom(molIndices[i]);
            nm.add(a);
            idxMap.put(new Integer(molIndices[i]), new Integer(nm.indexOf(a)));
        }
        int newAc = nm.getAtomCount();
        int [][] old_ctab = m.getCtab();
        int [][] old_btab = m.getBtab();
        // For each kept atom, every neighbour that was also kept becomes a bond in the new
        // molecule. The bond type is found by scanning the neighbour's bonds in m for the one that
        // leads back to this atom, and defaults to SINGLE. The nm.contains test guards against
        // adding the same bond from both of its ends.
        for (int i = 0; i < newAc; i++) {
            int [] conns = old_ctab[molIndices[i]];
            int [] bonds = old_btab[molIndices[i]];
            MolAtom a1 = nm.getAtom(i);
            int oldIdx = molIndices[i];
            for (int j = 0; j < conns.length; j++) {
                Integer origConnIdx = new Integer(conns[j]);
                if (origIndices.contains(origConnIdx)) {
                    int ni = ((Integer)idxMap.get(origConnIdx)).intValue();
                    MolAtom a2 = nm.getAtom(ni);
                    int oldBondOrder = MolBond.SINGLE;
                    MolAtom old_a2 = m.getAtom(conns[j]);
                    for (int b = 0; b < old_a2.getBondCount(); b++) {
                        MolBond oldBond = old_a2.getBond(b);
                        if (oldBond.getOtherAtom(old_a2) == m.getAtom(oldIdx)) {
                            oldBondOrder = oldBond.getType();
                        }
                    }
                    MolBond b = new MolBond(a1, a2);
                    if (!nm.contains(b)) {
                        b.setType(oldBondOrder);
                        nm.add(b);
                    }
                }
            }
        }
        return(nm);
    }

    /**
     * Converts the Integer vector to an array and passes it to molSubset, not to the array form of
     * idx2mol. A null element is reported on standard output, and then the cast and unboxing
     * throw.
     */
    Molecule idx2mol(Vector aIdx, Molecule m) {
        int [] indices = new int[aIdx.size()];
        for (int i = 0; i < aIdx.size(); i++) {
            if (aIdx.elementAt(i) == null) {
                System.out.println("null selection vector in idx2mol");
            }
            indices[i] = ((Integer)aIdx.elementAt(i)).intValue();
        }
        return(molSubset(indices, m));
    }

    Molecule getCompositeMolecule() {
        return(compositeMol);
    }

    void setCompositeMolecule(Molecule m) {
        compositeMol = m;
    }

    public void setCompositeIndices(int [] indices) {
        compositeIndices =  indices;
    }

    int [] getCompositeIndices() {
        return(compositeIndices);
    }

    void setBranchIdx(int idx) {
        branchIdx = idx;
    }

    /**
     * Unless setBranchIdx has been called, this fills the field from the same
     * parent.findConnectionPoints(this) lookup that getLocantIdx uses, taking its first entry. It
     * reads element 0 without checking the length, so a parent must exist and must be bonded to
     * this element.
     */
    int getBranchIdx() {
        if (branchIdx < 0) {
            if (parent != null) {
                int [] branches = parent.findConnectionPoints(this);
                branchIdx = branches[0];
            }
        }
        return(branchIdx);
    }

    void printPendingIndices() {

    }

    /**
     * Returns "-1" when there is no parent, and "" when the parent is a methyl. Otherwise it
     * returns the parent's IUPAC number at locantIdx, or the parent's locant label when that
     * number is negative. For example, with parent.IUPAC_Numbering[locantIdx] = 3 the result is
     * "3".
     */
    String getLocant() {
        String locantStr = "-1";
        int theLocant = -1;
        boolean isParentMethyl = parent != null && parent.isMethyl();
        if (parent != null && !isParentMethyl) {
            // The locant index is computed here when it is not known yet. When the parent is a
            // side chain (not the longest chain), its numbering is generated before this
            // element's own.
            if (locantIdx < 0) {
                getLocantIdx();
                if (parent.getIUPAC_Number(locantIdx) < 0 && parent instanceof AliphaticChain) {
                    if (!((AliphaticChain)parent).isLongestChain) {
                        ((AliphaticChain)parent).generateSideChainIUPACNumbering();
                    }
                }
                // Generates this element's own numbering once, on the call that first resolves
                // locantIdx. Later calls skip this block.
                generateIUPACNumbering();
            }
            theLocant = parent.getIUPAC_Number(locantIdx);
            CompositeMoleculeElement root = getRootComposite();
            if (theLocant < 0 && root == parent) {
                theLocant = parent.getIUPAC_Number(locantIdx);
            }
            if (theLocant < 0) {
                // The base getLocantLabel returns the number itself as a string, so an unnumbered
                // parent still yields "-1" unless a subclass supplies a label.
                locantStr = parent.getLocantLabel(locantIdx);
            } else {
                locantStr = Integer.toString(theLocant);
            }
        } else if (isParentMethyl) {
            locantStr = "";
        }
        return(locantStr);
    }

    /**
     * A methyl here is a single carbon whose bonds plus implicit and explicit hydrogens add up to
     * 4. A CH3 attached by one single bond gives 1 + 3 = 4, so it is true. A =CH2 gives 1 bond + 2
     * H = 3, so it is false, because bonds are counted, not bond orders.
     */
    boolean isMethyl() {
        boolean isMethyl = compositeIndices.length == 1;
        if (isMethyl) {
            MolAtom a = pMol.getAtom(compositeIndices[0]);
            isMethyl = a.getAtno() == 6;
            if (isMethyl) {
                int bondCount = a.getBondCount() + a.getImplicitHcount() + a.getExplicitHcount();
                isMethyl = (bondCount == 4);
            }
        }
        return(isMethyl);
    }

    /**
     * The base form has no labels: it returns the number as a string, or "-1" when unnumbered.
     * getLocant falls back to this method only when the number is negative.
     */
    String getLocantLabel(int lIdx) {
        int theLocant = getIUPAC_Number(lIdx);
        return(Integer.toString(theLocant));
    }


    /**
     * Splits an atom set into connected pieces. A null idx means every atom of m, and negative
     * entries are skipped. Each round starts a breadth-first search at the first atom left in the
     * work list, removes every atom the search returns, and stores that path as one set. The
     * result has one row per piece, in the order the pieces were found.
     */
    int [][] separateDisjunctSets(Molecule m, int [] idx) {
        Vector molV = new Vector();
        if (idx == null) {
            for (int i = 0; i < m.getAtomCount(); i++) {
                molV.addElement(new Integer(i));
            }
        } else {
            for (int i = 0; i < idx.length; i++) {
                if (idx[i] >= 0) molV.addElement(new Integer(idx[i]));
            }
        }
        Vector pathV = new Vector();
        BreadthFirstSearch bfs = new BreadthFirstSearch(m.getCtab());
        while (molV.size() > 0) {
            int newRootNodeIdx = ((Integer)molV.firstElement()).intValue();
            bfs.setRootNode(newRootNodeIdx);
            int [] path = null;
            if (idx == null) {
                path = bfs.doBreadthFirstSearch();
            }
            else {
                path = bfs.doBreadthFirstSearch(idx);
            }
            for (int i = 0; i < path.length; i++) {
                molV.removeElement(new Integer(path[i]));
            }
            pathV.addElement(path);
        }
        int [][] cSet = new int[pathV.size()][];
        for (int i = 0; i < pathV.size(); i++) {
            cSet[i] = (int [])pathV.elementAt(i);
        }
        return(cSet);
    }


    /**
     * Debug output to standard output: each child's node name, followed by its subtree in
     * parentheses. Every child must be a CompositeMoleculeElement, or the cast fails.
     */
    void printTree()
    {
        for (int i = 0; i < childrenSize(); i++) {
            CompositeMoleculeElement childNode = (CompositeMoleculeElement)this.getChild(i);
            System.out.print(childNode.getNodeName() + "(");
            childNode.printTree();
            System.out.print(")");
        }
    }

    String getNodeName() {
        return(getNodeName(false));
    }

    /**
     * The base class has no name and returns "". getLeafName appends this value after the
     * children's part.
     */
    String getNodeName(boolean isFunctionalised) {
        return("");
    }

    abstract String getPrefixName();

    abstract String getSuffixName();

    /**
     * Falls back to the node name when a subclass has no alternative parent-hydride name.
     */
    String getAlternatePHName(boolean isFunctionalised) {
        return(getNodeName(isFunctionalised));
    }

    String getAlternatePHName() {
        return(getAlternatePHName(false));
    }

    /**
     * Sets the flag to 1 at each given index, so the pending getters skip those atoms from then
     * on. Nothing happens when the property is missing or idx is null.
     */
    void removeFromPendingIndices(int [] idx) {
        int [] pendingIdx =(int [])pMol.getPropertyObject("pendingAtoms");
        if (pendingIdx != null && idx != null) {
            for (int i = 0; i < idx.length; i++) {
                pendingIdx[idx[i]] = 1;
            }
            pMol.setPropertyObject("pendingAtoms", pendingIdx);
        }
    }

    /**
     * Every element of v must be a CompositeMoleculeElement. Each element's own atoms leave the
     * pending set; its children's atoms do not.
     */
    void removeFromPendingIndices(Vector v) {
        for (int i = 0; i < v.size(); i++) {
            CompositeMoleculeElement me = (CompositeMoleculeElement)v.elementAt(i);
            removeFromPendingIndices(me.compositeIndices);
        }
    }

    /**
     * The base numbering is positional, 0 to n-1. A 3-atom element gets {0,1,2}. Because
     * getIUPAC_Number indexes this array directly, any index of 3 or more then returns -1.
     */
    void generateIUPACNumbering() {
        int [] newNumbers = new int[compositeIndices.length];
        for (int i = 0; i < compositeIndices.length; i++) {
            newNumbers[i] = i;
        }
        setIUPACNumberingArray(newNumbers);
    }

    /**
     * The base class ignores indices and falls back to positional numbering.
     */
    void generateIUPACNumbering(int [] indices) {
        generateIUPACNumbering();
    }


    void setIUPACNumberingArray(int [] n) {
        IUPAC_Numbering = n;
    }

    int [] getIUPAC_NumberingArray() {
        return(IUPAC_Numbering);
    }

    /**
     * Returns -1 when no numbering exists or idx is out of range; with a 4-entry array, idx 7
     * gives -1. A 0 can also come back from arrays filled by atom index, where isNumberingAssigned
     * treats 0 as "not numbered".
     */
    int getIUPAC_Number(int idx)
    {
        if (IUPAC_Numbering != null && IUPAC_Numbering.length > idx && idx >= 0) {
            return(IUPAC_Numbering[idx]);
        }
        return(-1);
    }

    /**
     * Returns "-1" when the atom has no number. getSimilars compares against exactly that string
     * to decide whether it must generate a numbering first.
     */
    String getAtomLocant(int atomIdx) {
        return(new Integer(getIUPAC_Number(atomIdx)).toString());
    }

    /**
     * Whether this is a parent ring of one element and one bond type, all of it ring atoms, with a
     * single prefix: every position is the same, so the prefix takes no locant (chlorobenzene,
     * methylcyclopentane; not 3-methylcyclopent-1-ene).
     */
    boolean isLocantlessRingPrefix() {
        int[] ring = getRingAtomIndices();
        // All the checks below must pass. The owned atoms must be exactly the ring atoms (equal
        // counts). A HeteroGroup child blocks the result unless its suffix equals "%".
        if (!isParentHydride() || childrenSize() != 1 || ring == null || ring.length != compositeIndices.length
                || getChild(0) instanceof HeteroGroup && !"%".equals(((HeteroGroup) getChild(0)).suffix)) {
            return false;
        }
        int bondType = -1;
        // Every ring atom must have the same element as the first ring atom. Every bond between
        // two ring atoms must have the type of the first such bond seen, so a ring with one double
        // bond and otherwise single bonds fails.
        for (int i = 0; i < ring.length; i++) {
            MolAtom a = pMol.getAtom(ring[i]);
            if (a.getAtno() != pMol.getAtom(ring[0]).getAtno()) {
                return false;
            }
            for (int j = 0; j < a.getBondCount(); j++) {
                if (intArrayContains(ring, pMol.indexOf(a.getLigand(j))) >= 0) {
                    int t = a.getBond(j).getType();
                    if (bondType >= 0 && t != bondType) {
                        return false;
                    }
                    bondType = t;
                }
            }
        }
        return true;
    }

    /**
     * The root atom's index in the subset is appended to the SMILES, so "CCC" with root 0 becomes
     * "CCC0". The locant is kept as its label ("" on a methyl parent, "4a" on a fused ring).
     */
    void storeSideChainString(CompositeMoleculeElement cMol, int [] branchIndices) {
        // Appends one entry to each of the inherited sideChainString and sideChainLocans vectors.
        // Entry i of one therefore belongs with entry i of the other.
        int rootAtomIdx = cMol.getBranchIdx();
        MolAtom rootAtom = pMol.getAtom(rootAtomIdx);
        Molecule m = molSubset(branchIndices, pMol);
        int rootIdx = m.indexOf(rootAtom);
        String chainString = m.toFormat("smiles:0z") + rootIdx;
        sideChainString.addElement(chainString);
        sideChainLocans.addElement(cMol.getLocant());
    }

    /**
     * Follows only the first child at each level until it reaches an element with no children, and
     * returns that element.
     */
    CompositeMoleculeElement getEndOfTree() {
        CompositeMoleculeElement lastNode = this;
        if (children.size() > 0) {
            CompositeMoleculeElement childNode = (CompositeMoleculeElement)this.getChild(0);
            lastNode = childNode.getEndOfTree();
        }
        return(lastNode);
    }

    abstract String getGroupName(boolean isFunctionalised);

    /**
     * Returns "" for 0, for 1, and for anything above 30. Callers pass the count of equal groups,
     * so a single group gets no multiplier, and 3 gives "tri".
     */
    String getMultiplier(int num) {
        String theMultiplier = "";
        switch (num) {
        case 2 : {
            theMultiplier = "di";
            break;
        }
        case 3 : {
            theMultiplier = "tri";
            break;
        }
        case 4 : {
            theMultiplier = "tetra";
            break;
        }
        case 5 : {
            theMultiplier = "penta";
            break;
        }
        case 6 : {
            theMultiplier = "hexa";
            break;
        }
        case 7 : {
            theMultiplier = "hepta";
            break;
        }
        case 8 : {
            theMultiplier = "octa";
            break;
        }
        case 9 : {
            theMultiplier = "nona";
            break;
        }
        case 10 : {
            theMultiplier = "deca";
            break;
        }
        case 11 : {
            theMultiplier = "undeca";
            break;
        }
        case 12 : {
            theMultiplier = "dodeca";
            break;
        }
        case 13 : {
            theMultiplier = "trideca";
            break;
        }
        case 14 : {
            theMultiplier = "tetradeca";
            break;
        }
        case 15 : {
            theMultiplier = "pentadeca";
            break;
        }
        case 16 : {
            theMultiplier = "hexadeca";
            break;
        }
        case 17 : {
            theMultiplier = "heptadeca";
            break;
        }
        case 18 : {
            theMultiplier = "octadeca";
            break;
        }
        case 19 : {
            theMultiplier = "nonadeca";
            break;
        }
        case 20 : {
            theMultiplier = "icosa";
            break;
        }
        case 21 : {
            theMultiplier = "henicosa";
            break;
        }
        case 22 : {
            theMultiplier = "docosa";
            break;
        }
        case 23 : {
            theMultiplier = "tricosa";
            break;
        }
        case 24 : {
            theMultiplier = "tetracosa";
            break;
        }
        case 25 : {
            theMultiplier = "pentacosa";
            break;
        }
        case 26 : {
            theMultiplier = "hexacosa";
            break;
        }
        case 27 : {
            theMultiplier = "heptacosa";
            break;
        }
        case 28 : {
            theMultiplier = "octacosa";
            break;
        }
        case 29 : {
            theMultiplier = "nonacosa";
            break;
        }
        case 30 : {
            theMultiplier = "triaconta";
            break;
        }
        }
        return(theMultiplier);
    }

    /**
     * Looks both atoms up in pMol and returns the first bond of atom1 that leads to atom2, or null
     * when the two are not bonded.
     */
    MolBond getBondBetweenAtoms(int a1, int a2) {
        MolAtom atom1 = pMol.getAtom(a1);
        MolAtom atom2 = pMol.getAtom(a2);
        return(getBondBetweenAtoms(atom1, atom2));
    }

    MolBond getBondBetweenAtoms(MolAtom a1, MolAtom a2) {
        MolBond bond = null;

        int bondCount = a1.getBondCount();
        for (int i = 0; i < bondCount && bond == null; i++) {
            MolBond b = a1.getBond(i);
            MolAtom other = b.getOtherAtom(a1);
            if (other == a2) {
                bond = b;
            }
        }
        return(bond);
    }

    /**
     * Covers only 2 to 5, as bis, tris, tetrakis and pentakis. Any other count gives "".
     */
    String getBranchedMultiplier(int num) {
        String theBranchedMultiplier = "";
        switch (num) {
        case 2 : {
            theBranchedMultiplier = "bis";
            break;
        }
        case 3 : {
            theBranchedMultiplier = "tris";
            break;
        }
        case 4 : {
            theBranchedMultiplier = "tetrakis";
            break;
        }
        case 5 : {
            theBranchedMultiplier = "pentakis";
            break;
        }
        }
        return(theBranchedMultiplier);
    }



    /**
     * The string is built from this element and its whole subtree, through getGroupIndices. It is
     * recomputed while empty, and a failed export stores "", which makes the next call try again.
     * Equal strings are what mark siblings as the same group.
     */
    String getGroupString() {
        if ((groupString == null || groupString.length() == 0) && compositeIndices != null) {
            int [] atomIndices = getGroupIndices();
            MolAtom branchRoot = null;
            if (branchIdx > 0) {
                branchRoot = pMol.getAtom(branchIdx);
            }
            Molecule group = molSubset(atomIndices, pMol);
            try {
                groupString = group.toFormat("smiles:z0");
            } catch (Exception e) {
                groupString = "";
            }
        }
        return(groupString);
    }

    /**
     * Concatenates this element's own indices, then each child's subtree in child order, without
     * removing duplicates. Own {1,2}, a child {3} and a grandchild {4} give {1,2,3,4}.
     */
    int [] getGroupIndices() {
        int [] idxArray = null;
        if (childrenSize() > 0) {
            Vector indices = new Vector();
            indices.add(compositeIndices);
            int size = compositeIndices.length;
            for (int i = 0; i < childrenSize(); i++) {
                CompositeMoleculeElement c = (CompositeMoleculeElement)getChild(i);
                int [] ci = c.getGroupIndices();
                indices.add(ci);
                size += ci.length;
            }
            int [] newArray = new int[size];
            int arrayCount = 0;
            for (int i = 0; i < indices.size(); i++) {
                int [] array = (int [])indices.elementAt(i);
                for (int j = 0; j < array.length; j++) {
                    newArray[arrayCount + j] = array[j];
                }
                arrayCount += array.length;
            }
            idxArray =  newArray;
        } else {
            idxArray = compositeIndices;
        }
        return(idxArray);
    }

    /**
     * Returns the type of the bond between the getBranchIdx atom and the getLocantIdx atom, or 1
     * when no bond joins them.
     */
    int getConnectionValence() {
        int valence = 1;
        MolAtom atomOnChain = pMol.getAtom(getBranchIdx());
        MolAtom atomOnParent = pMol.getAtom(getLocantIdx());
        int bondCount = atomOnChain.getBondCount();
        boolean bondFound = false;
        for (int i = 0; i < bondCount && !bondFound; i++) {
            MolBond b = atomOnChain.getBond(i);
            if (b.getOtherAtom(atomOnChain) == atomOnParent) {
                bondFound = true;
                valence = b.getType();
            }
        }
        return(valence);
    }

    int [] getDoubleBondIndices(int [] idx) {
        return(getMultipleBondIndices(idx, MolBond.DOUBLE));
    }

    int [] getTripleBondIndices(int [] idx) {
        return(getMultipleBondIndices(idx, MolBond.TRIPLE));
    }

    /**
     * The base rule is that every group takes a locant.
     */
    boolean groupNeedsLocant() {
        return(true);
    }


    /**
     * For a null or empty idx, returns the one-element sentinel {-1}. Otherwise it collects atoms
     * of idx that have a bond of bondType to another atom of idx.
     */
    int [] getMultipleBondIndices(int [] idx, int bondType) {
        Vector multiples = new Vector();
        int [] alreadyProcessed = null;
        int [] atomIdx = null;
        if (idx != null && idx.length > 0) {
            alreadyProcessed = new int[idx.length];
            for (int i = 0; i < alreadyProcessed.length; i++) {
                alreadyProcessed[i] = -1;
            }
            for (int i = 0; i < idx.length; i++) {
                MolAtom a = pMol.getAtom(idx[i]);
                for (int j = 0; j < a.getBondCount(); j++) {
                    MolBond b = a.getBond(j);
                    MolAtom other = b.getOtherAtom(a);
                    int otherIdx = pMol.indexOf(other);
                    if (b.getType() == bondType) {
                        if (intArrayContains(idx, otherIdx) > 0) {
                            // alreadyProcessed records the atoms already listed, so each bond is
                            // reported once, from its first listed end. With idx {4,5,6} and a
                            // double bond 5=6, atom 5 is listed; atom 6 is then skipped because
                            // its partner 5 is already recorded. The result is {5}.
                            if (intArrayContains(alreadyProcessed, otherIdx) < 0) {
                                multiples.addElement(new Integer(idx[i]));
                                alreadyProcessed[i] = idx[i];
                            }
                        }
                    }
                }
            }
            atomIdx = new int[multiples.size()];
            for (int i = 0; i < atomIdx.length; i++) {
                atomIdx[i] = ((Integer)multiples.elementAt(i)).intValue();
            }
        } else {
            atomIdx = new int[1];
            atomIdx[0] = -1;
        }
        return(atomIdx);
    }

    /**
     * The base class counts nothing: it returns a zero for every chain atom.
     */
    int [] getSideChainAtomCount(int [] chain) {
        return(new int[chain.length]);
    }

    /**
     * Keeps every chain that ties for the greatest length, in input order. Lengths {5,7,7} keep
     * both 7-atom chains. An empty input gives an empty result.
     */
    int [][] getChainsWithHighestNumberOfAtoms(int [][] chains) {
        int maxLength = 0;
        for (int i = 0; i < chains.length; i++) {
            if (chains[i].length > maxLength) {
                maxLength = chains[i].length;
            }
        }
        Vector longChainsV = new Vector();
        for (int i = 0; i < chains.length; i++) {
            if (chains[i].length == maxLength) {
                longChainsV.addElement(chains[i]);
            }
        }
        int [][] longChains = new int[longChainsV.size()][];
        for (int i = 0; i < longChains.length; i++) {
            longChains[i] = (int [])longChainsV.elementAt(i);
        }
        return(longChains);
    }

    /**
     * An atom is a branch point when it has more than two neighbours in the whole connection table
     * of pMol, not just within the chain. Every chain that ties for the highest count is kept, in
     * input order.
     */
    int [][] getMostBranchedChains(int [][] chains) {
        int [] branchCounts = new int[chains.length];
        int [][] ctab = pMol.getCtab();
        for (int i = 0; i < chains.length; i++) {
            int bCount = 0;
            for (int j = 0; j < chains[i].length; j++) {
                if (ctab[chains[i][j]].length > 2) {
                    bCount++;
                }
            }
            branchCounts[i] = bCount;
        }
        int maxBranchCount = 0;
        for (int i = 0; i < branchCounts.length; i++) {
            if (branchCounts[i] > maxBranchCount) {
                maxBranchCount = branchCounts[i];
            }
        }
        int mostBranchedCount = 0;
        for (int i = 0; i < chains.length; i++) {
            if (branchCounts[i] == maxBranchCount) {
                mostBranchedCount++;
            }
        }
        int [][] mostBranchedChains = new int[mostBranchedCount][];
        int chainCount = 0;
        for (int i = 0; i < chains.length; i++) {
            if (branchCounts[i] == maxBranchCount) {
                mostBranchedChains[chainCount++] = chains[i];
            }
        }
        return(mostBranchedChains);
    }

    /**
     * Uses the same criterion as getMostBranchedChains (more than two neighbours in pMol) and
     * returns the branch points in chain order.
     */
    int [] getBranchPointIndices(int [] chain) {
        int [][] ctab = pMol.getCtab();
        int [] bps = new int[chain.length];
        int count = 0;
        for (int i = 0; i < chain.length; i++) {
            if (ctab[chain[i]].length > 2) {
                bps[count++] = chain[i];
            }
        }
        int [] branchPoints = new int[count];
        for (int i = 0; i < count; i++) {
            branchPoints[i] = bps[i];
        }
        return(branchPoints);
    }



    /**
     * Builds the name from the leaves up. Each child not yet processed brings along all its equal
     * siblings, and their sorted locants, the multiplier and the child's own leaf name are joined
     * into one entry. For example, two equal children at 2 and 3 whose leaf name is "X" give
     * "2,3diX"; no hyphen is added here. The entries are then sorted and joined, and this
     * element's node name comes last.
     */
    String getLeafName() {
        String leafName = "";
        if (childrenSize() > 0) {
            Vector nameVect = new Vector();
            for (int i = 0; i < childrenSize(); i++) {
                CompositeMoleculeElement m = (CompositeMoleculeElement)getChild(i);
                if (!m.getProcessedFlag()) {
                    Vector similarGroups = m.getSimilarGroupsOnParent();
                    Vector locantV = new Vector();
                    for (int s = 0; s < similarGroups.size(); s++) {
                        CompositeMoleculeElement sg = (CompositeMoleculeElement)similarGroups.elementAt(s);
                        locantV.add(sg.getLocant());
                        // getSimilarGroupsOnParent clears the flags of all siblings before it
                        // returns. The flags are set again here so that the later equal siblings
                        // are not named a second time in this loop.
                        sg.setProcessedFlag(true);
                    }
                    locantV = naturalSort(locantV);
                    String childName = "";
                    for (int j = 0; j < locantV.size(); j++) {
                        childName = childName + ((String)locantV.elementAt(j));
                        if (j < locantV.size() - 1) {
                            childName = childName + ",";
                        }
                    }
                    nameVect.add(childName + getMultiplier(similarGroups.size()) + m.getLeafName());
                }
            }
            // Clears the children's flags so the next call starts with every child unprocessed.
            for (int i = 0; i < childrenSize(); i++) {
                CompositeMoleculeElement m = (CompositeMoleculeElement)getChild(i);
                m.setProcessedFlag(false);
            }
            //sort nameVect by name
            nameVect = bubbleSortStringVector(nameVect);
            for (int i = 0; i < nameVect.size(); i++) {
                leafName = leafName + (String)nameVect.elementAt(i);
            }
            leafName = leafName + getNodeName();
        } else {
            leafName = getNodeName();
        }
        resetProcessedFlag();

        return(leafName);
    }

    /**
     * Needs a parent. Collects every child of the parent whose group string equals this element's,
     * including this element itself. Any of them without a locant gets its numbering generated.
     * The list is then bubble-sorted by naturalCompare of the locants, and all the parent's
     * children have their processed flags cleared.
     */
    Vector getSimilarGroupsOnParent() {
        Vector similarGroups = new Vector();
        String myString = getGroupString();
        for (int i = 0; i < parent.childrenSize(); i++) {
            CompositeMoleculeElement child = (CompositeMoleculeElement)parent.getChild(i);
            String childString  = child.getGroupString();
            if (childString.compareTo(myString) == 0) {
                similarGroups.addElement(child);
                child.setProcessedFlag(true);
            }
        }
        Enumeration e = similarGroups.elements();
        while (e.hasMoreElements()) {
            CompositeMoleculeElement g =  (CompositeMoleculeElement)e.nextElement();
            String locantStr = g.getLocant();
            if (locantStr == null || locantStr.compareTo("-1") ==  0) {
                g.generateIUPACNumbering();
            }
        }
        for (int i = similarGroups.size() - 1; i >= 0; i--) {
            for (int j = 1; j <= i; j++) {
                String locantTop = (((CompositeMoleculeElement)similarGroups.elementAt(j)).getLocant());
                String locantBottom = (((CompositeMoleculeElement)similarGroups.elementAt(j - 1)).getLocant());
                if (naturalCompare(locantBottom, locantTop) > 0) {
                    CompositeMoleculeElement tmpTopElement =(CompositeMoleculeElement)similarGroups.elementAt(j);
                    CompositeMoleculeElement tmpBottomElement =(CompositeMoleculeElement)similarGroups.elementAt(j - 1);
                    similarGroups.setElementAt(tmpTopElement, j - 1);
                    similarGroups.setElementAt(tmpBottomElement, j);
                }
            }
        }
        for (int i = 0; i < parent.childrenSize(); i++) {
            CompositeMoleculeElement child = (CompositeMoleculeElement)parent.getChild(i);
            child.setProcessedFlag(false);
        }

        return(similarGroups);
    }


    /**
     * Looks among this element's own children for groups equal to c, skipping children whose
     * string is null. The locants are sorted with String.compareTo, so "10" sorts before "2". The
     * flags set during the search are all cleared again before returning.
     */
    Vector getSimilarGroups(CompositeMoleculeElement c) {
        Vector similarGroups = new Vector();
        String myString = c.getGroupString();
        Enumeration e = children.elements();
        while (e.hasMoreElements()) {
            CompositeMoleculeElement child =  (CompositeMoleculeElement)e.nextElement();
            String childString  = child.getGroupString();
            if (childString != null && childString.compareTo(myString) == 0) {
                similarGroups.addElement(child);
                child.setProcessedFlag(true);
            }
        }
        for (int i = similarGroups.size() - 1; i >= 0; i--) {
            for (int j = 1; j <= i; j++) {
                String locantTop = (((CompositeMoleculeElement)similarGroups.elementAt(j)).getLocant());
                String locantBottom = (((CompositeMoleculeElement)similarGroups.elementAt(j - 1)).getLocant());
                if (locantBottom.compareTo(locantTop) > 0) {
                    CompositeMoleculeElement tmpTopElement =(CompositeMoleculeElement)similarGroups.elementAt(j);
                    CompositeMoleculeElement tmpBottomElement =(CompositeMoleculeElement)similarGroups.elementAt(j - 1);
                    similarGroups.setElementAt(tmpTopElement, j - 1);
                    similarGroups.setElementAt(tmpBottomElement, j);
                }
            }
        }
        Enumeration e1 = children.elements();
	while (e1.hasMoreElements()) {
	    CompositeMoleculeElement child =  (CompositeMoleculeElement)e1.nextElement();
	    child.setProcessedFlag(false);
        }

        return(similarGroups);
    }

    /**
     * A bubble sort by leaf name using naturalCompare. It swaps only when strictly greater, so
     * equal names keep their order. Each comparison recomputes both leaf names.
     */
    void reArrangeChildrenByAlphabeticOrder() {
        for (int i = childrenSize() -1; i >= 0; i--) {
            for (int j = 1; j <= i; j++) {
                CompositeMoleculeElement top =(CompositeMoleculeElement)children.elementAt(j);
                CompositeMoleculeElement bottom =(CompositeMoleculeElement)children.elementAt(j - 1);
                String topStr = top.getLeafName();
                String bottomStr = bottom.getLeafName();
                if (naturalCompare(bottomStr, topStr) > 0) {
                    children.setElementAt(bottom, j);
                    children.setElementAt(top, j - 1);
                }
            }
        }

    }

    /**
     * The positions (one base-32 digit each, from 1) along the path of the atoms that the children
     * are connected to, the children in the alphabetical order of their leaf names and equal names
     * by position. Appended last to a numbering string, it decides between numberings that give
     * the same locants: the lowest locant goes to the prefix cited first. Empty for one child.
     */
    String generateAlphabeticalString(int [] path) {
        Vector names = new Vector();
        Vector positions = new Vector();
        // The loop condition makes the result "" whenever there are fewer than two children.
        for (int c = 0; childrenSize() > 1 && c < childrenSize(); c++) {
            CompositeMoleculeElement g = (CompositeMoleculeElement)getChild(c);
            int p = 0;
            // p is the 1-based position of the first path atom that the child is bonded to. A
            // child that touches no path atom keeps p = 0 and is left out of the string.
            for (int i = 0; g.compositeIndices != null && i < path.length && p == 0; i++) {
                if (g.isGroupConnectedTo(pMol.getAtom(path[i]))) {
                    p = i + 1;
                }
            }
            if (p > 0) {
                String name = g.getLeafName();
                int k = names.size();
                // An insertion sort: it steps back past entries with a greater name, or with an
                // equal name and a greater position, so names come out in order and equal names by
                // position.
                while (k > 0 && (naturalCompare((String)names.elementAt(k - 1), name) > 0
                    || ((String)names.elementAt(k - 1)).equals(name) && ((Integer)positions.elementAt(k - 1)).intValue() > p)) {
                    k--;
                }
                names.insertElementAt(name, k);
                positions.insertElementAt(new Integer(p), k);
            }
        }
        String str = "";
        for (int i = 0; i < positions.size(); i++) {
            // Character.forDigit with radix 32 writes 1 to 9 as digits and 10 to 31 as 'a' to 'v'.
            // Positions 3 and 12 give "3c". A position of 32 or more falls outside the radix and
            // yields the null character.
            str = str + Character.forDigit(((Integer)positions.elementAt(i)).intValue(), 32);
        }
        return str;
    }


    /**
     * Recurses into the children first. A child whose locant is "0" is told to compute its own
     * locants. Then this element's children are sorted by leaf name. When doLocants is set, the
     * chain is numbered from whichever end gives the deciding child the lower locant.
     */
    void reArrangeCompositeByAlphabeticOrder(boolean doLocants) {
        for (int i = 0; i < childrenSize(); i++) {
            CompositeMoleculeElement m = (CompositeMoleculeElement)getChild(i);
            String locantStr = m.getLocant();
            if (locantStr.compareTo("0") == 0) {
                //subchains have not been analized yet
                m.reArrangeCompositeByAlphabeticOrder(true);
            } else {
                m.reArrangeCompositeByAlphabeticOrder(false);
            }
        }
        for (int i = childrenSize() -1; i >= 0; i--) {
            for (int j = 1; j <= i; j++) {
                CompositeMoleculeElement top =(CompositeMoleculeElement)children.elementAt(j);
                CompositeMoleculeElement bottom =(CompositeMoleculeElement)children.elementAt(j - 1);
                String topStr = top.getLeafName();
                String bottomStr = bottom.getLeafName();
                if (naturalCompare(bottomStr, topStr) > 0) {
                    children.setElementAt(bottom, j);
                    children.setElementAt(top, j - 1);
                }
            }
        }
        if (doLocants) {
            if (compositeIndices.length > 1) {
                // The chain order starts at the first terminal carbon. The numbering array is
                // indexed by atom index, and atoms off the chain keep -1.
                int [] chainOrder = getChainOrder();
                int maxIndex = -1;
                for (int i = 0; i < chainOrder.length; i++) {
                    if (chainOrder[i] > maxIndex) {
                        maxIndex = chainOrder[i];
                    }
                }
                int [] numbering = new int[maxIndex + 1];
                for (int i = 0; i < numbering.length; i++) {
                    numbering[i] = -1;
                }
                CompositeMoleculeElement upmost = null;
                String upmostLeafName = null;
                if (childrenSize() > 0) {
                    upmost =(CompositeMoleculeElement)children.elementAt(0);
                    upmostLeafName = upmost.getLeafName();
                }
                int firstNonEqualIdx = -1;
                boolean diffFound = false;
                if (childrenSize() > 1) { //otherwise the treatment isn't necessary
                    for (int i = 1; i < childrenSize() && !diffFound; i++) {
                        CompositeMoleculeElement m =(CompositeMoleculeElement)children.elementAt(i);
                        String leafName = m.getLeafName();
                        if (upmostLeafName.compareTo(leafName) != 0) {
                            firstNonEqualIdx = i;
                            diffFound = true;
                        }
                    }
                    //they are the same, we should check further to get the real differences
                    //at this level by getGroupName
                }
                // When every child has the same leaf name, the children are sorted again by group
                // name with String.compareTo, and the first one becomes the reference.
                if (!diffFound && childrenSize() > 1) {
                    for (int i = childrenSize() -1; i >= 0; i--) {
                        for (int j = 1; j <= i; j++) {
                            CompositeMoleculeElement top =(CompositeMoleculeElement)children.elementAt(j);
                            CompositeMoleculeElement bottom =(CompositeMoleculeElement)children.elementAt(j - 1);
                            String topStr = top.getGroupName(false);
                            String bottomStr = bottom.getGroupName(false);
                            if (bottomStr.compareTo(topStr) > 0) {
                                children.setElementAt(bottom, j);
                                children.setElementAt(top, j - 1);
                            }
                        }
                    }
                    upmost =(CompositeMoleculeElement)children.elementAt(0);
                }

                boolean locantFound = false;
                int branchIdx = 0;
                //upmost should be one of the child
                for (int i = 0; i < childrenSize() && !locantFound; i++) {
                    CompositeMoleculeElement m =(CompositeMoleculeElement)children.elementAt(i);
                    int cp = intArrayContains(chainOrder, m.getLocantIdx());
                    // A child at position cp sits at the centre when cp equals length - cp - 1,
                    // and such a child cannot decide the direction. In a 5-atom chain, position 2
                    // is skipped this way. The first child that is off centre is used instead.
                    if (cp != chainOrder.length - cp - 1) {
                        locantFound = true;
                        branchIdx = i;
                    }
                }
                if (locantFound) {
                    upmost =(CompositeMoleculeElement)children.elementAt(branchIdx);
                }
                int branchDistance = 0;
                if (childrenSize() > 0) {
                    branchDistance = intArrayContains(chainOrder, upmost.getLocantIdx());
                }
                // A reference at position 1 of 5 satisfies 1 < 4, so the numbering runs forward
                // and that atom gets 2. At position 3, 3 < 2 fails, so the numbering runs backward
                // as 5 - i, which again gives 2. With no children branchDistance stays 0, so the
                // numbering runs forward.
                if (branchDistance < (chainOrder.length - branchDistance)) {
                    for (int i = 0; i < chainOrder.length; i++) {
                        numbering[chainOrder[i]] = i + 1;
                    }
                } else if (branchDistance >= (chainOrder.length - branchDistance)) {
                    for (int i = 0; i < chainOrder.length; i++) {
                        numbering[chainOrder[i]] = chainOrder.length - i;
                    }
                }

                //reset
                resetProcessedFlag();
                IUPAC_Numbering = numbering;
            } else {
                // A single-atom element simply gets the numbering {1}.
                IUPAC_Numbering =  new int[1];
                IUPAC_Numbering[0] = 1;
            }
        }
    }

    /**
     * A node with children clears its children's flags and recurses into them. Only a leaf clears
     * its own flag.
     */
    void resetProcessedFlag() {
        if (childrenSize() > 0) {
            for (int i = 0; i < childrenSize(); i++) {
                CompositeMoleculeElement c = (CompositeMoleculeElement)getChild(i);
                c.processedFlag = false;
                c.resetProcessedFlag();
            }
        } else {
            processedFlag = false;
        }
    }

    /**
     * Searches breadth-first from the first terminal carbon among the owned atoms, passing those
     * atoms to the search. There must be at least one terminal carbon, because terminals[0] is
     * read unchecked.
     */
    int [] getChainOrder() {
        int [] terminals = getTerminalCs(pMol, compositeIndices);
        BreadthFirstSearch bfs = new BreadthFirstSearch(pMol.getCtab(), terminals[0]);
        return(bfs.doBreadthFirstSearch(compositeIndices));
    }

    /**
     * For a general chain, a first search from the first owned atom is followed by a second search
     * rooted at the last atom the first one returned, so that the order starts from that atom.
     * Otherwise it uses the terminal-carbon order.
     */
    int [] getChainOrder(boolean isGeneralChain) {
        int [] chainOrder = null;
        if (isGeneralChain) {
            BreadthFirstSearch bfs = new BreadthFirstSearch(pMol.getCtab());
            bfs.setRootNode(compositeIndices[0]);
            chainOrder = bfs.doBreadthFirstSearch();
            bfs.setRootNode(chainOrder[chainOrder.length - 1]);
            chainOrder = bfs.doBreadthFirstSearch();
        } else {
            chainOrder = getChainOrder();
        }
        return(chainOrder);
    }

    /**
     * Roots a depth-first search at the first atom of idx that is bonded to fewer than two other
     * atoms of idx. In a ring, where every atom has at least two such neighbours, it falls back to
     * idx[0].
     */
    int [] getChainOrder(int [] idx) {
        int terminalIdx = -1;
        for (int i = 0; i < idx.length && terminalIdx < 0; i++) {
            MolAtom a = pMol.getAtom(idx[i]);
            int connectionCount = 0;
            for (int j = 0; j < idx.length; j++) {
                if (i != j) {
                    MolAtom other = pMol.getAtom(idx[j]);
                    if (a.isBoundTo(other)) {
                        connectionCount++;
                    }
                }
            }
            if (connectionCount < 2) {
                terminalIdx = idx[i];
            }
        }
        DepthFirstSearch dfs= new DepthFirstSearch(pMol.getCtab());
        if (terminalIdx >= 0) {
            dfs.setRootNode (terminalIdx);
        } else {
            dfs.setRootNode(idx[0]);
        }

        return(dfs.doDepthFirstSearch(idx));
    }

    int [] getChainOrder(int [] idx, int root) {
        DepthFirstSearch dfs= new DepthFirstSearch(pMol.getCtab());
        dfs.setRootNode (root);
        return(dfs.doDepthFirstSearch(idx));
    }

    int [] getTerminalCs(Molecule m) {
        return(getTerminalCs(m, (int [])null));
    }

    /**
     * A carbon counts as terminal when it has exactly one neighbour in the whole molecule, or at
     * most one neighbour inside nodes. For propane's {0,1,2}, atoms 0 and 2 qualify. A null idx
     * means every atom, and negative entries are skipped.
     */
    int [] getTerminalCs(Molecule m, int [] idx) {
        int [] nodes = idx;
        int [][] ctab = m.getCtab();
        if (nodes == null) {
            nodes = new int[ctab.length];
            for (int i = 0; i < ctab.length; i++) {
                nodes[i] = i;
            }
        }
        Vector tCs = new Vector();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] >= 0 && m.getAtom(nodes[i]).getAtno() ==6) {
                if (ctab[nodes[i]].length == 1 && m.getAtom(nodes[i]).getAtno() ==6) {
                    tCs.addElement(new Integer(nodes[i]));
                } else {
                    int neighbourCount = 0;
                    for (int n = 0; n < ctab[nodes[i]].length; n++) {
                        if (intArrayContains(nodes, ctab[nodes[i]][n]) >= 0) {
                            neighbourCount++;
                        }
                    }
                    if (neighbourCount <=  1) {
                        tCs.addElement(new Integer(nodes[i]));
                    }
                }
            }
        }
        int [] terminalCs = new int[tCs.size()];
        for (int i = 0; i < tCs.size(); i++) {
            terminalCs[i] = ((Integer)tCs.elementAt(i)).intValue();
        }
        return(terminalCs);
    }

    /**
     * Unlike getTerminalCs, any element qualifies here, and the atom needs exactly one neighbour
     * inside idx, so an isolated atom is not terminal. Counting stops at 2 because a second
     * neighbour already rules the atom out.
     */
    int [] getTerminals(int [] idx) {
        Vector terminals = new Vector();
        for (int i = 0; i < idx.length; i++) {
            MolAtom a = pMol.getAtom(idx[i]);
            int bondCount = a.getEdgeCount();
            int neighbourCount = 0;
            for (int j = 0; j < bondCount && neighbourCount < 2; j++) {
                CEdge bond = a.getEdge(j);
                CNode other = bond.getOtherNode(a);
                int otherIdx = pMol.indexOf(other);
                if (intArrayContains(idx, otherIdx) >= 0) {
                    neighbourCount++;
                }
            }
            if (neighbourCount == 1) {
                terminals.add(a);
            }
        }
        int [] terminalIndices  = new int[terminals.size()];
        for (int i = 0; i < terminalIndices.length; i++) {
            MolAtom a = (MolAtom)terminals.elementAt(i);
            terminalIndices[i] = pMol.indexOf(a);
        }
        return(terminalIndices);
    }



    /**
     * For a RingSystem, a ring atom with more than two neighbours makes the group branched only
     * when one of those neighbours lies in neither this element nor its parent; with no parent the
     * result is false. For other elements, any owned atom with more than two neighbours in pMol
     * counts, so the centre of a propan-2-yl group (two methyls plus the parent) is branched.
     */
    boolean isBranched() {
        boolean branched = false;
        int [][] ctab = pMol.getCtab();
        if (this instanceof RingSystem) {
            if (parent != null) {
                int [] parentIdx = parent.getCompositeIndices();
                for (int i = 0; i < compositeIndices.length && !branched; i++) {
                    int [] cNodes = ctab[compositeIndices[i]];
                    if (cNodes.length > 2) {
                        for (int j = 0; j < cNodes.length && !branched; j++) {
                            if (intArrayContains(parentIdx, cNodes[j]) < 0 && intArrayContains(compositeIndices, cNodes[j]) < 0) {
                                branched = true;
                            }
                        }
                    }
                }
            }


        } else {
            for (int i = 0; i < compositeIndices.length && !branched; i++) {
                if (ctab[compositeIndices[i]].length > 2) {
                    branched = true;
                }
            }
        }
        return(branched);
    }

    /**
     * Any child forces parentheses. Without children, a branched group needs them only when all
     * its atoms are carbon.
     */
    boolean needsParentheses() {
        boolean p = false;
        if (isBranched() && !hasGroupHeteroAtom()) {
            p = true;
        }
        if (hasChild()) {
            p = true;
        }
        return(p);
    }

    /**
     * Returns the atoms outside this element that are bonded to it, as Integer indices, each
     * listed once.
     */
    Vector getConnectedNodes() {
        Vector connNodes = new Vector();
        int[][] cTab = pMol.getCtab();
        for (int i = 0; i < compositeIndices.length; i++) {
            MolAtom a = pMol.getAtom(compositeIndices[i]);
            int atomIdx = pMol.indexOf(a);
            for (int j = 0; j < cTab[atomIdx].length; j++) {
                Integer aIdx = new Integer(cTab[atomIdx][j]);
                if (intArrayContains(compositeIndices, cTab[atomIdx][j]) < 0) {
                    if (!connNodes.contains(aIdx)) {
                        connNodes.addElement(aIdx);
                    }
                }
            }
        }
        return(connNodes);
    }

    /**
     * Sorts v in place by leaf name with String.compareTo and returns the same vector.
     */
    Vector sortMoleculeVectorByName(Vector v) {
        for (int i = v.size() -1; i >= 0; i--) {
            for (int j = 1; j <= i; j++) {
                CompositeMoleculeElement top =(CompositeMoleculeElement)v.elementAt(j);
                CompositeMoleculeElement bottom =(CompositeMoleculeElement)v.elementAt(j - 1);
                String topStr = top.getLeafName();
                String bottomStr = bottom.getLeafName();
                if (bottomStr.compareTo(topStr) > 0) {
                    v.setElementAt(bottom, j);
                    v.setElementAt(top, j - 1);
                }
            }
        }
        return(v);
    }

    /**
     * pair must hold a key vector and a parallel element vector. Both are sorted in step, in
     * place, by naturalCompare of the keys, so the caller's own vectors come out reordered. The
     * returned vector holds those same two vectors, and pair is emptied.
     */
    Vector naturalSortVectors(Vector pair) {
        Vector result = new  Vector();
        Vector sortKeys = (Vector)(pair.firstElement());
        Vector sortElements= (Vector)(pair.elementAt(1));
        for (int i = sortKeys.size() -1; i >= 0; i--) {
            for (int j = 1; j <= i; j++) {
                String topKey = new String((String)(sortKeys.elementAt(j)));
                Object topElement = sortElements.elementAt(j);
                String bottomKey = new String((String)(sortKeys.elementAt(j - 1)));
                Object bottomElement = sortElements.elementAt(j - 1);
                if (naturalCompare(topKey, bottomKey) < 0) {
                    sortKeys.setElementAt(bottomKey, j);
                    sortKeys.setElementAt(topKey, j - 1);
                    sortElements.setElementAt(bottomElement, j);
                    sortElements.setElementAt(topElement, j - 1);
                }
            }
        }
        result.add(sortKeys);
        result.add((Object) sortElements);
        
        pair.clear();
        return(result);
    }


    String deleteLocants(String str) {
        return(str);
    }

    String deleteMultipliers(String str) {
        return(str);
    }

    /**
     * leafName is inherited. The base createLeafName(boolean) acts only when no new name is
     * needed, which happens when leafName already equals cachedName, and then copies cachedName
     * over.
     */
    void createLeafName() {
        boolean needsNewName = false;
        if (leafName == null || leafName.compareTo(cachedName) != 0) {
            needsNewName = true;
        }
        createLeafName(needsNewName);
    }

    void createLeafName(boolean needsNewName) {
        if (!needsNewName) {
            leafName = cachedName;
        }
    }

    /**
     * Numbers by atom index along the general chain order, starting at 1. Order {5,2,7} gives a
     * length-8 array with [5]=1, [2]=2, [7]=3, and every other slot 0.
     */
    void assignTrivialNumbering() {
        int [] orderedChain = getChainOrder(true);
        IUPAC_Numbering = new int[getMaxIdx(orderedChain) + 1];
        for (int i = 0; i < orderedChain.length; i++) {
            IUPAC_Numbering[orderedChain[i]] = i + 1;
        }
    }

    /**
     * Same as above, but for a chain order supplied by the caller.
     */
    void assignTrivialNumbering(int [] chain) {
        IUPAC_Numbering = new int[getMaxIdx(chain) + 1];
        for (int i = 0; i < chain.length; i++) {
            IUPAC_Numbering[chain[i]] = i + 1;
        }
    }

    /**
     * Any 0 entry means "not assigned". This includes the unused slots of arrays indexed by atom,
     * so the {5,2,7} example above fails because slot 0 holds 0. Arrays from
     * reArrangeCompositeByAlphabeticOrder fill unused slots with -1 and pass.
     */
    boolean isNumberingAssigned() {
        boolean numberingDone = true;
        if (IUPAC_Numbering != null) {
            for (int i = 0; i < IUPAC_Numbering.length && numberingDone; i++) {
                if (IUPAC_Numbering[i] == 0) {
                    numberingDone = false;
                }
            }
        } else {
            numberingDone = false;
        }
        return(numberingDone);
    }

    /**
     * Checks only direct children, by the Vector's equality test.
     */
    boolean isChild(MoleculeElement n) {
        boolean isChildNode = false;
        if (children.contains(n)) {
            isChildNode = true;
        }
        return(isChildNode);
    }

    /**
     * Builds "locants-" + multiplier + group name from this element's own numbering, for example
     * "2,4-diX", or "2,4-(diX)" when parentheses are needed. On a methyl the locants and the
     * hyphen are left out. With a single child at locant 1 the locant is dropped, but the hyphen
     * is still added.
     */
    String getSimilars(CompositeMoleculeElement g) {
        String leafName = new String();
        Vector similarGroups = g.getSimilarGroupsOnParent();
        for (int s = 0; s < similarGroups.size(); s++) {
            CompositeMoleculeElement sg =(CompositeMoleculeElement)similarGroups.elementAt(s);
            int connAtomIdx = sg.getLocantIdx();
            // When a group has no locant atom yet, its first atom bonded to this element is stored
            // as the locant.
            if (connAtomIdx < 0) {
                int [] sgIdx = sg.getCompositeIndices();
                int [] cAtoms = findConnectionPoints(sgIdx, compositeIndices);
                sg.setLocantIdx(cAtoms[0]);
                connAtomIdx = sg.getLocantIdx();
            }
            String locantNum = getAtomLocant(connAtomIdx);
            if (locantNum.compareTo("-1") == 0) {
                //locant for chain that wasn't yet analyzed

                if (intArrayContains(sg.getCompositeIndices(), connAtomIdx) >= 0) {
                    sg.generateIUPACNumbering();
                } else {
                    generateIUPACNumbering();
                }
                locantNum = getAtomLocant(connAtomIdx);
            }
            if (children.size() == 1 && locantNum.compareTo("1") == 0) locantNum = "";
            if (!isMethyl()) {
                leafName += locantNum;
                if (s != similarGroups.size() -  1) {
                    leafName += ",";
                }
            }
            sg.setProcessedFlag(true);
        }
        if (similarGroups.size() > 0) {
	    CompositeMoleculeElement first = (CompositeMoleculeElement)similarGroups.elementAt(0);
            if (!isMethyl()) {
                leafName += "-";
            }
	    String firstGroupName =  first.getGroupName(false);
	    String groupMultiplier = getMultiplier(similarGroups.size());
            boolean addParentheses = first.needsParentheses();
            if (addParentheses) {
                leafName = leafName + "(";
            }
            leafName = leafName + groupMultiplier;
            leafName = leafName + firstGroupName;
            if (addParentheses) {
                leafName = leafName + ")";
            }
        }

        return(leafName);
    }

    /**
     * A plain prefix test covering mono and di to deca. Longer multipliers from getMultiplier
     * count only when they begin with one of these, as "tetradeca" does.
     */
    boolean startsWithMultiplier(String str) {
        boolean startsWithMult = false;
        if (str.startsWith("di")) {
            startsWithMult = true;
        } else if (str.startsWith("tri")) {
            startsWithMult = true;
        } else if (str.startsWith("tetra")) {
            startsWithMult = true;
        } else if (str.startsWith("penta")) {
            startsWithMult = true;
        } else if (str.startsWith("hexa")) {
            startsWithMult = true;
        } else if (str.startsWith("hepta")) {
            startsWithMult = true;
        } else if (str.startsWith("octa")) {
            startsWithMult = true;
        } else if (str.startsWith("nona")) {
            startsWithMult = true;
        } else if (str.startsWith("deca")) {
            startsWithMult = true;
        } else if (str.startsWith("mono")) {
            startsWithMult = true;
        }
        return(startsWithMult);
    }

    
    /**
     * The locants are the element symbols of the atom returned by getConnectingNode, and any
     * symbol containing "C" is left out. Locants appear only when the parent is a HeteroGroup that
     * is not locantless. The result then looks like "-N,O-diX".
     */
    String getSimilarsWithHeteroLocant(CompositeMoleculeElement me) {
        String leafName = "-";
        Vector similarGroups = me.getSimilarGroupsOnParent();
        CompositeMoleculeElement p = me.getParent();
        if (p instanceof HeteroGroup && !(((HeteroGroup)p).isLocantless())) {
            for (int s = 0; s < similarGroups.size(); s++) {
                CompositeMoleculeElement sg =(CompositeMoleculeElement)similarGroups.elementAt(s);
                int cNode = sg.getConnectingNode(p.getCompositeIndices(), me.getCompositeIndices());
                MolAtom a = pMol.getAtom(cNode);
                String  cNodeStr = a.getSymbol();
                if (cNodeStr.indexOf("C") < 0) {
                    leafName += cNodeStr;
                }
                if (s != similarGroups.size() -  1) {
                    leafName += ",";
                }
                sg.setProcessedFlag(true);
            }
        }
        if (similarGroups.size() > 0) {
	    CompositeMoleculeElement first = (CompositeMoleculeElement)similarGroups.elementAt(0);
            leafName += "-";
            boolean addParentheses = first.needsParentheses();
            if (addParentheses) {
                leafName = leafName + "(";
            }
            leafName += getMultiplier(similarGroups.size());
	    leafName += first.getGroupName(false);
            if (addParentheses) {
                leafName += ")";
            }
        }
        return(leafName);
    }


    /**
     * Returns the atoms of c1 that are bonded to some atom of c2, each once, in c1 order. With c1
     * {1,2,3}, c2 {7} and a bond 3-7, the result is {3}. Bonds are tested from both sides.
     */
    int [] findConnectionPoints(int [] c1, int [] c2) {
        Vector connV = new Vector();
        for (int i = 0; i < c1.length; i++) {
            MolAtom a1= pMol.getAtom(c1[i]);
            for (int j = 0; j < c2.length; j++) {
                MolAtom a2 = pMol.getAtom(c2[j]);
                if (a1 != a2 && !connV.contains(a1)) {
                    if (a1.isBoundTo(a2) || a2.isBoundTo(a1)) {
                        connV.add(a1);
                    }
                }
            }
        }
        int [] cIdx = new int[connV.size()];
        for (int i = 0; i < cIdx.length; i++) {
            MolAtom a = (MolAtom)connV.elementAt(i);
            cIdx[i] = pMol.indexOf(a);
        }
        return(cIdx);
    }

    /**
     * Returns atoms of this element, not of other, and returns null when either index set is null.
     */
    int [] findConnectionPoints(CompositeMoleculeElement other) {
        int [] m1Idx = compositeIndices;
        int [] m2Idx = other.getCompositeIndices();
        int [] connectionPoints = null;
        if (m1Idx != null && m2Idx != null) {
            connectionPoints = findConnectionPoints(m1Idx, m2Idx);
        }
        return(connectionPoints);
    }

    /**
     * Only sets flags. Nothing here clears them, so the caller must reset them afterwards.
     */
    void markSimilarGroups(CompositeMoleculeElement c) {
        String myString = c.getGroupString();
        Enumeration e = children.elements();
        while (e.hasMoreElements()) {
            CompositeMoleculeElement child =  (CompositeMoleculeElement)e.nextElement();
            String childString  = child.getGroupString();
            if (childString != null && childString.compareTo(myString) == 0) {
                child.setProcessedFlag(true);
            }
        }
    }

    void setLocantIdx(int idx) {
        locantIdx = idx;
    }

    /**
     * Any owned atom that is not carbon counts, hydrogen included. containsHeteroAtom, by
     * contrast, ignores hydrogen. The result is cached on the first call.
     */
    boolean hasGroupHeteroAtom() {
        boolean hasHetero = false;
        switch (hasGroupHeteroAtom) {
        case UNDECIDED : {
            hasGroupHeteroAtom = FALSE;
            for (int i = 0; i < compositeIndices.length && !hasHetero; i++) {
                MolAtom a = pMol.getAtom(compositeIndices[i]);
                if (a.getAtno() != 6) {
                    hasGroupHeteroAtom = TRUE;
                    hasHetero = true;
                }
            }
            break;
        }
        case TRUE : {
            hasHetero = true;
            break;
        }
        }
        return(hasHetero);
    }

    /**
     * The default rule drops a final "e" before a suffix starting with a, e, i, o, u or y, so
     * "propane" + "ol" gives "propan". Rule 1 drops a final "a" before a vowel from the vowels
     * list (no "y"), so "hexa" + "ol" gives "hex". Rule 2 drops a final "e" or "a" before the same
     * six letters as the default.
     */
    String checkElision(String prefix, String suffix, int elisionRule) {
        switch (elisionRule) {
        default : {
            if (prefix.endsWith("e")) {
                if (suffix.startsWith("a") || suffix.startsWith("e") || suffix.startsWith("i") || suffix.startsWith("o") || suffix.startsWith("u") || suffix.startsWith("y")) {
                    prefix = prefix.substring(0,prefix.length() -1);
                }
            }
            break;
        }
        case 1 : {
            if (prefix.endsWith("a")) {
                if (suffix.length() > 0 && isVowel(suffix.substring(0,1))) {
                    prefix = prefix.substring(0,prefix.length() -1);
                }
            }
            break;
        }
        case 2 : {
            if (prefix.endsWith("e") || prefix.endsWith("a")) {
                if (suffix.startsWith("a") || suffix.startsWith("e") || suffix.startsWith("i") || suffix.startsWith("o") || suffix.startsWith("u") || suffix.startsWith("y")) {
                    prefix = prefix.substring(0,prefix.length() -1);
                }
            }
            break;
        }
        }
        return(prefix);
    }

    int [] getCarbons(int [] s) {
        Vector cV = new Vector();
        for (int i = 0; i < s.length; i++) {
            MolAtom a = pMol.getAtom(s[i]);
            if (a.getAtno() == 6) {
                cV.add(new Integer(s[i]));
            }
        }
        return(v2intArray(cV));
    }

    /**
     * The base class creates no side chain and returns null.
     */
    CompositeMoleculeElement processSideChain(CompositeMoleculeElement parentChain, int [] idx, int aBranchPoint) {
        return(null);
    }

    boolean isAtomInComposite(MolAtom a) {
        int atomIdx = pMol.indexOf(a);
        return(isAtomInComposite(atomIdx));
    }

    boolean isAtomInComposite(int atomIdx) {
        boolean containsAtom = false;
        if (compositeIndices != null && compositeIndices.length > 0 && intArrayContains(compositeIndices, atomIdx) >= 0) {
            containsAtom = true;
        }
        return(containsAtom);
    }

    /**
     * Returns the first atom of branch, in branch order, that has a neighbour in parentChain, or
     * -1 when none does.
     */
    int getConnectingNode(int [] branch, int [] parentChain) {
        int rootNode = -1;
        int [][] cTab = pMol.getCtab();
        for (int i = 0; i < branch.length && rootNode < 0; i++) {
            int [] cLine = cTab[branch[i]];
            for (int j = 0; j < cLine.length && rootNode < 0; j++) {
                if (intArrayContains(parentChain, cLine[j]) >= 0) {
                    rootNode = branch[i];
                }
            }
        }
        return(rootNode);
    }

    int [] exploreAroundIndices(int [] rootSet, int depth) {
        int [] surroundSet = null;
        BreadthFirstSearch bfs = new BreadthFirstSearch(pMol.getCtab());
        bfs.setRootNode(10);
        surroundSet = bfs.spreadFromRoot(2);
        return(surroundSet);
    }


    /**
     * Matches by group string, so q's string must not be null. Input order is kept.
     */
    Vector collectSimilars(CompositeMoleculeElement q, Vector groups) {
        String queryStr = q.getGroupString();
        Vector collectedGroups = new Vector();
        for (int i = 0; i < groups.size(); i++) {
            CompositeMoleculeElement g = (CompositeMoleculeElement)groups.elementAt(i);
            String gStr = g.getGroupString();
            if (queryStr.compareTo(gStr) == 0) {
                collectedGroups.add(g);
            }
        }
        return(collectedGroups);
    }

    Vector getConnectedGroups(Vector groups) {
        Vector cg = new Vector();
        for (int i = 0; i < groups.size(); i++) {
            CompositeMoleculeElement g = (CompositeMoleculeElement)groups.elementAt(i);
            int [] groupIdx = g.getCompositeIndices();
            if  (findConnectionPoints(compositeIndices, groupIdx).length > 0) {
                cg.add(g);
            }
        }
        return(cg);
    }

    /**
     * Elements of v may be elements or raw int[] index sets. Returns this element's atoms that are
     * bonded to any of them, each once.
     */
    int [] getConnectedAtoms(Vector v) {
        Vector connAtoms = new Vector();
        for (int i = 0; i < v.size(); i++) {
            Object o = v.elementAt(i);
            CompositeMoleculeElement g = null;
            int [] gIdx = null;
            if (o instanceof CompositeMoleculeElement) {
                g =(CompositeMoleculeElement)o;
                gIdx = g.getCompositeIndices();
            } else {
                gIdx = (int [])o;
            }
            int [] ca = findConnectionPoints(compositeIndices, gIdx);
            if (ca != null && ca.length > 0) {
                for (int j = 0; j < ca.length; j++) {
                    MolAtom a = pMol.getAtom(ca[j]);
                    if (!connAtoms.contains(a)) {
                        connAtoms.add(a);
                    }
                }
            }
        }
        return(atomV2idx(connAtoms));
    }

    /**
     * Searches this element first, then the children in order, depth-first, and returns the first
     * match. If this element's indices are null, the children are not searched and null is
     * returned.
     */
    CompositeMoleculeElement getComponentContainingAtom(int atomIdx) {
        CompositeMoleculeElement c = null;
        if (compositeIndices != null) {
            if (intArrayContains(compositeIndices, atomIdx) >= 0) {
                c = this;
            } else {
                for (int i = 0; i < children.size() && c == null; i++) {
                    CompositeMoleculeElement leaf  = (CompositeMoleculeElement)children.elementAt(i);
                    c = leaf.getComponentContainingAtom(atomIdx);
                }
            }
        }
        return(c);
    }

    abstract void setupConnectionNodes(int [] nodeIndices, int [] parentNodeIndices);



    /**
     * Uses the SSSR, so an atom counts as a ring atom only if it is in one of the smallest rings.
     */
    boolean isAtomInRing(int atomIdx) {
        boolean isAtomInRing = false;
        int [][] sssr = pMol.getSSSR();
        for (int i = 0; i < sssr.length  && !isAtomInRing; i++) {
            if (intArrayContains(sssr[i], atomIdx) >= 0) {
                isAtomInRing = true;
            }
        }
        return(isAtomInRing);
    }

    boolean isGroupInRing(int [] idx) {
        boolean isInRing = false;
        int [][] sssr = pMol.getSSSR();
        for (int i = 0; i < sssr.length  && !isInRing; i++) {
            for (int j = 0; j< idx.length && !isInRing; j++) {
                if (intArrayContains(sssr[i], idx[j]) >= 0) {
                    isInRing = true;
                }
            }
        }
        return(isInRing);
    }



    /**
     * Treats the arrays as sets of equal length and compares them element by element after
     * bubbleSort. Different lengths give false at once.
     */
    boolean compareIndices(int [] a, int [] b) {
        boolean areTheSame = true;
        if (a.length == b.length) {
            a = bubbleSort(a);
            b = bubbleSort(b);
            for (int i = 0; i < a.length && areTheSame; i++) {
                if (a[i] != b[i]) {
                    areTheSame = false;
                }
            }
        } else {
            areTheSame = false;
        }
        return(areTheSame);
    }

    boolean compareIndices(CompositeMoleculeElement c1, CompositeMoleculeElement c2) {
        return(compareIndices(c1.compositeIndices, c2.compositeIndices));
    }

    /**
     * Returns an empty array whenever superset is not strictly longer than subset, even if they
     * share nothing: {1,2} minus {5,6} gives {}. Otherwise it removes the first occurrence of each
     * value, so {1,2,3} minus {2} gives {1,3}.
     */
    int [] removeIndicesFromIntArray(int [] superset, int [] subset) {
        int [] newArray = null;
        if ((superset.length - subset.length) > 0) {
            Vector superV = new Vector();
            for (int i = 0; i < superset.length; i++) {
                superV.add(new Integer(superset[i]));
            }
            for (int i = 0; i < subset.length; i++) {
                superV.remove(new Integer(subset[i]));
            }
            newArray = v2intArray(superV);
        } else {
            newArray = new int[0];
        }
        return(newArray);
    }




    /**
     * getMaxNatural starts from 0, so negative entries are ignored and an empty array gives 0.
     */
    int getMaxIdx(int [] array) {
        return(getMaxNatural(array));
    }

    /**
     * Marks every atom of pMol as pending (-1), then releases the root's atoms and those of its
     * direct children. Deeper descendants stay pending.
     */
    void resetPendingIndicesOfTree(CompositeMoleculeElement root) {
        int [] pendingIndices = new int[pMol.getAtomCount()];
        for (int i = 0; i < pMol.getAtomCount(); i++) {
            pendingIndices[i]  = -1;
        }
        pMol.setPropertyObject("pendingAtoms", pendingIndices);
        removeFromPendingIndices(root.getCompositeIndices());
        for (int i = 0; i < root.childrenSize(); i++) {
            CompositeMoleculeElement c =(CompositeMoleculeElement)root.getChild(i);
            int [] childIdx = c.getCompositeIndices();
            removeFromPendingIndices(childIdx);
        }
    }

    int getMaxNatural(int [] array) {
        int max = 0;
        for (int i = 0; i < array.length; i++) {
            if (max < array[i]) {
                max = array[i];
            }
        }
        return(max);
    }

    /**
     * Matches only a single lowercase letter from vowels, so "y" and capital letters give false.
     */
    boolean isVowel(String s) {
        boolean isVowel = false;
        for (int i = 0; i < vowels.length && !isVowel; i++) {
            String v =  vowels[i];
            if (s.compareTo(v) == 0) {
                isVowel = true;
            }
        }
        return(isVowel);
    }

    /**
     * Only RingSystem elements get an indicated-hydrogen prefix. Once assigned, the stored string
     * is returned. A ring that is not retained, or has no H modifiers, stores "" but is not marked
     * assigned, so it is checked again on the next call.
     */
    String indicatedHStr(CompositeMoleculeElement ring) {
        String indicatedH = "";
        if (ring instanceof RingSystem) {
            RingSystem r = (RingSystem)ring;
            if (!r.isIndicatedHAssigned()) {
                // a parent with no H modifiers (noh: oxane) takes no indicated hydrogen either
                if (r.isRetainedRing && r.hasHModifiers()) {
                    r.findSaturatedAtoms();
                    // Applies only when the number of saturated atoms is odd. The labels and atoms
                    // are sorted together, the first label L gives "LH-", and that atom moves from
                    // saturatedAtoms to the ring's indicated hydrogens.
                    if (r.saturatedAtoms.size() > 0 && (r.saturatedAtoms.size() % 2) != 0) {
                        Vector saturatedLabels = new Vector();
                        for (int i = 0; i < r.saturatedAtoms.size(); i++) {
                            int indicatedHIdx = pMol.indexOf((MolAtom)r.saturatedAtoms.elementAt(i));
                            saturatedLabels.add(r.getLocantLabel(indicatedHIdx));
                        }
                        Vector saturatedAtomsV = new Vector();
                        saturatedAtomsV.add(saturatedLabels);
                        saturatedAtomsV.add(r.saturatedAtoms);
                        // The labels and atoms are read back from saturatedLabels and
                        // r.saturatedAtoms, because naturalSortVectors sorts those vectors in
                        // place.
                        saturatedAtomsV = naturalSortVectors(saturatedAtomsV);
                        indicatedH = ((String)saturatedLabels.firstElement()) + "H-";
                        MolAtom ih = (MolAtom)r.saturatedAtoms.firstElement();
                        r.addToIndicatedHs(ih);
                        r.saturatedAtoms.remove(ih);
                    }
                    r.setIndicatedHAssigned(true);
                }
                r.setIndicatedHStr(indicatedH);
            } else {
                indicatedH = r.getIndicatedHStr();
            }
        }
        return(indicatedH);
    }

    /**
     * For a retained ring with saturated atoms, builds "-1,2-dihydro-" from the sorted labels. A
     * single atom gives "-4-hydro-", since getMultiplier(1) is "". A fully saturated ring gets
     * only the multiplier and "hydro", with no locants.
     */
    String addAddedHydrogensToRetainedRing(CompositeMoleculeElement leaf) {
        String prefixStr = "";
        if (leaf instanceof RingSystem && ((RingSystem)leaf).isRetainedRing) {
            RingSystem r = (RingSystem)leaf;
            Vector atomLabels = new Vector();
            if (r.saturatedAtoms == null) {
                r.findSaturatedAtoms();
            }
            for (int i = 0; i < r.saturatedAtoms.size(); i++) {
                MolAtom saturatedAtom = (MolAtom)r.saturatedAtoms.elementAt(i);
                int saturatedAtomIdx = pMol.indexOf(saturatedAtom);
                atomLabels.add(r.getLocantLabel(saturatedAtomIdx));
            }
            atomLabels = naturalSort(atomLabels);
            if (atomLabels.size() > 0) {
                prefixStr = prefixStr + "-";
                for (int i = 0; i < atomLabels.size(); i++) {
                    prefixStr = prefixStr + (String)atomLabels.elementAt(i);
                    prefixStr = prefixStr + ((i < atomLabels.size() - 1) ? ",": "");
                }
                prefixStr = prefixStr + "-";
            }
            if (prefixStr.length() > 0) {
                if (r.isFullySaturated() == TRUE) {
                    prefixStr = getMultiplier(atomLabels.size()) + "hydro";
                } else {
                    prefixStr = prefixStr + getMultiplier(atomLabels.size()) + "hydro-";
                }
            }
        }
        return(prefixStr);
    }

    /**
     * Tests if this group (belonging to leaf) is connected to the given atom
     * 
     * @param atom the atom to test
     * @return true if the group and the atom are connected to each other
     */
    boolean isGroupConnectedTo(MolAtom atom) {
        boolean isConnected = false;
        for (int i = 0; i < compositeIndices.length && !isConnected; i++) {
            MolAtom gAtom = pMol.getAtom(compositeIndices[i]);
            isConnected = atom.isBoundTo(gAtom) || gAtom.isBoundTo(atom);
        }
        return isConnected;
    }

    /**
     * True when more than two elements of the vector are exactly "-".
     */
    boolean hasMoreLocantInName(Vector nameVect) {
        boolean hasMoreLocant = false;
        int dashCount = 0;
        for (int i = 0; i < nameVect.size() && !hasMoreLocant; i++) {
            String nameStr = (String)nameVect.elementAt(i);
            if (nameStr.equals("-")) {
                dashCount++;
                if (dashCount > 2) {
                    hasMoreLocant  = true;
                }
            }
        }
        return hasMoreLocant;
    }

    /**
     * Query atom i corresponds to pMol atom result[i]. Only positive atom maps and non-empty
     * aliases are copied. A null result does nothing.
     */
    void transferMapping(Molecule query, int [] result) {
        if (result != null) {
            for (int i = 0; i < result.length; i++) {
                MolAtom a = query.getAtom(i);
                MolAtom targetAtom = pMol.getAtom(result[i]);
                int atomMap = a.getAtomMap();
                if (atomMap > 0) {
                    targetAtom.setAtomMap(atomMap);
                }

                String alias = a.getAliasstr();
                if (alias != null && alias.length() > 0) {
                    targetAtom.setAliasstr(alias);
                }
            }
        }
    }

    /**
     * res and the stored index arrays are compared as sorted copies, so the same atom set matched
     * in another order is no new instance. A null res counts as new.
     */
    static boolean isNewInstance(int [] res, Vector v) {
        boolean areTheSame = false;
        if (res != null) {
            // Elements of v may be CompositeMoleculeElements or raw int[] index sets.
            res = bubbleSort(res);
            for (int i = 0; i < v.size() && !areTheSame; i++) {
                Object frag = v.elementAt(i);
                int [] frIndices = null;
                if (frag instanceof CompositeMoleculeElement) {
                    frIndices = ((CompositeMoleculeElement)frag).getCompositeIndices();
                } else if (frag instanceof int []) {
                    frIndices = (int [])frag;
                }
                areTheSame = (res.length == frIndices.length);
                if (areTheSame) {
                    frIndices = bubbleSort(frIndices);
                    for (int j = 0; j < res.length && areTheSame; j++) {
                        areTheSame = (res[j] == frIndices[j]);
                    }
                }
            }
        } else {
            areTheSame = false;
        }
        return(!areTheSame);
    }
    
    /**
     * Compares only against stored elements whose dictionary name and substituent name both match.
     * When none match, the match counts as new.
     */
    static boolean isNewInstance(int [] res, Vector v, String parentName, String substName) {
        boolean foundNew = true;
        if (res != null) {
            Vector withSameNames = new Vector();
            for (int i = 0; i < v.size() && foundNew; i++) {
                CompositeMoleculeElement me = (CompositeMoleculeElement)v.elementAt(i);
                String p = me.getDictName();
                String s = me.getSubstName();
                if (p != null && p.equals(parentName) && s != null && s.equals(substName)) {
                    withSameNames.add(me);
                }
            }
            if (withSameNames.size() > 0) {
                foundNew = isNewInstance(res, withSameNames);
            }
        }
        return(foundNew);
    }

    /**
     * Keeps a's order and any duplicates in a that also occur in b.
     */
    int [] getIntersection(int [] a, int [] b) {
        Vector intersection = new Vector();
        for (int i = 0; i < a.length; i++) {
            if (intArrayContains(b, a[i]) >= 0) {
                intersection.add(new Integer(a[i]));
            } 
        }
        return(v2intArray(intersection));
    }

    /**
     * idx[j] must be the target atom of query atom j. Only targets of query atoms with a positive
     * map are kept. A null idx gives an empty result.
     */
    static int [] getMappedSet(Molecule qm, int [] idx) {
        Vector validCmpIdx = new Vector();
        if (idx != null) {
            for (int j = 0; j < idx.length; j++) {
                MolAtom a = qm.getAtom(j);
                if (a.getAtomMap() > 0) {
                    validCmpIdx.add(new Integer(idx[j]));
                }
            }
        }
        return(MoleculeElement.v2intArray(validCmpIdx));
    }

    static boolean haveCommonIndices(int [] a1, int [] a2) {
        boolean haveCommon = false;
        for (int i = 0; i < a1.length && !haveCommon; i++) {
            for (int j = 0; j < a2.length && !haveCommon; j++) {
                haveCommon = (a1[i] == a2[j]);
            }
        }
        return(haveCommon);
    }

    boolean haveCommonIndices(CompositeMoleculeElement m2) {
        int [] m2Idx=  m2.getCompositeIndices();
        return(haveCommonIndices(compositeIndices, m2Idx));
    }

    /**
     * Sets of different lengths give false without sorting. Otherwise both arrays are compared
     * after bubbleSort.
     */
    boolean haveSameIndices(CompositeMoleculeElement me) {
        int [] m1Idx = getCompositeIndices();
        int [] m2Idx = me.getCompositeIndices();
        boolean areTheSame = (m1Idx.length  == m2Idx.length);
        if (areTheSame) {
            m1Idx = bubbleSort(m1Idx);
            m2Idx = bubbleSort(m2Idx);
        }
        for (int i = 0; i < m1Idx.length && areTheSame; i++) {
            areTheSame = (m1Idx[i] == m2Idx[i]);
        }
        return(areTheSame);
    }

    boolean haveSameIndices(CompositeMoleculeElement me, int [] idx) {
        int [] meIdx = me.getCompositeIndices();
        boolean areTheSame = (meIdx.length  == idx.length);
        if (areTheSame) {
            meIdx = bubbleSort(meIdx);
            idx = bubbleSort(idx);
        }
        for (int i = 0; i < meIdx.length && areTheSame; i++) {
            areTheSame = (meIdx[i] == idx[i]);
        }
        return(areTheSame);
    }

    /**
     * True when some element of v owns exactly the same atom set as this element, in any order.
     */
    boolean isGroupInVector(Vector v) {
        boolean isInGroup = false;
        for (int i = 0; i < v.size() && !isInGroup; i++) {
            CompositeMoleculeElement me = (CompositeMoleculeElement)v.elementAt(i);
            isInGroup = haveSameIndices(me);
        }
        return(isInGroup);
    }

    boolean isGroupOverlappingVector(Vector v, int [] idx) {
        boolean isOverlapping = false;
        for (int i = 0; i < v.size() && !isOverlapping; i++) {
            CompositeMoleculeElement me = (CompositeMoleculeElement)v.elementAt(i);
            for (int j = 0; j < idx.length && !isOverlapping; j++) {
                isOverlapping = (intArrayContains(me.getCompositeIndices(), idx[j]) >= 0);
            }
        }
        return(isOverlapping);
    }

    boolean isGroupOverlappingVector(Vector v, CompositeMoleculeElement g) {
        int [] gIdx = g.getCompositeIndices();
        return(isGroupOverlappingVector(v, gIdx));
    }

    /**
     * Returns the first element of v whose atom set equals idx, or null.
     */
    CompositeMoleculeElement getCoveringComponent(int [] idx, Vector v) {
        CompositeMoleculeElement cover = null;
        for (int i = 0; i < v.size() && cover == null; i++) {
            CompositeMoleculeElement me = (CompositeMoleculeElement)v.elementAt(i);
            if (haveSameIndices(me, idx)) {
                cover = me;
            }
        }
        return(cover);
    }

    /**
     * Returns the first element c of v for which intArrayContains(this element's indices, c's
     * indices) holds, or null.
     */
    CompositeMoleculeElement getCoveringComponent(Vector v) {
        CompositeMoleculeElement coveringOne = null;
        for (int i = 0; i < v.size() && coveringOne == null; i++) {
            CompositeMoleculeElement c = (CompositeMoleculeElement)v.elementAt(i);
            int [] cIdx = c.getCompositeIndices();
            if (intArrayContains(compositeIndices, cIdx)) {
                coveringOne = c;
            }
        }
        return(coveringOne);
    }

    /**
     * True when pMol has any atom other than carbon or hydrogen.
     */
    boolean isHeteroAtomInMol() {
        boolean isHydrocarbon = true;
        for (int i = 0; i < pMol.getAtomCount() && isHydrocarbon; i++) {
            MolAtom a = pMol.getAtom(i);
            isHydrocarbon = (a.getAtno() == 6  || a.getAtno() == 1);
        }
        return(!isHydrocarbon);
    }

    /**
     * Keeps only the groups bonded to this element. Entries are appended to whatever the lists
     * already hold, and each list is created on its first entry.
     */
    void setupConnectedGroups(Vector pGroups, Vector fGroups, Vector fcGroups, Vector preGroups) {
        for (int i = 0; i < pGroups.size(); i++) {
            HeteroGroup pg = (HeteroGroup)pGroups.elementAt(i);
            int [] cNodes = findConnectionPoints(compositeIndices, pg.getCompositeIndices());
            if (cNodes != null && cNodes.length > 0) {
                if (cPGroups == null) {
                    cPGroups = new Vector();
                }
                cPGroups.add(pg);
            }
        }
        for (int i = 0; i < fGroups.size(); i++) {
            HeteroGroup fg = (HeteroGroup)fGroups.elementAt(i);
            int [] cNodes = findConnectionPoints(compositeIndices, fg.getCompositeIndices());
            if (cNodes != null && cNodes.length > 0) {
                if (cFGroups == null) {
                    cFGroups = new Vector();
                }
                cFGroups.add(fg);
            }
        }
        for (int i = 0; i < fcGroups.size(); i++) {
            FunctionalClass fc = (FunctionalClass)fcGroups.elementAt(i);
            int [] cNodes = findConnectionPoints(compositeIndices, fc.getCompositeIndices());
            if (cNodes != null && cNodes.length > 0) {
                if (cFCGroups == null) {
                    cFCGroups = new Vector();
                }
                cFCGroups.add(fc);
            }
        }
    }


    int [] reorderRing(int startIdx, int dirIdx, int [] ringOrder) {
        //the element at startIdx becomes the first one
        int [] reordered = new int[ringOrder.length];
        // In a forward order starting before dirIdx, the tail from startIdx moves to the front and
        // the head follows. With ringOrder {a,b,c,d,e}, start 1 and dir 2, the result is
        // {b,c,d,e,a}.
        int idxDiff = ringOrder.length -startIdx;
        if (isForwardOrder(startIdx, dirIdx, ringOrder)) {
            if (startIdx < dirIdx) {
                for (int i = startIdx; i < ringOrder.length; i++) {
                    reordered[i - startIdx] = ringOrder[i];
                }
                for (int i = 0; i < startIdx; i++) {
                    reordered[i + idxDiff] = ringOrder[i];
                }
            } else {
                reordered[0] = ringOrder[startIdx];
                for (int i = 0; i < startIdx; i++) {
                    reordered[i + 1] = ringOrder[i];
                }
            }
        } else { // reverse direction
            // Start 0 and dir 4 go in reverse: start first, then the others from the end
            // backwards, giving {a,e,d,c,b}.
            if (startIdx < dirIdx) {
                reordered[0] = ringOrder[startIdx];
                int i = ringOrder.length -1;
                int j = 1;
                while (i > startIdx) {
                    reordered[j] = ringOrder[i];
                    i--;
                    j++;
                }
            } else {
                // Start 2 and dir 1 go in reverse: walk back from start to index 0, then from the
                // end back down to start+1, giving {c,b,a,e,d}.
                int i = startIdx;
                int j = 0;
                while (i >= 0) {
                    reordered[j] = ringOrder[i];
                    i--;
                    j++;
                }
                i = ringOrder.length -1;
                j = startIdx + 1;
                while (i > startIdx) {
                    reordered[j] = ringOrder[i];
                    i--;
                    j++;
                }
            }
        }
        return(reordered);
    }

    /**
     * The order runs in reverse when start is 0 and dir is not next to it, which means dir wraps
     * around from the far end, or when dir sits directly before start. (0,4) and (2,1) give false;
     * (1,2) gives true.
     */
    boolean isForwardOrder(int start,  int dir, int [] ringOrder) {
        boolean isForward = true;
        int dirDiff = start - dir;
        if (dirDiff < 0) {
            dirDiff = -dirDiff;
        }
        if (dirDiff > 1 && start == 0) {
            isForward = false;
        }
        if (dirDiff == 1 && start > dir) {
            isForward = false;
        }

        return(isForward);
    }

    /**
     * Works on a clone, so pMol is left unchanged. Atoms are collected before any are removed, so
     * index i still refers to mol's numbering while the test runs. The result has its own atom
     * numbering.
     */
    Molecule molSubset(int [] stem, Molecule mol) {
        Vector atomsToDelete = new Vector();
        Molecule clone = mol.clone();
        for (int i = 0; i < clone.getAtomCount(); i++) {
            if (intArrayContains(stem, i) < 0) {
                MolAtom a = clone.getAtom(i);
                if (a !=  null) {
                    atomsToDelete.add(a);
                }
            }
        }
        for (int i = 0; i < atomsToDelete.size(); i++) {
            MolAtom a = (MolAtom)atomsToDelete.elementAt(i);
            clone.removeNode(a);
        }
        // the atoms left take back the hydrogens of their removed bonds (a ring skeleton: C1CCCC1)
        clone.valenceCheck();
        return(clone);
    }

    
    /**
     * Cached after the first build. While compositeIndices is empty nothing is built and null is
     * returned.
     */
    String getComponentSMI() {
        if (componentSMI  == null && (compositeIndices.length != 0 && compositeIndices.length > 0)) {
            Molecule smiMol = molSubset(compositeIndices, pMol);
            componentSMI =  smiMol.toFormat("smiles:z0");
        }
        return(componentSMI);
    }

    /**
     * The parent is included unless it is a NameComposite. Null children are skipped.
     */
    Vector getNeighbourComponents() {
        Vector neighbours = new Vector();
        if (parent != null && !(parent instanceof NameComposite)) {
            neighbours.add(parent);
        }
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                Object child = children.elementAt(i);
                if (child != null) {
                    neighbours.add(child);
                }
            }
        }
        return(neighbours);
    }

    Vector getGroupsCoveredByindices(Vector v, int [] idx) {
        Vector covered = new Vector();
        for (int i = 0; i < v.size(); i++) {
            CompositeMoleculeElement me = (CompositeMoleculeElement)v.elementAt(i);
            if (intArrayContains(me.getCompositeIndices(), idx)) {
                covered.add(me);
            }
        }
        return(covered);
    }

    /**
     * Collects each atom of the SSSR rings once. isRingAtom fills the same cache, so whichever
     * runs first builds it.
     */
    void findRingAtoms() {
        if (ringAtoms == null) {
            int [][] sssr = pMol.getSSSR();
            ringAtoms = new Vector();
            for (int i = 0; i < sssr.length; i++) {
                for (int j = 0; j < sssr[i].length; j++) {
                    MolAtom a = pMol.getAtom(sssr[i][j]);
                    if (!ringAtoms.contains(a)) {
                        ringAtoms.add(a);
                    }
                }
            }
        }
    }

    /**
     * Returns the owned atoms that are ring atoms, in the cache's order, or null (not an empty
     * array) when there are none.
     */
    int [] getRingAtomIndices() {
        int [] ringIndices = null;
        findRingAtoms();
        Vector groupRingAtoms = new Vector();
        for (int i = 0; i < ringAtoms.size(); i++) {
            MolAtom a = (MolAtom)ringAtoms.elementAt(i);
            int aIdx =  pMol.indexOf(a);
            if (intArrayContains(compositeIndices, aIdx) >= 0) {
                groupRingAtoms.add(a);
            }
        }
        if (groupRingAtoms.size() > 0) {
            ringIndices = atomV2idx(groupRingAtoms);
        }
        return(ringIndices);
    }

    boolean isRingAtom(MolAtom a) {
        if (ringAtoms == null) {
            ringAtoms = new Vector();
            int [][] sssr = pMol.getSSSR();
            for (int i = 0; i < sssr.length; i++) {
                int [] ringIdx = sssr[i];
                for (int j = 0; j < ringIdx.length; j++) {
                    MolAtom ra = pMol.getAtom(ringIdx[j]);
                    if (!ringAtoms.contains(ra)) {
                        ringAtoms.add(ra);
                    }
                }
                
            }
        }
        return(ringAtoms.contains(a));
    }
    
    boolean isRingAtom(int aIdx) {
        return(isRingAtom(pMol.getAtom(aIdx)));
    }

    /**
     * Lists all descendants in preorder, excluding this element.
     */
    Vector getTreeElements() {
        Vector treeElements = new Vector();
        for (int i = 0; i < children.size(); i++) {
            CompositeMoleculeElement c = (CompositeMoleculeElement)children.elementAt(i);
            treeElements.add(c);
            Vector furtherNodes = c.getTreeElements();
            for (int j = 0; j < furtherNodes.size(); j++) {
                treeElements.add(furtherNodes.elementAt(j));
            }
        }
        return(treeElements);
    }

    /**
     * Converts the atoms to indices and tests them against this element's atoms with
     * intArrayContains.
     */
    boolean isCoveredBy(Vector v) {
        int [] setIdx = new int[v.size()];
        for (int i = 0; i < setIdx.length; i++) {
            MolAtom a = (MolAtom)v.elementAt(i);
            setIdx[i] = pMol.indexOf(a);
        }
        return(intArrayContains(compositeIndices, setIdx));
    }

    boolean isCoveredBy(CompositeMoleculeElement g) {
        int [] gIdx = g.getCompositeIndices();
        return(intArrayContains(compositeIndices, gIdx));
    }

    int [] atomV2idx(Vector v) {
        int [] indices = new int[v.size()];
        for (int i = 0; i < v.size(); i++) {
            MolAtom a = (MolAtom)v.elementAt(i);
            indices[i] = pMol.indexOf(a);
        }
        return(indices);
    }

    /**
     * Needs the "hasHeteroAtom" property set on pMol as a Boolean.
     */
    boolean hasMolHeteroAtom() {
        return(((Boolean)pMol.getPropertyObject("hasHeteroAtom")).booleanValue());
    }

    /**
     * Checks the rings only when the molecule has any heteroatom at all, then stops at the first
     * SSSR ring that holds one.
     */
    boolean hasMolHeteroRing() {
        boolean hasHeteroRing = false;
        if (hasMolHeteroAtom()) {
            int [][] sssr = pMol.getSSSR();
            for (int i = 0; i < sssr.length && !hasHeteroRing; i++) {
                hasHeteroRing = containsHeteroAtom(sssr[i]);
            }
        }
        return(hasHeteroRing);
    }

    /**
     * query atom i corresponds to pMol atom result[i]. New anchors are appended to those already
     * stored.
     */
    void setAnchors(Molecule query, int [] result) {
        for (int i = 0; i < query.getAtomCount(); i++) {
            MolAtom a = query.getAtom(i);
            String alias = a.getAliasstr();
            if (alias != null && alias.compareTo("anch") == 0) {
                MolAtom anchor = pMol.getAtom(result[i]);
                anchors.add(anchor);
            }
        }
    }

    Vector getAnchors() {
        return(anchors);
    }

    boolean isAnchored() {
        return(anchors.size() > 0);
    }

    /**
     * Each group's atoms plus its anchor atoms are tested for a bond to this element. The method
     * counts groups, not bonds.
     */
    int getConnectedGroupCount(Vector groups) {
        int gCount = 0;
        for (int i = 0; i < groups.size(); i++) {
            Vector gAtoms = new Vector();
            CompositeMoleculeElement e = (CompositeMoleculeElement)groups.elementAt(i);
            int [] eIdx = e.getCompositeIndices();
            for (int j = 0; j < eIdx.length; j++) {
                MolAtom a = pMol.getAtom(eIdx[j]);
                gAtoms.add(a);
            }
            if (e.isAnchored()) {
                Vector anch = e.getAnchors();
                for (int j = 0; j < anch.size(); j++) {
                    gAtoms.add(anch.elementAt(j));
                }
            }
            int [] groupCore = new int[gAtoms.size()];
            for (int j = 0; j < groupCore.length; j++) {
                MolAtom a = (MolAtom)gAtoms.elementAt(j);
                groupCore[j] = pMol.indexOf(a);
            }
            if (findConnectionPoints(groupCore, compositeIndices).length > 0) {
                gCount++;
            }
        }
        return(gCount);
    }

    boolean containsHeteroAtom(int [] idx) {
        boolean hasHetero = false;
        for (int i = 0; i < idx.length && !hasHetero; i++) {
            MolAtom a = pMol.getAtom(idx[i]);
            int atno = a.getAtno();
            if (atno != 6 && atno != 1) {//hydrogen
                    hasHetero = true;
            }
        }
        return(hasHetero);
    }

    /**
     * Searches the whole subtree for fr by identity.
     */
    boolean isFragmentAmongChildren(CompositeMoleculeElement fr) {
        boolean foundInTree = false;
        for (int i = 0; i < children.size() && !foundInTree; i++) {
            CompositeMoleculeElement c = (CompositeMoleculeElement)getChild(i);
            foundInTree = (c == fr) ? true:  c.isFragmentAmongChildren(fr);
        }
        return(foundInTree);
    }

    /**
     * Counts descendants, not this element. Two children, one of which has three children, give 5.
     */
    int getTreeSize() {
        int tSize = childrenSize();
        for (int i = 0; i < childrenSize(); i++) {
            CompositeMoleculeElement c = (CompositeMoleculeElement)getChild(i);
            tSize += c.getTreeSize();
        }
        return(tSize);
    }

    boolean isOverlapping(int [] a1, int [] a2) {
        boolean foundCommon = false;
        for (int i = 0; i < a1.length && !foundCommon; i++) {
            foundCommon = (intArrayContains(a2, a1[i]) >= 0);
        }
        return(foundCommon);
    }

    boolean isOverlapping(CompositeMoleculeElement me) {
        boolean foundCommon = false;
        int [] meIdx = me.getCompositeIndices();
        for (int i = 0; i < compositeIndices.length && !foundCommon; i++) {
            foundCommon = (intArrayContains(meIdx, compositeIndices[i]) >= 0);
        }
        return(foundCommon);
    }

    /**
     * Debug output: each level is indented one more space and prefixed with "|" and "\_" before
     * its SMILES.
     */
    void printLeaf(int indent) {
        String indentStr = "";
        String branch = "";
        String molStr = "";
        if (indent > 0) {
            for (int i = 0; i < indent; i++) {
                indentStr += " ";
            }
            branch = indentStr + "|";
            molStr = indentStr + "\\_" + getComponentSMI();
            indent++;
        } else {
            molStr = getComponentSMI();
            indent++;
        }
        System.out.println(branch);
        System.out.println(molStr);

        for (int i = 0; i < childrenSize(); i++) {
            CompositeMoleculeElement c = (CompositeMoleculeElement)getChild(i);
            c.printLeaf(indent);
        }
    }

    void setQuerySMI(String aSMARTS) {
        querySMI = aSMARTS;
    }

    /**
     * Prefers querySMI, then a cached componentSMI. Otherwise it exports the owned atoms plus the
     * anchors and stores the result in componentSMI, so later getComponentSMI calls return that
     * anchored string.
     */
    String getQuerySMI() {
        String qString = null;
        if (querySMI != null) qString = querySMI;
        else if (componentSMI != null) qString = componentSMI;
        else {
            int [] molIdx = new int[compositeIndices.length + anchors.size()];

            for (int i = 0; i < compositeIndices.length; i++) {
               molIdx[i] = compositeIndices[i];
            }
            for (int i =  compositeIndices.length; i < molIdx.length; i++) {
                MolAtom a = (MolAtom)anchors.elementAt(i -  compositeIndices.length);
                molIdx[i] = pMol.indexOf(a);
            }


            Molecule fragMol = molSubset(molIdx, pMol);
            componentSMI = fragMol.toFormat("cxsmiles:z");
            qString = componentSMI;
        }
        return(qString);
    }


    /**
     * The check is by atom index. An index past the end of the array throws inside the loop, which
     * is caught and gives false, as does any 0 entry.
     */
    boolean wasNumberingGenerated() {
        boolean haveNumbering = false;
        if (IUPAC_Numbering != null && IUPAC_Numbering.length > 0) {
            haveNumbering =true;
            for (int i = 0; i < compositeIndices.length && haveNumbering; i++) {
                try {
                    haveNumbering = (IUPAC_Numbering[compositeIndices[i]] != 0);
                } catch (Exception e) {
                    haveNumbering = false;
                }
            }
        }
        return(haveNumbering);
    }

    boolean isCoveredByComponents(Vector v) {
        boolean isCovered = false;
        for (int i = 0; i< v.size() && !isCovered; i++) {
            CompositeMoleculeElement me = (CompositeMoleculeElement)v.elementAt(i);
            int [] cmpIdx = me.getCompositeIndices();
            isCovered = intArrayContains(compositeIndices, cmpIdx);
        }
        return(isCovered);
    }

    /**
     * True for an ether-type group. It must have exactly one atom that is neither carbon nor
     * atomic number 0. That atom must have only single bonds, no hydrogen neighbour and exactly
     * two heavy neighbours, and, when the group is cyclic, must not be a ring atom. A CH3-O-CH2
     * group passes; -OH fails.
     */
    boolean is_O_R() {
        boolean isOR = true;
        if (hasGroupHeteroAtom()) {
            Vector hAtoms = new Vector();
            for (int i = 0; i < compositeIndices.length && isOR; i++) {
                MolAtom a = pMol.getAtom(compositeIndices[i]);
                int atno = a.getAtno();
                if (atno != 6 && atno != 0) {
                    hAtoms.add(a);
                }
                if  (hAtoms.size() > 1) {
                    isOR = false;
                }
            }
            MolAtom groupO = (MolAtom)hAtoms.firstElement();
            if (isOR) {
                int bc = groupO.getBondCount();
                int heavyNeighbourCount = 0;
                for (int i = 0; i < bc && isOR; i++) {
                    MolBond b = groupO.getBond(i);
                    int bType = b.getType();
                    if (bType != MolBond.SINGLE) { //only single bonds are allowed
                        isOR = false;
                    }
                    if (isOR) {
                        MolAtom other = b.getOtherAtom(groupO);
                        if (other.getAtno() == 1) { //H attached to -O
                            isOR = false;
                        } else {
                            heavyNeighbourCount++;
                        }
                    }
                }
                if (heavyNeighbourCount != 2) {
                    isOR = false; // the O must bridge two heavy atoms
                }
            }
            if (isOR && isGroupCyclic()) {
                int [] ringIdx = getRingAtomIndices();
                if (ringIdx != null && intArrayContains(ringIdx, pMol.indexOf(groupO)) >= 0) { //a ring O is not an -OR
                    isOR =  false;
                }
            }

        } else {
            isOR = false;
        }

        return(isOR);
    }
    
    /**
     * Returns the first parent atom bonded to this element, or -1 when there is no parent.
     */
    int getParentConnectionNode() {
        int pcNode = -1;
        if (parent != null) {
            int [] cNodes = parent.findConnectionPoints(this);
            if (cNodes != null) {
                pcNode = cNodes[0];
            }
        }
        return(pcNode);
    }
    
    /**
     * An owned atom is terminal when at most one of its bonds leads to another owned atom. In
     * propyl the two end carbons are terminal and the middle one is not; a one-atom group is
     * terminal too.
     */
    boolean isTerminalAtom(int aIdx) {
        boolean isTerminal = (compositeIndices != null && compositeIndices.length > 0 && intArrayContains(compositeIndices, aIdx) >= 0);
        if (isTerminal) {
            MolAtom a = pMol.getAtom(aIdx);
            int bc = a.getBondCount();
            int componentBondCount = 0;
            for (int i = 0; i < bc && isTerminal; i++) {
                MolBond b =a.getBond(i);
                MolAtom other = b.getOtherAtom(a);
                int otherIdx = pMol.indexOf(other);
                if (intArrayContains(compositeIndices, otherIdx) >= 0) {
                    if ((++componentBondCount) > 1) {
                        isTerminal = false;
                    }
                }
            }
        }
        return(isTerminal);
    }

    /**
     * True when the parent's original query molecule is named "anh".
     */
    boolean haveAnhydrideParent() {
        boolean isParentAnhydride = false;
        if (parent != null) {
            Molecule pq = parent.getOriginalQuery();
            if (pq != null) {
                String queryName =  pq.getName();
                if (queryName.compareTo("anh") == 0) {
                    isParentAnhydride = true;
                }
            }
        }
        return(isParentAnhydride);
    }
    
    Molecule getOriginalQuery() {
        return(originalQuery);
    }

    /**
     * Only a FunctionalClass can qualify. For each stem atom, it counts the carbons of the child
     * attached there that a breadth-first search reaches from the connection atom. A count below 3
     * makes it true, and a stem with no matching child keeps 0, which also counts.
     */
    boolean isExceptionAnhydride() {
        boolean isExc = (this instanceof FunctionalClass);
        if (isExc) {
            FunctionalClass fc = (FunctionalClass)this;
            Vector stems = fc.getStemAtoms();
            int [] carbonCount = new int[stems.size()];
            for (int i = 0; i < stems.size(); i++) {
                MolAtom actualStem = (MolAtom)stems.elementAt(i);
                for (int j = 0; j < childrenSize(); j++) {
                    CompositeMoleculeElement cn =(CompositeMoleculeElement)getChild(j);
                    int [] cNodes = cn.findConnectionPoints(this);
                    if (cNodes != null && cNodes.length > 0) {
                        MolAtom connAtom =  pMol.getAtom(cNodes[0]);
                        if (connAtom == actualStem) {
                            int [] childCarbons = cn.getCarbons(cn.getCompositeIndices());
                            BreadthFirstSearch bfs = new BreadthFirstSearch(pMol.getCtab());
                            bfs.setRootNode(cNodes[0]);
                            int [] branchAtoms = bfs.doBreadthFirstSearch(childCarbons);
                            carbonCount[i] = branchAtoms.length;
                        }
                    }
                }
            }
            boolean haveShortLink = false;
            for (int i = 0; i < carbonCount.length && !haveShortLink; i++) {
                haveShortLink = (carbonCount[i] < 3);
            }
            isExc = haveShortLink;
        } else {
            isExc = false;
        }

        return(isExc);
    }


    Object getExcProperty(Object key) {
        return(dict.exceptionDict.get(key));
    }
    
    /**
     * Decides by type. A HeteroGroup never takes a locant. A cyclic FunctionalClass takes one only
     * when intArrayContains(connection atoms, ring atoms) holds; an acyclic one only when querySMI
     * contains "link". An AcylGroup with fewer than 3 carbons, or whose root atom lies in fr,
     * takes none. Everything else does.
     */
    boolean hasLocant(CompositeMoleculeElement fr) {
        boolean needsLocant = true;
        if (this instanceof HeteroGroup) {
            needsLocant =  false;
        } else if (this instanceof FunctionalClass) {
            if (isGroupCyclic()) {
                int [] connAtoms = findConnectionPoints(fr);
                int [] ringIdx = getRingAtomIndices();
                if (!intArrayContains(connAtoms, ringIdx)) {
                    needsLocant =  false;
                }
            } else if (querySMI.indexOf("link") < 0) {
                needsLocant =  false;
            }
        } else if (this instanceof AcylGroup) {
            int [] cs = getCarbons(getCompositeIndices());
            if (cs.length < 3) {
                needsLocant = false;
            } else {
                MolAtom acylRoot = ((AcylGroup)this).getRootAtom();
                if (acylRoot != null) {
                    int rootIdx = pMol.indexOf(acylRoot);
                    if (intArrayContains(fr.getCompositeIndices(), rootIdx) >= 0) {
                        needsLocant =  false;
                    }
                }
            }
        } else {
            needsLocant = true;
        }
        return(needsLocant);
    }

    int getAtomIndex(MolAtom a) {
        return(pMol.indexOf(a));
    }

    
    /**
     * Returns each bonded atom once, or null rather than an empty vector when there are no bonds.
     */
    Vector getNeighbourAtoms(MolAtom a) {
        Vector neighbours = new Vector();
        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond b = a.getBond(i);
            MolAtom other = b.getOtherAtom(a);
            if (!neighbours.contains(other)) {
                neighbours.add(other);
            }
        }
        return(neighbours.size() > 0 ? neighbours : null);
    }
    
    /**
     * Computed once. The clone's atom maps are set to 0, and the old numbers are saved in its
     * "mapHash" property. The query counts as symmetric when any two atoms share the same graph
     * invariant, and the result is cached as TRUE or FALSE.
     */
    boolean isQuerySymmetric() {
        if (haveSymmetricQuery == UNDECIDED) {
            if (unmappedQuery == null) {
                Hashtable mapHash = new Hashtable();
                unmappedQuery = originalQuery.clone();
                for (int i = 0; i < unmappedQuery.getAtomCount(); i++) {
                    MolAtom a = unmappedQuery.getAtom(i);
                    Integer map = new Integer(a.getAtomMap());
                    a.setAtomMap(0);
                    mapHash.put(a, map);
                }
                unmappedQuery.setPropertyObject("mapHash", mapHash);
            }
            int [] grinvs = new int[unmappedQuery.getAtomCount()];
            unmappedQuery.getGrinv(grinvs);
            boolean isSymmetric = false;
            for (int i = 0; i < grinvs.length && !isSymmetric; i++) {
                for (int j = i + 1; j < grinvs.length && !isSymmetric; j++) {
                    isSymmetric = (grinvs[i] == grinvs[j]);
                }
            }
            haveSymmetricQuery = (isSymmetric ? TRUE : FALSE);    
        }
        return(haveSymmetricQuery == TRUE);
    }
    
    /**
     * The base rule lets every element serve as the parent hydride.
     */
    boolean canBeParentHydride() {
    	return(true);
    }

    /**
     * Keeps a's order, then adds b's new values, each value once.
     */
    int [] intArrayUnion(int [] a, int [] b) {
        Vector  intV = new Vector();
        for (int i = 0; i < a.length; i++) {
            Integer idx = new Integer(a[i]);
            if (!intV.contains(idx)) {
                intV.add(idx);
            }
        }
        for (int i = 0; i < b.length; i++) {
            Integer idx = new Integer(b[i]);
            if (!intV.contains(idx)) {
                intV.add(idx);
            }
        }
	return(v2intArray(intV));
    }
 
    /**
     * Every element of v must be a CompositeMoleculeElement. Shared atoms appear once.
     */
    Vector collectAtoms(Vector v) {
        Vector ac = new Vector();
        for (int i = 0; i < v.size(); i++) {
            CompositeMoleculeElement me = (CompositeMoleculeElement)v.elementAt(i);
            int [] meIdx = me.getCompositeIndices();
            for (int j = 0; j < meIdx.length; j++) {
                MolAtom a = pMol.getAtom(meIdx[j]);
                if (!ac.contains(a)) {
                    ac.add(a);
                }
            }
        }
        return(ac);
    }

    /**
     * With no current set, the given array itself is adopted. Otherwise new indices are appended
     * after the existing ones, skipping duplicates.
     */
    void addToCompositeIndices(int [] idx) {
        if (idx != null && idx.length > 0) {
            if (compositeIndices == null) {
                setCompositeIndices(idx);
            } else {
                Vector cV = new Vector();
                int [] ci = getCompositeIndices();
                for (int i = 0; i < ci.length; i++) {
                    Integer aIdx =  new Integer(ci[i]);
                    cV.add(aIdx);
                }
                for (int i = 0; i < idx.length; i++) {
                    Integer aIdx = new Integer(idx[i]);
                    if (!cV.contains(aIdx)) {
                        cV.add(aIdx);
                    }
                }
                setCompositeIndices(v2intArray(cV));
            }
        }
    }
    
    /**
     * True for an AliphaticChain whose AcylGroup parent has its root atom inside this chain.
     */
    boolean isMainAcylChain() {
        boolean isMainAcylChain = false;
        CompositeMoleculeElement cp =  getParent();
        if ((this instanceof AliphaticChain) && (cp instanceof AcylGroup)) {
            MolAtom a = ((AcylGroup)cp).getRootAtom();
            int rootIdx = pMol.indexOf(a);
            if (intArrayContains(compositeIndices, rootIdx) >= 0) {
                isMainAcylChain = true;
            }
        }
        return(isMainAcylChain);
    }
    
    /**
     * res[i] is the target atom of query atom i. Positive maps go into atomMaps. Aliases are
     * passed to setAtomLabel, which stores only Integer labels, so a String alias is not recorded.
     */
    public void storeAtomMaps(Molecule qm, int [] res) {
        if (atomMaps  == null) {
            atomMaps = new Hashtable();
        }
        for (int i = 0; i < res.length; i++) {
            MolAtom qa = qm.getAtom(i);
            //transfer atom maps, atom labels
            int qMap = qa.getAtomMap();
            MolAtom mappedAtom = pMol.getAtom(res[i]);
            if (qMap > 0) {
                Integer aMap = new Integer(qMap);
                atomMaps.put(mappedAtom, aMap);
            }
            String qaAlias = qa.getAliasstr();
            if (qaAlias != null) {
                setAtomLabel(mappedAtom, qaAlias);
            }
        }
    }
     
    int getStoredAtomMap(MolAtom a) {
        int map = 0;
        if (atomMaps != null) {
            Integer mapInt = (Integer)atomMaps.get(a);
            if (mapInt != null) {
                map = mapInt.intValue();
            }
        }
        return(map);
    }

    boolean isStemAtom(MolAtom a) {
        boolean isStem = false;
        if (this instanceof FunctionalClass) {
            Vector stems = ((FunctionalClass)this).getStemAtoms();
            isStem = stems.contains(a);
        }
        return(isStem);
    }

    /**
     * Returns "" when there is no query. When the query lacks the "seniority" property, the cast
     * of the missing value returns null.
     */
    String getSeniorityStr() {
        String seniorityStr = "";
        if (originalQuery != null) {
            seniorityStr = (String)originalQuery.getPropertyObject("seniority");
        }
        return(seniorityStr);
    }
    
    /**
     * An empty vector counts as covered.
     */
    boolean coversAtoms(Vector av) {
        boolean isCovered = true;
        for (int i = 0; i < av.size() && isCovered; i++) {
            MolAtom a = (MolAtom)av.elementAt(i);
            int aIdx = pMol.indexOf(a);
            isCovered = (intArrayContains(compositeIndices, aIdx) >= 0);
        }
        return(isCovered);
    }

    void setAtomLabel(MolAtom a, Object label) {
        if (label instanceof Integer) {//map
            atomMaps.put(a, label);
        }
    }

    boolean isPreselected() {
        boolean isPreselected = false;
        if (querySMI != null) {
            isPreselected = (querySMI.indexOf("preselected") >= 0);

        }
        return(isPreselected);
    }

    /**
     * True when the parent is a FunctionalClass and one of its stem atoms is the atom this element
     * attaches to.
     */
    boolean isStemBound() {
        boolean isStemBound = false;
        if (parent instanceof FunctionalClass) {
            Vector pStems = ((FunctionalClass)parent).getStemAtoms();
            for (int i = 0; i < pStems.size() && !isStemBound; i++) {
                MolAtom a = (MolAtom)pStems.elementAt(i);
                isStemBound =( pMol.indexOf(a) ==  getLocantIdx());
            }
        }
        return(isStemBound);
    }

    /**
     * Rows follow getTreeElements' preorder, so row i belongs to the i-th descendant.
     */
    int [][] getTreeIndices() {
        Vector treeV = getTreeElements();
        int [][] treeIdx = new int[treeV.size()][];
        for (int i = 0; i < treeIdx.length; i++) {
            CompositeMoleculeElement me = (CompositeMoleculeElement)treeV.elementAt(i);
            treeIdx[i] = me.getCompositeIndices();
        }
        return(treeIdx);
    }

    void setFragNameWrapper(FragmentName fn) {
        fragNameWrapper = fn;
    }

    FragmentName getFragNameWrapper() {
        return(fragNameWrapper);
    }

    /**
     * Reads the wrapper's state, which is separate from processedFlag. Without a wrapper the
     * result is false.
     */
    boolean isProcessed() {
        boolean isProcessed = false;
        if (fragNameWrapper != null) {
            isProcessed = fragNameWrapper.isProcessed();
        }
        return(isProcessed);
    }
    
    /**
     * Uses pMol's connection table, stopping at the first owned atom that has a neighbour in
     * other.
     */
    boolean isBoundTo(CompositeMoleculeElement other) {
        boolean isBound = false;
        int [][] cTab = pMol.getCtab();
        int [] otherIdx = other.getCompositeIndices();
        for (int i = 0; i < compositeIndices.length && !isBound; i++) {
            int [] cTabLine = cTab[compositeIndices[i]];
            for (int j = 0; j < otherIdx.length && !isBound; j++) {
                isBound = intArrayContains(cTabLine, otherIdx[j]) >= 0;
            }
        }
        return(isBound);
    }

    /**
     * A substituent gets "yl", or "ylidene" when the bond between locantIdx and branchIdx is
     * double, except on a benzo ring. The fields are read directly, so getLocantIdx and
     * getBranchIdx must have filled them first. A parent hydride gets "yl" only when its first
     * connected functional class is acyl, and "" otherwise.
     */
    String getBondSuffix() {
        String bs = "";
        if (!isParentHydride()) {
            bs = "yl";
            if (!(this instanceof RingSystem) || !((RingSystem)this).isBenzoRing()) {
                MolBond b = getBondBetweenAtoms(locantIdx, branchIdx);
                if (b != null) {
                    switch (b.getType()) {
                        case MolBond.DOUBLE : {
                            bs = "ylidene";
                            break;
                        }
                    }
                }
            }
        } else {
            if (cFCGroups != null && cFCGroups.size() > 0) {
                FunctionalClass ffc = (FunctionalClass)cFCGroups.firstElement();
                bs = ffc.isAcylFC() ? "yl" : "";
            }
        }
        return(bs);
    }

    /**
     * Used with getSubstName by the named form of isNewInstance to decide which stored matches to
     * compare against.
     */
    abstract String getDictName();
    
    abstract String getSubstName();

}
