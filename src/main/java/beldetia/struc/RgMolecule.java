package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * An R-group molecule: a root structure (scaffold) with R-atoms, and R-group definitions, each
 * with an id, its Rlogic and its member molecules. Atom and bond indexes run over the union:
 * the root's atoms first, then the members' atoms, definition by definition.
 */
public class RgMolecule extends Molecule implements RgMoleculeGraphIface {
    private static final long serialVersionUID = 1L;

    /** One R-group definition. */
    protected static class Rgroup implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        /** Bit 31: RestH; bits 16-30: the id of the R-group this one depends on. */
        int rlogic;
        String range = "";
        final List<Molecule> members = new ArrayList<Molecule>();
    }

    protected Molecule root = new Molecule();
    protected final List<Rgroup> rgroups = new ArrayList<Rgroup>();

    public Molecule getRoot() {
        return root;
    }

    public MoleculeGraph getRootG() {
        return root;
    }

    public void setRoot(Molecule m) {
        root = m;
        m.parentGraph = this;
    }

    @Override
    public MoleculeGraph getGraphUnion() {
        MoleculeGraph u = new MoleculeGraph();
        addToUnion(u, root);
        for (Rgroup g : rgroups) {
            for (Molecule m : g.members) {
                addToUnion(u, m);
            }
        }
        return u;
    }

    /** Lists the atoms and bonds of m in u without changing their parent. */
    protected static void addToUnion(MoleculeGraph u, MoleculeGraph m) {
        MoleculeGraph g = m.getGraphUnion();
        for (int i = 0; i < g.getAtomCount(); i++) {
            u.nodes.add(g.getAtom(i));
        }
        for (int i = 0; i < g.getBondCount(); i++) {
            u.edgeList.add(g.getBond(i));
        }
    }

    @Override
    public void add(MolAtom a) {
        if (a.getParent() == null || indexOf(a) < 0) {
            root.add(a);
        }
    }

    /** The atoms and bonds of the graph, into the root. */
    @Override
    public void fuse(MoleculeGraph g) {
        root.fuse(g);
    }

    // a bond that joins an R-group member's atom to a fragment of the root whose R-atoms do not lead to that member
    // (what was drawn or put down apart) moves that fragment into the member
    @Override
    public void add(MolBond b, boolean check) {
        MoleculeGraph p = b.getAtom1().getParent(), q = b.getAtom2().getParent();
        MolAtom r = p == root ? b.getAtom1() : b.getAtom2();
        MoleculeGraph m = p == root ? q : p;
        java.util.Set<MolAtom> frag = p != q && r.getParent() == root && m != null ? drawnApart(r, m) : null;
        if (frag != null) {
            for (MolAtom a : frag) {
                root.nodes.remove(a);
                m.nodes.add(a);
                a.parent = m;
                for (int i = 0; i < a.getBondCount(); i++) {
                    if (root.edgeList.remove(a.getBond(i))) {
                        m.edgeList.add(a.getBond(i));
                    }
                }
            }
            p = m;
        }
        (p == null ? root : p).add(b, check);
    }

    /** The root atoms of the fragment of the atom, or null where its R-atoms lead to the member (its scaffold). */
    private java.util.Set<MolAtom> drawnApart(MolAtom start, MoleculeGraph m) {
        java.util.Set<MolAtom> frag = new java.util.LinkedHashSet<MolAtom>();
        java.util.Set<Integer> reached = new java.util.HashSet<Integer>();
        java.util.Deque<MolAtom> todo = new java.util.ArrayDeque<MolAtom>();
        todo.add(start);
        while (!todo.isEmpty()) {
            MolAtom a = todo.poll();
            if (a.getParent() == root && frag.add(a)) {
                for (int i = 0; i < a.getBondCount(); i++) {
                    todo.add(a.getLigand(i));
                }
            }
            // an R-atom leads to its R-group's members, and through their R-atoms further
            int g = a.getAtno() == MolAtom.RGROUP && reached.add(a.getRgroup()) ? findRgroupIndex(a.getRgroup()) : -1;
            for (int j = 0; g >= 0 && j < getRgroupMemberCount(g); j++) {
                if (getRgroupMember(g, j) == m) {
                    return null;
                }
                todo.addAll(java.util.Arrays.asList(getRgroupMember(g, j).getAtomArray()));
            }
        }
        return frag;
    }

    @Override
    public void removeBond(MolBond b) {
        MoleculeGraph p = b.getParent();
        (p == null ? root : p).removeBond(b);
    }

    @Override
    public void removeAtom(MolAtom a) {
        MoleculeGraph p = a.getParent();
        (p == null ? root : p).removeAtom(a);
    }

    // S-groups are the root's, as its atoms are (the painter reads them from the root)
    @Override
    public int getSgroupCount() {
        return root.getSgroupCount();
    }

    @Override
    public Sgroup getSgroup(int i) {
        return root.getSgroup(i);
    }

    @Override
    public Sgroup[] getSgroupArray() {
        return root.getSgroupArray();
    }

    @Override
    public void addSgroup(Sgroup sg) {
        root.addSgroup(sg);
    }

    @Override
    public int indexOf(Sgroup sg) {
        return root.indexOf(sg);
    }

    @Override
    public void removeSgroup(Sgroup sg) {
        root.removeSgroup(sg);
    }

    @Override
    public boolean expandSgroups() {
        return root.expandSgroups();
    }

    @Override
    public int getDim() {
        return root.getDim();
    }

    @Override
    public void setDim(int d) {
        root.setDim(d);
        for (Rgroup g : rgroups) {
            for (Molecule m : g.members) {
                m.setDim(d);
            }
        }
    }

    public int getRgroupCount() {
        return rgroups.size();
    }

    public int getRgroupId(int i) {
        return rgroups.get(i).id;
    }

    /** Index of the definition with the given id, or -1. */
    public int findRgroupIndex(int id) {
        for (int i = 0; i < rgroups.size(); i++) {
            if (rgroups.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    public int getRgroupMemberCount(int i) {
        return rgroups.get(i).members.size();
    }

    public Molecule getRgroupMember(int i, int j) {
        return rgroups.get(i).members.get(j);
    }

    /**
     * Adds a member to the definition with the given id; the definition is created if there is
     * none.
     *
     * @return the index of the definition
     */
    public int addRgroup(int id, Molecule member) {
        int i = findRgroupIndex(id);
        if (i < 0) {
            Rgroup g = new Rgroup();
            g.id = id;
            rgroups.add(g);
            i = rgroups.size() - 1;
        }
        rgroups.get(i).members.add(member);
        return i;
    }

    /** Removes the i-th definition with its members. */
    public void removeRgroup(int i) {
        rgroups.remove(i);
    }

    public int getRlogic(int i) {
        return rgroups.get(i).rlogic;
    }

    public void setRlogic(int i, int rlogic) {
        rgroups.get(i).rlogic = rlogic;
    }

    public String getRlogicRange(int i) {
        return rgroups.get(i).range;
    }

    public void setRlogicRange(int i, String range) {
        rgroups.get(i).range = range == null ? "" : range;
    }

    @Override
    public boolean isQuery() {
        return super.isQuery() || !rgroups.isEmpty();
    }

    @Override
    public Molecule newInstance() {
        return new RgMolecule();
    }

    /** The fragments of the root (R-group definitions stay here). */
    @Override
    public Molecule[] convertToFrags() {
        return root.convertToFrags();
    }

    @Override
    public Molecule cloneMolecule() {
        RgMolecule m = (RgMolecule) newInstance();
        m.name = name;
        m.properties.putAll(properties);
        m.setRoot(root.cloneMolecule());
        for (Rgroup g : rgroups) {
            int i = -1;
            for (Molecule member : g.members) {
                i = m.addRgroup(g.id, member.cloneMolecule());
            }
            if (i < 0) {
                Rgroup c = new Rgroup();
                c.id = g.id;
                m.rgroups.add(c);
                i = m.rgroups.size() - 1;
            }
            m.rgroups.get(i).rlogic = g.rlogic;
            m.rgroups.get(i).range = g.range;
        }
        for (Bridge b : bridges) {
            m.addRgroupBridge(b.id);
            for (Molecule member : b.members) {
                m.addRgroupBridgeMember(b.id, member.cloneMolecule());
            }
        }
        return m;
    }

    // ---- used by the painter ----

    {
        root.parentGraph = this;
    }

    public MoleculeGraph getRgroupMemberG(int i, int j) {
        return getRgroupMember(i, j);
    }

    public String getRgroupDisplayLabel(int i) {
        return "R" + getRgroupId(i);
    }

    /** The highest attachment point order of the members of the R-group with the id. */
    public int getMaxAttachmentPointOrder(int id) {
        int i = findRgroupIndex(id);
        int max = 0;
        for (int j = 0; i >= 0 && j < getRgroupMemberCount(i); j++) {
            Molecule m = getRgroupMember(i, j);
            for (int k = 0; k < m.getAtomCount(); k++) {
                max = Math.max(max, 32 - Integer.numberOfLeadingZeros(m.getAtom(k).getAttach()));
            }
        }
        return max;
    }

    /**
     * Moves the R-group members that hold some of the atoms into the root (their definitions
     * lose them).
     *
     * @return the number of members moved
     */
    public int unRgroupAtoms(java.util.Set<MolAtom> atoms) {
        int n = 0;
        for (Rgroup g : rgroups) {
            for (int j = g.members.size() - 1; j >= 0; --j) {
                Molecule m = g.members.get(j);
                boolean hit = false;
                for (MolAtom a : atoms) {
                    hit |= m.indexOf(a) >= 0;
                }
                if (hit) {
                    g.members.remove(j);
                    root.fuse(m);
                    ++n;
                }
            }
        }
        return n;
    }

    /**
     * Makes the selected atoms (a fragment of the root bound to nothing else) a new member of
     * the R-group of the id, and puts an R-atom of that id at their centre in the root.
     */
    public void replaceAtomsWithNewRgroup(SelectionMolecule sel, int id) {
        MolAtom[] atoms = sel.getAtomArray();
        if (atoms.length == 0) {
            return;
        }
        DPoint3 c = sel.calcCenter();
        Molecule member = new Molecule();
        member.setDim(root.getDim());
        java.util.Set<MolBond> bonds = new java.util.LinkedHashSet<MolBond>();
        for (MolAtom a : atoms) {
            for (int i = 0; i < a.getBondCount(); ++i) {
                bonds.add(a.getBond(i));
            }
        }
        for (MolBond b : bonds) {
            root.removeBond(b);
        }
        for (MolAtom a : atoms) {
            root.removeAtom(a);
            member.add(a);
            a.setSelected(false);
        }
        for (MolBond b : bonds) {
            member.add(b);
        }
        sel.removeAll();
        addRgroup(id, member);
        MolAtom r = new MolAtom(MolAtom.RGROUP, c.x, c.y, c.z);
        r.setRgroup(id);
        root.add(r);
    }

    // ---- R-group bridges ----

    /** A bridge: members that stand for its two R-atoms together, one more choice beside them. */
    protected static class Bridge implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        RgroupBridgeId id;
        final List<Molecule> members = new ArrayList<Molecule>();
    }

    protected final List<Bridge> bridges = new ArrayList<Bridge>();

    public int getRgroupBridgeCount() {
        return bridges.size();
    }

    public RgroupBridgeId getRgroupBridgeId(int i) {
        return bridges.get(i).id;
    }

    /** Index of the bridge with the id, or -1. */
    public int findRgroupBridgeIndex(RgroupBridgeId id) {
        for (int i = 0; i < bridges.size(); i++) {
            if (bridges.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public int getRgroupBridgeMemberCount(int i) {
        return bridges.get(i).members.size();
    }

    public Molecule getRgroupBridgeMember(int i, int j) {
        return bridges.get(i).members.get(j);
    }

    /** Adds the bridge with no members if there is none; returns its index. */
    public int addRgroupBridge(RgroupBridgeId id) {
        int i = findRgroupBridgeIndex(id);
        if (i < 0) {
            Bridge b = new Bridge();
            b.id = id;
            bridges.add(b);
            i = bridges.size() - 1;
        }
        return i;
    }

    /** Adds a member to the bridge (created if there is none); returns the bridge's index. */
    public int addRgroupBridgeMember(RgroupBridgeId id, Molecule member) {
        int i = addRgroupBridge(id);
        bridges.get(i).members.add(member);
        return i;
    }

    public void removeRgroupBridge(int i) {
        bridges.remove(i);
    }

    @Override
    public RgMolecule cloneMoleculeWithDocument() {
        return (RgMolecule) super.cloneMoleculeWithDocument();
    }
}
