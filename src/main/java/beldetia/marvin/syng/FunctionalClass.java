package beldetia.marvin.syng;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Functional classes constitute a set of special substructures in the query
 * molecule. They are specially treated, because the parts corresponding to the
 * composite and parent nodes are determined by connection points rather than
 * by partitioning.<br>
 * The connection points of a functional class might be e.g. linking and/or
 * stem atoms. Stem atoms are attached to the parent node, while a linking atom
 * connect the functional class with another functional class, e.g. in a ring to
 * determine the atoms of a fused ring system.<br>
 * Groups of the functional class appear both as composite nodes and as parent
 * nodes binded to other sub-nodes.
 */
public class FunctionalClass extends CompositeMoleculeElement {
    String dictName;
    Vector stemAtoms = new Vector();
    Vector linkAtoms = new Vector();
    CompositeMoleculeElement link;
    CompositeMoleculeElement stem;
    MolAtom ringStartAtom = null;

    public FunctionalClass(Molecule m) {
        pMol = m;
    }

    String getGroupName(boolean needsParentheses)
    // Gives the name for one defined functional group.
    {
        return "FC";
    }

    void setupConnectionNodes(int[] leafNodes, int[] parentNodes)
    // Sets nodes to which functional groups of this functional class
    // are bound to.
    {
        // Only the first node of each array is used. A null or empty array keeps the previous
        // index.
        if (leafNodes != null && leafNodes.length > 0) {
            branchIdx = leafNodes[0];
        }

        if (parentNodes != null && parentNodes.length > 0) {
            locantIdx = parentNodes[0];
        }
    }

    String getNodeName()
    // Gives the name for the parent node.
    {
        return getNodeName(false);
    }

    String getNodeName(boolean isFunctionalised) // use dictionary name
    {
        String nodeName = new String();
        String qn = originalQuery.getName();

        if ((qn.indexOf("parent") >= 0) && isParentHydride()) {
            nodeName = dictName;
        } else if ((qn.indexOf("anh") >= 0) && isParentHydride()) {
            // Takes the second whitespace-separated token of dictName, e.g. "a b" yields "b".
            // dictName needs at least two tokens here.
            StringTokenizer st = new StringTokenizer(dictName);
            String anhPart = st.nextToken();
            anhPart = st.nextToken();
            nodeName = anhPart;
        } else {
            nodeName = dictName;
        }

        String locantStr = "";

        if (qn.indexOf("loc") >= 0) {
            locantStr = parent.getLocantLabel(locantIdx);

            if (locantStr.length() > 0) {
                // A locant "2" turns the name "x" into "-2-x". An empty locant leaves the name
                // unchanged.
                nodeName = "-" + locantStr + "-" + nodeName;
            }
        }

        return nodeName;
    }

    Molecule getQueryMol() {
        return originalQuery;
    }

    void setQueryMol(Molecule qm) {
        originalQuery = qm;
    }

    String getPrefixName(){
      return dictName;
    }

    String getSuffixName()
    // gives the suffix name for getting the name of the parent node
    {
        return getNodeName(false);
    }

    Vector getAnchors()
    // stores the connection points where the associatd composite
    // element locates (as anchors are also disconnection points)
    {
        // Filled only while empty, so repeated calls add nothing twice. Link atoms always precede
        // stem atoms.
        if (anchors.size() == 0) {
            for (int i = 0; i < linkAtoms.size(); i++) {
                anchors.add(linkAtoms.elementAt(i));
            }

            for (int i = 0; i < stemAtoms.size(); i++) {
                anchors.add(stemAtoms.elementAt(i));
            }
        }

        return anchors;
    }

    void setAnchors(Molecule query, int cpIndices[])
    // Finds anchor atoms of this functional class on the target structure.
    {
        for (int i = 0; i < query.getAtomCount(); i++) {
            MolAtom a = query.getAtom(i);
            String alias = a.getAliasstr();

            if (alias != null) {
                if (alias.compareTo("link") == 0) {
                    // cpIndices maps query atom i to a target atom index and needs an entry for
                    // every query atom.
                    linkAtoms.add(pMol.getAtom(cpIndices[i]));
                } else if (alias.compareTo("stem") == 0) {
                    stemAtoms.add(pMol.getAtom(cpIndices[i]));
                }
            }
        }

        // Same fill rule as getAnchors, link atoms first, so anchors set earlier are kept.
        if (anchors.size() == 0) {
            for (int i = 0; i < linkAtoms.size(); i++) {
                anchors.add(linkAtoms.elementAt(i));
            }

            for (int i = 0; i < stemAtoms.size(); i++) {
                anchors.add(stemAtoms.elementAt(i));
            }
        }
    }

