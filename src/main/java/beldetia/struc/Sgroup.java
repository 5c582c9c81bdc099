package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class of S-groups (superatoms, brackets ...): a named set of atoms of a molecule.
 */
public class Sgroup implements Serializable {
    private static final long serialVersionUID = 1L;

    protected Molecule parentMol;
    protected List<MolAtom> atoms = new ArrayList<MolAtom>();

    public Molecule getParentMolecule() {
        return parentMol;
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public void add(MolAtom a) {
        atoms.add(a);
    }

    public boolean hasAtom(MolAtom a) {
        return atoms.contains(a);
    }

    /** Whether the group's atoms are hidden behind an abbreviation (see contractInto). */
    public boolean isContracted() {
        return contractedEnds != null;
    }

    /** While contracted: each crossing bond with the group atom it ended at. */
    private Map<MolBond, MolAtom> contractedEnds;

    /** While contracted: the graph that held the atoms. */
    private MoleculeGraph contractedIn;

    /**
     * Takes the group's atoms, and the bonds among them, out of the molecule and puts the atom
     * in their place: the crossing bonds end at it. False if already contracted or not in a
     * molecule.
     */
    protected boolean contractInto(MolAtom sa) {
        if (contractedEnds != null || parentMol == null || atoms.isEmpty()) {
            return false;
        }
        // the graph that holds the atoms (an R-group molecule's root holds them, not the R-group molecule)
        MoleculeGraph g = atoms.get(0).getParent() != null ? atoms.get(0).getParent() : parentMol;
        contractedIn = g;
        Map<MolBond, MolAtom> ends = new java.util.LinkedHashMap<MolBond, MolAtom>();
        for (MolBond b : findCrossingBonds()) {
            ends.put(b, atoms.contains(b.getAtom1()) ? b.getAtom1() : b.getAtom2());
        }
        int index = g.nodes.size();
        for (MolAtom a : atoms) {
            index = Math.min(index, Math.max(0, g.nodes.indexOf(a)));
        }
        for (MolAtom a : atoms) {
            a.getImplicitHcount(); // counted while the atom still has all its bonds
            g.nodes.remove(a);
            for (CEdge e : a.edges) {
                if (!ends.containsKey(e)) {
                    g.edgeList.remove(e);
                }
            }
        }
        // the superatom takes the place of the first atom, so expanding gives the same order
        g.nodes.add(Math.min(index, g.nodes.size()), sa);
        sa.parent = g;
        for (Map.Entry<MolBond, MolAtom> e : ends.entrySet()) {
            moveEnd(e.getKey(), e.getValue(), sa);
        }
        contractedEnds = ends;
        return true;
    }

    /** Puts the group's atoms and bonds back in place of the atom; false if not contracted. */
    protected boolean expandFrom(MolAtom sa) {
        if (contractedEnds == null) {
            return false;
        }
        MoleculeGraph g = contractedIn;
        int index = Math.max(0, g.nodes.indexOf(sa));
        g.nodes.remove(sa);
        sa.parent = null;
        for (Map.Entry<MolBond, MolAtom> e : contractedEnds.entrySet()) {
            moveEnd(e.getKey(), sa, e.getValue());
        }
        for (MolAtom a : atoms) {
            g.nodes.add(Math.min(index++, g.nodes.size()), a);
            a.parent = g;
        }
        for (MolAtom a : atoms) {
            for (CEdge e : a.edges) {
                if (atoms.contains(((MolBond) e).getOtherAtom(a)) && !g.edgeList.contains(e)) {
                    g.edgeList.add(e);
                }
            }
        }
        contractedEnds = null;
        return true;
    }

    /** The group atom that the crossing bond ends at while the group is contracted, or null. */
    protected MolAtom getContractedEnd(MolBond b) {
        return contractedEnds == null ? null : contractedEnds.get(b);
    }

    /** Sets the group atom that a bond added to the contracted group's atom goes to on expanding. */
    protected void setContractedEnd(MolBond b, MolAtom inner) {
        contractedEnds.put(b, inner);
    }

    private static void moveEnd(MolBond b, MolAtom from, MolAtom to) {
        if (b.node1 == from) {
            b.node1 = to;
        } else {
            b.node2 = to;
        }
        from.edges.remove(b);
        to.edges.add(b);
    }

    /** Shows the group's atoms; the base group always shows them. */
    public void expand() {
    }

    /** A copy holding the atoms that map gives for this group's atoms. */
    public Sgroup cloneSgroup(Map<MolAtom, MolAtom> map) {
        Sgroup sg = newSgroup();
        for (MolAtom a : atoms) {
            sg.atoms.add(map.get(a));
        }
        for (beldetia.struc.graphics.MBracket b : brackets) {
            MPoint[] p = new MPoint[b.getPointCount()];
            for (int i = 0; i < p.length; i++) {
                p[i] = new MPoint(b.getPoint(i).getLocation());
            }
            sg.brackets.add(new beldetia.struc.graphics.MBracket(b.getBracketOrientation(), p));
        }
        sg.typeCode = typeCode;
        sg.subscript = subscript;
        return sg;
    }

    /** An empty group of the same kind and settings, for cloneSgroup. */
    protected Sgroup newSgroup() {
        return new Sgroup();
    }

    // ---- used by the painter: a plain group has no brackets, scripts or children ----

    public SgroupType getSgroupType() {
        return SgroupType.GENERIC;
    }

    /** Type codes of S-groups, as {@link #getType()} gives them. */
    public static final int ST_GENERIC = 0, ST_MIXTURE = 12, ST_COMPONENT = 13, ST_SUPERATOM = 3,
        ST_MULTIPLE = 4, ST_SRU = 5, ST_COPOLYMER = 6, ST_FORMULATION = 9, ST_MULTICENTER = 8,
        ST_MONOMER = 7, ST_DATA = 10;

    /** The type code of a plain group read as a mixture, component or formulation; -1 otherwise. */
    private int typeCode = -1;
    private String subscript;

    /** Makes this plain group one of the kinds without a class of their own (ST_COMPONENT ...). */
    public void setType(int type) {
        typeCode = type;
    }

    /** Sets the subscript of a plain group, e.g. "c1" for the first ordered component. */
    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }

