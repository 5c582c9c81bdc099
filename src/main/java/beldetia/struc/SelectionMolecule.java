package beldetia.struc;

/**
 * A selection: a graph of atoms and bonds that belong to another molecule. Adding or removing
 * them here leaves the atoms' parent and bonds untouched.
 */
public class SelectionMolecule extends MoleculeGraph {
    private static final long serialVersionUID = 1L;

    @Override
    public void add(MolAtom a) {
        if (!nodes.contains(a)) {
            nodes.add(a);
        }
    }

    @Override
    public void add(MolBond b, boolean check) {
        if (!edgeList.contains(b)) {
            edgeList.add(b);
        }
    }

    @Override
    public void removeBond(MolBond b) {
        edgeList.remove(b);
    }

    /** Removes the atom and the selected bonds at it. */
    @Override
    public void removeAtom(MolAtom a) {
        for (int i = edgeList.size() - 1; i >= 0; --i) {
            MolBond b = (MolBond) edgeList.get(i);
            if (b.getAtom1() == a || b.getAtom2() == a) {
                edgeList.remove(i);
            }
        }
        nodes.remove(a);
    }

    public void removeAll() {
        nodes.clear();
        edgeList.clear();
    }

    @Override
    public void clear() {
        removeAll();
    }

    /** Selects the bonds of the molecule whose two atoms are both selected. */
    @Override
    public void regenEdges() {
        edgeList.clear();
        for (CNode n : nodes) {
            MolAtom a = (MolAtom) n;
            for (int i = 0; i < a.getBondCount(); ++i) {
                MolBond b = a.getBond(i);
                if (!edgeList.contains(b) && nodes.contains(b.getOtherAtom(a))) {
                    edgeList.add(b);
                }
            }
        }
    }

    /** Puts the same atoms and bonds (not copies) into the other graph. */
    public void clonelesscopy(MoleculeGraph g) {
        g.clear();
        for (CNode n : nodes) {
            g.add((MolAtom) n);
        }
        for (CEdge e : edgeList) {
            g.add((MolBond) e, false);
        }
    }
}