    Vector getStemAtoms() {
        return stemAtoms;
    }

    Vector getLinkAtoms(){
        return linkAtoms;
    }

    String getDictName(){
        return dictName;
    }

    int getCarbonCountFromStem(MolAtom a)
    // Calculates the number of carbons found by a breadth first search from
    // the input atom within the functional group of this functional class
    // that is linked to the input atom.
    {
        int carbonCount = 0;
        boolean connectedChildFound = false;

        // Stops at the first child whose first connection point is the given atom. Returns 0 when
        // no child matches.
        for (int i = 0; (i < childrenSize()) && !connectedChildFound; i++) {
            CompositeMoleculeElement cn = (CompositeMoleculeElement) getChild(i);
            int cNodes[] = cn.findConnectionPoints(this);

            if (cNodes != null && cNodes.length > 0) {
                MolAtom connAtom = pMol.getAtom(cNodes[0]);

                if (connAtom == a) {
                    int childCarbons[] = cn.getCarbons(cn.getCompositeIndices());

                    BreadthFirstSearch bfs = new BreadthFirstSearch(pMol.getCtab());
                    bfs.setRootNode(cNodes[0]);

                    int branchAtoms[] = bfs.doBreadthFirstSearch(childCarbons);

                    carbonCount = branchAtoms.length;
                    connectedChildFound = true;
                }
            }
        }

        return carbonCount;
    }

    void generateIUPACNumbering() {
        if (isGroupCyclic()) {
            int ringOrder[] = getRingAtomIndices();

            String forwardStr = new String();
            int ringStartIdx = pMol.indexOf(ringStartAtom);
            int startIdx = intArrayContains(ringOrder, ringStartIdx);
            // Both walks start at ringStartAtom and wrap at the array ends, so in a 6-ring with
            // startIdx 5 the forward neighbour is index 0, and with startIdx 0 the backward
            // neighbour is index 5.
            int dirIdx = (startIdx == ringOrder.length - 1) ? 0 : startIdx + 1;

            int forwardOrder[] = reorderRing(startIdx, dirIdx, ringOrder);
            forwardStr = generateConnectedGroupString(cFGroups, ringStartAtom,
                    forwardOrder);
            // Connection positions come first in each string, so they are compared before branch
            // positions.
            forwardStr += generateBranchNumString(forwardOrder);

            String backwardStr = new String();
            dirIdx = (startIdx == 0) ? ringOrder.length - 1 : startIdx - 1;

            int backwardOrder[] = reorderRing(startIdx, dirIdx, ringOrder);
            backwardStr = generateConnectedGroupString(cFGroups, ringStartAtom,
                    backwardOrder);
            backwardStr += generateBranchNumString(backwardOrder);

            int maxIdx = 0;

            for (int i = 0; i < compositeIndices.length; i++) {
                if (maxIdx < compositeIndices[i]) {
                    maxIdx = compositeIndices[i];
                }
            }

            // Sized by the largest composite atom index so it can be indexed directly by molecule
            // atom index. Atoms outside the chosen ring order keep 0.
            IUPAC_Numbering = new int[maxIdx + 1];

            // The lexicographically smaller locant string wins, and ties go to the backward order.
            // Since each position is one character, "13" beats "2", so the lower first point of
            // difference decides.
            if (forwardStr.compareTo(backwardStr) < 0) {
                for (int i = 0; i < forwardOrder.length; i++) {
                    IUPAC_Numbering[forwardOrder[i]] = i + 1;
                }
            } else {
                for (int i = 0; i < backwardOrder.length; i++) {
                    IUPAC_Numbering[backwardOrder[i]] = i + 1;
                }
            }
        } else if ((querySMI.indexOf("loc") >= 0) || linkAtomsNeedLocants()) {
            int maxIdx = 0;
            for (int i = 0; i < compositeIndices.length; i++) {
                if (maxIdx < compositeIndices[i]) {
                    maxIdx = compositeIndices[i];
                }
            }
            IUPAC_Numbering = new int[maxIdx + 1];
            // Numbering is copied from the atom maps, so every composite atom is expected to have
            // an Integer entry there.
            if (atomMaps != null) {
                for (int i = 0; i < compositeIndices.length; i++) {
                    MolAtom a = pMol.getAtom(compositeIndices[i]);
                    Integer aMap = (Integer) atomMaps.get(a);
                    IUPAC_Numbering[compositeIndices[i]] = aMap.intValue();
                }
            }
        }
    }