    /** Whether this is a component numbered for its formulation's order ("c1", "c2" ...). */
    public boolean isOrderedComponentSgroup() {
        return getType() == ST_COMPONENT && getSubscript() != null && getSubscript().matches("c[0-9]+");
    }

    /** The type code of the group's kind. */
    public int getType() {
        if (typeCode >= 0) {
            return typeCode;
        }
        switch (getSgroupType()) {
            case SUPERATOM: return ST_SUPERATOM;
            case MULTIPLE: return ST_MULTIPLE;
            case MULTICENTER: return ST_MULTICENTER;
            case REPEATING_UNIT: return ST_SRU;
            case DATA: return ST_DATA;
            default: return ST_GENERIC;
        }
    }

    public int getXState() {
        return 0;
    }

    /** The brackets drawn around the group, in the document of its molecule. */
    protected final java.util.ArrayList<beldetia.struc.graphics.MBracket> brackets
        = new java.util.ArrayList<beldetia.struc.graphics.MBracket>();

    public java.util.ArrayList<beldetia.struc.graphics.MBracket> getBrackets() {
        return brackets;
    }

    public int getBracketCount() {
        return getBrackets().size();
    }

    public boolean hasBrackets() {
        return false;
    }

    public boolean isBracketVisible() {
        return hasBrackets();
    }

    public boolean isVisible() {
        return true;
    }

    public String getSubscript() {
        return subscript == null ? "" : subscript;
    }

    public String getSuperscript() {
        return "";
    }

    protected Sgroup parentSgroup;
    protected final List<Sgroup> childSgroups = new ArrayList<Sgroup>();

    public int getChildSgroupCount() {
        return childSgroups.size();
    }

    public Sgroup getChildSgroup(int i) {
        return childSgroups.get(i);
    }

    public Sgroup getParentSgroup() {
        return parentSgroup;
    }

    /** Makes the group a child of p (null: of none). */
    public void setParentSgroup(Sgroup p) {
        if (parentSgroup != null) {
            parentSgroup.childSgroups.remove(this);
        }
        parentSgroup = p;
        if (p != null) {
            p.childSgroups.add(this);
        }
    }

    /** Connectivity of a repeating unit: 2 for head-to-tail. */
    public int getConnectivity() {
        return 2;
    }

    /** The bonds between the group's atoms and the other atoms. */
    public MolBond[] findCrossingBonds() {
        List<MolBond> r = new ArrayList<MolBond>();
        for (MolAtom a : atoms) {
            for (int i = 0; i < a.getBondCount(); i++) {
                if (!atoms.contains(a.getBond(i).getOtherAtom(a))) {
                    r.add(a.getBond(i));
                }
            }
        }
        return r.toArray(new MolBond[0]);
    }

    /** Where the charge shows: 2 on the bracket, 0 on the atoms. */
    public int getChargeLocation() {
        return 0;
    }

    public int getTotalCharge() {
        int c = 0;
        for (MolAtom a : atoms) {
            c += a.getCharge();
        }
        return c;
    }

    /** The group's atoms and the bonds among them as a graph. */
    public MoleculeGraph getSgroupGraph() {
        MoleculeGraph g = new MoleculeGraph();
        for (MolAtom a : atoms) {
            g.nodes.add(a);
        }
        for (MolAtom a : atoms) {
            for (CEdge e : a.edges) {
                if (atoms.contains(((MolBond) e).getOtherAtom(a)) && !g.edgeList.contains(e)) {
                    g.edgeList.add(e);
                }
            }
        }
        return g;
    }

    // ---- used by the editor ----

    /** A new molecule of copies of the group's atoms, the bonds among them and the group. */
    public Molecule createMolecule() {
        Molecule m = new Molecule();
        Map<MolAtom, MolAtom> map = new java.util.HashMap<MolAtom, MolAtom>();
        for (MolAtom a : atoms) {
            MolAtom c = a.cloneAtom();
            map.put(a, c);
            m.add(c);
        }
        for (MolAtom a : atoms) {
            for (int i = 0; i < a.getBondCount(); ++i) {
                MolBond b = a.getBond(i);
                MolAtom o = b.getOtherAtom(a);
                if (map.containsKey(o) && m.indexOf(b) < 0 && map.get(a).getBondTo(map.get(o)) == null) {
                    m.add(b.cloneBond(map.get(b.getAtom1()), map.get(b.getAtom2())));
                }
            }
        }
        m.addSgroup(cloneSgroup(map));
        return m;
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    /** Whether some, not all, of the group's atoms are in the selection. */
    public boolean isPartSelected(SelectionMolecule sel) {
        int n = 0;
        for (MolAtom a : atoms) {
            if (sel.indexOf(a) >= 0) {
                ++n;
            }
        }
        return n > 0 && n < atoms.size();
    }

    public boolean contains(MolAtom a) {
        return hasAtom(a);
    }

    /** Index of the atom in the group, or -1. */
    public int indexOf(MolAtom a) {
        return atoms.indexOf(a);
    }
}