    String generateConnectedGroupString(Vector groupV, MolAtom a1, int ringOrder[])
    // generates the string representing ring nodes (with respect to their connections)
    // to the functional groups using the arbitrarily chosen ring numbers of the
    // given ring (ring positions written as base-32 digits)
    {
        String str = new String();

        for (int i = 0; i < ringOrder.length; i++) {
            int atomIdx = ringOrder[i];
            MolAtom a = pMol.getAtom(atomIdx);

            for (int j = 0; (groupV != null) && (j < groupV.size()); j++) {
                CompositeMoleculeElement g = (CompositeMoleculeElement) groupV.elementAt(j);

                if (g.isGroupConnectedTo(a)) {
                    // One digit is added per connected group, so an atom bound to two groups
                    // repeats its position. Positions above 9 become letters, e.g. 10 gives 'a'.
                    str += (new Character(Character.forDigit(i + 1, 32))).toString();
                }
            }
        }

        return str;
    }

    String generateBranchNumString(int ringOrder[])
    // generates the string representing ring nodes (with respect to their branches)
    // to the functional groups using the arbitrarily chosen ring numbers of the
    // given ring as above
    {
        String branchStr = new String();

        for (int i = 0; i < ringOrder.length; i++) {
            MolAtom a = pMol.getAtom(ringOrder[i]);
            int bc = a.getBondCount();

            // Only ring atoms with more than two bonds can carry a branch. One digit is added for
            // each bond leaving the composite atoms.
            if (bc > 2) {
                for (int j = 0; j < bc; j++) {
                    MolBond bond = a.getBond(j);
                    MolAtom other = bond.getOtherAtom(a);
                    int otherIdx = pMol.indexOf(other);

                    if ((intArrayContains(compositeIndices, otherIdx) < 0)) {
                        branchStr += (new Character(Character.forDigit(i + 1, 32))).toString();
                    }
                }
            }
        }

        return branchStr;
    }

    int[] getLinkIndices()
    // Gives the link atoms of the functional class in the target structure.
    {
        int linkIndices[] = new int[linkAtoms.size()];

        for (int i = 0; i < linkIndices.length; i++) {
            MolAtom a = (MolAtom) linkAtoms.elementAt(i);
            linkIndices[i] = pMol.indexOf(a);
        }

        // Returns null rather than an empty array when there are no link atoms.
        return (linkIndices.length > 0) ? linkIndices : null;
    }

    boolean needsSpace() {
        boolean needsSpace = true;

        String qn = originalQuery.getName();

        // The text "nosp" anywhere in the query name suppresses the space.
        if (qn.indexOf("nosp") >= 0) {
            needsSpace = false;
        }
        return needsSpace;
    }

    boolean ringOverlapsWith(FunctionalClass fc)
    // Gives true if this functional class overlaps with the input one in a
    // common ring system.
    {
        boolean ringOverlaps = false;

        if (isGroupCyclic() && fc.isGroupCyclic()) {
            int myIndices[] = getRingAtomIndices();
            int fcIndices[] = fc.getRingAtomIndices();

            // Containment is checked in both directions, so the two rings must cover the same atom
            // set.
            if (intArrayContains(myIndices, fcIndices) &&
                    intArrayContains(fcIndices, myIndices)) {
                ringOverlaps = true;
            }
        }

        return ringOverlaps;
    }

    boolean linkAtomsNeedLocants()
    // gives true if the query molecule needs to link atoms be locanted
    {
        boolean needsLocant = false;
        StringTokenizer st = new StringTokenizer(querySMI);
        String lastToken = "";

        // Keeps only the last whitespace-separated token of querySMI, which must not be blank.
        do {
            lastToken = st.nextToken();
        } while (st.hasMoreTokens());

        if (lastToken.indexOf("link") >= 0) {
            needsLocant = true;
        }

        return needsLocant;
    }

    String getSubstName() {
        return null;
    }

    boolean isAcylFC() {
        // Matches "ac" anywhere in querySMI, not just as a whole token.
        return ((querySMI.indexOf("ac") >= 0));
    }
}
//end of class FunctionalClass
