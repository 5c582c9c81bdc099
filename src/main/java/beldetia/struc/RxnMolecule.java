package beldetia.struc;

import beldetia.struc.graphics.MRArrow;

import java.util.ArrayList;
import java.util.List;

/**
 * A reaction: reactant, product and agent molecules. Atom indexes run over the union of the
 * components in that order (the painter reads types 0 and 1 as the two sides).
 */
public class RxnMolecule extends Molecule {
    private static final long serialVersionUID = 1L;

    public static final int REACTANTS = 0;
    public static final int PRODUCTS = 1;
    public static final int AGENTS = 2;

    @SuppressWarnings("unchecked")
    protected final List<Molecule>[] components = new List[] {
        new ArrayList<Molecule>(), new ArrayList<Molecule>(), new ArrayList<Molecule>() };

    /** Adds a component of the given type: REACTANTS, AGENTS or PRODUCTS. */
    public void addComponent(Molecule m, int type) {
        components[type].add(m);
    }

    private String inputFormat;

    public void setInputFormat(String fmt) {
        inputFormat = fmt;
    }

    public String getInputFormat() {
        return inputFormat;
    }

    /** The component type of structure flags: 0 reactant, 1 product, 2 agent; other bits are ignored. */
    private static int structureType(int flags) {
        int t = flags & 3;
        return t == 0 ? REACTANTS : t == 1 ? PRODUCTS : AGENTS;
    }

    /** The i-th structure of the kind the flags give (0 reactant, 1 product, 2 agent). */
    public Molecule getStructure(int flags, int i) {
        return getComponent(structureType(flags), i);
    }

    /** Adds a structure of the kind the flags give (0 reactant, 1 product, 2 agent). */
    public void addStructure(Molecule m, int flags) {
        addComponent(m, structureType(flags));
    }

    public void removeComponent(int type, int i) {
        components[type].remove(i);
    }

    private int reactionArrowType;

    public void setReactionArrowType(int type) {
        reactionArrowType = type;
    }

    public int getReactionArrowType() {
        return reactionArrowType;
    }

    /**
     * A reaction of the graph's fragments by an arrow from pos[0] to pos[1]: fragments whose
     * centre lies before the arrow are reactants, beyond it products, alongside it agents. The
     * graph is copied; the reaction gets a document of its own.
     */
    public static RxnMolecule createReaction(MoleculeGraph graph, DPoint3[] pos) {
        Molecule copy = new Molecule();
        if (graph instanceof Molecule) {
            copy = ((Molecule) graph).cloneMolecule();
        } else {
            copy.fuse(graph);
        }
        RxnMolecule rxn = new RxnMolecule();
        rxn.dim = graph.getDim();
        rxn.addByArrow(copy.convertToFrags(), pos);
        new MDocument(rxn);
        return rxn;
    }

    private void addByArrow(Molecule[] frags, DPoint3[] pos) {
        double dx = pos[1].x - pos[0].x, dy = pos[1].y - pos[0].y;
        double len2 = Math.max(dx * dx + dy * dy, 1e-12);
        for (Molecule f : frags) {
            DPoint3 c = f.calcCenter();
            double t = ((c.x - pos[0].x) * dx + (c.y - pos[0].y) * dy) / len2;
            addComponent(f, t < 0 ? REACTANTS : t > 1 ? PRODUCTS : AGENTS);
        }
    }

    /** Sorts the atoms into reactants, agents and products again by the arrow from pos[0] to pos[1]. */
    public void rebuildStructures(DPoint3[] pos, int arrowType) {
        Molecule all = new Molecule();
        for (List<Molecule> list : components) {
            for (Molecule m : list) {
                all.fuse(m);
            }
            list.clear();
        }
        all.dim = dim;
        addByArrow(all.convertToFrags(), pos);
        setReactionArrowType(arrowType);
    }

    public int getComponentCount(int type) {
        return components[type].size();
    }

    public Molecule getComponent(int type, int i) {
        return components[type].get(i);
    }

    public int getReactantCount() {
        return getComponentCount(REACTANTS);
    }

    public Molecule getReactant(int i) {
        return getComponent(REACTANTS, i);
    }

    public int getAgentCount() {
        return getComponentCount(AGENTS);
    }

    public Molecule getAgent(int i) {
        return getComponent(AGENTS, i);
    }

    public int getProductCount() {
        return getComponentCount(PRODUCTS);
    }

    public Molecule getProduct(int i) {
        return getComponent(PRODUCTS, i);
    }

    @Override
    public MoleculeGraph getGraphUnion() {
        MoleculeGraph u = new MoleculeGraph();
        for (List<Molecule> list : components) {
            for (Molecule m : list) {
                RgMolecule.addToUnion(u, m);
            }
        }
        return u;
    }

    // the atoms and bonds are the components': a new atom is a component of the type its place by the arrow gives, a
    // bond between two components joins them (the one last added into the other), and adding and removing go to the
    // component that holds them
    private transient Molecule added;

    @Override
    public void add(MolAtom a) {
        if (getComponentID(a) < 0) {
            added = new Molecule();
            added.add(a);
            added.dim = dim;
            addComponent(added, typeAt(a.getLocation()));
        }
    }

    /** The atoms and bonds of the graph, as one new component of the type that its centre's place gives. */
    @Override
    public void fuse(MoleculeGraph g) {
        added = new Molecule();
        added.fuse(g);
        addComponent(added, typeAt(added.calcCenter()));
    }

    /** The type of the point by the reaction arrow; without an arrow a reactant. */
    public int typeAt(DPoint3 p) {
        beldetia.struc.graphics.MPolyline arrow = getItsArrow();
        return arrow == null ? REACTANTS : determineType(p.x, p.y, p.z,
            new DPoint3[] {arrow.getPoint(0).getLocation(), arrow.getPoint(1).getLocation()});
    }

    @Override
    public void add(MolBond b, boolean check) {
        MoleculeGraph p = b.getAtom1().getParent(), q = b.getAtom2().getParent();
        if (p != q && p instanceof Molecule && q instanceof Molecule && getComponentID((Molecule) p) >= 0
            && getComponentID((Molecule) q) >= 0) {
            if (p == added) {
                p = q;
                q = added;
            }
            mergeComponents((Molecule) p, (Molecule) q);
            q = p;
        }
        if (p == null || p == this || q != p) {
            super.add(b, check);
        } else {
            p.add(b, check);
        }
    }

    @Override
    public void removeBond(MolBond b) {
        MoleculeGraph p = b.getParent();
        if (p == null || p == this) {
            super.removeBond(b);
        } else {
            p.removeBond(b);
        }
    }

    @Override
    public void removeAtom(MolAtom a) {
        MoleculeGraph p = a.getParent();
        if (p == null || p == this) {
            super.removeAtom(a);
        } else {
            p.removeAtom(a);
        }
    }

    @Override
    public boolean isReaction() {
        return true;
    }

    @Override
    public Molecule newInstance() {
        return new RxnMolecule();
    }

    @Override
    public Molecule cloneMolecule() {
        RxnMolecule r = new RxnMolecule();
        r.name = name;
        r.dim = dim;
        r.properties.putAll(properties);
        r.reactionArrowType = reactionArrowType;
        r.inputFormat = inputFormat;
        for (int t = 0; t < components.length; t++) {
            for (Molecule m : components[t]) {
                r.addComponent(m.cloneMolecule(), t);
            }
        }
        if (reactionArrow != null) {
            r.reactionArrow = new MRArrow(new MPoint(reactionArrow.getPoint(0).getLocation()),
                new MPoint(reactionArrow.getPoint(1).getLocation()));
        }
        return r;
    }

    // ---- used by the painter ----

    /** The reaction that the graph is, or null. */
    public static RxnMolecule getReaction(MoleculeGraph molg) {
        return molg instanceof RxnMolecule ? (RxnMolecule) molg : null;
    }

    public DPoint3 getCenter(int type, int i) {
        return getComponent(type, i).calcCenter();
    }

    /** Reactions here have one step: no multistep logic. */
    public java.util.Map<beldetia.struc.graphics.MRArrow, RxnMolecule> getMSLogic() {
        return null;
    }

    public java.util.ArrayList<RxnMolecule> getReactionSteps() {
        java.util.ArrayList<RxnMolecule> steps = new java.util.ArrayList<RxnMolecule>();
        steps.add(this);
        return steps;
    }

    /** The reaction arrow, or null; in a document it stands among the document's objects. */
    protected MRArrow reactionArrow;

    /** Sets the reaction arrow; in a document it replaces the old arrow among the objects. */
    public void setReactionArrow(MRArrow arrow) {
        MDocument doc = getDocument();
        if (doc != null && reactionArrow != null) {
            doc.removeObject(reactionArrow);
        }
        reactionArrow = arrow;
        if (doc != null && arrow != null) {
            doc.addObject(arrow);
        }
    }

    /**
     * Places the arrow from the reactants to the products across the gap between them, at the
     * middle height of the components; without such a gap it starts right of the reactants.
     */
    public void placeArrow() {
        double[] r = xRange(REACTANTS), p = xRange(PRODUCTS);
        double y = 0;
        int n = 0;
        for (List<Molecule> list : components) {
            for (Molecule m : list) {
                if (m.getAtomCount() > 0) {
                    y += m.calcCenter().y;
                    n++;
                }
            }
        }
        y = n > 0 ? y / n : 0;
        double tail = r != null ? r[1] + ARROW_GAP : p != null ? p[0] - ARROW_GAP - ARROW_LENGTH : 0;
        double head = r != null && p != null && p[0] - r[1] >= ARROW_LENGTH / 2 + 2 * ARROW_GAP ? p[0] - ARROW_GAP
            : tail + ARROW_LENGTH;
        setReactionArrow(new MRArrow(new MPoint(tail, y), new MPoint(head, y)));
    }

    private static final double ARROW_GAP = 0.8;
    private static final double ARROW_LENGTH = 2.5;

    /** Smallest and largest x of the atoms of the components of the type, or null. */
    private double[] xRange(int type) {
        double[] x = null;
        for (Molecule m : components[type]) {
            for (int i = 0; i < m.getAtomCount(); i++) {
                double v = m.getAtom(i).getX();
                x = x == null ? new double[] {v, v} : new double[] {Math.min(x[0], v), Math.max(x[1], v)};
            }
        }
        return x;
    }

    /** The reaction arrow, or else the first reaction arrow of the document, or null. */
    public beldetia.struc.graphics.MPolyline getItsArrow() {
        if (reactionArrow != null) {
            return reactionArrow;
        }
        MDocument doc = getDocument();
        for (int i = 0; doc != null && i < doc.getObjectCount(); i++) {
            if (doc.getObject(i) instanceof beldetia.struc.graphics.MRArrow) {
                return (beldetia.struc.graphics.MPolyline) doc.getObject(i);
            }
        }
        return null;
    }

    // ---- used by the editor ----

    public MoleculeGraph[] getAgents() {
        return components[AGENTS].toArray(new MoleculeGraph[0]);
    }

    /** The component type (REACTANTS, PRODUCTS, AGENTS) of the fragment's first atom, or -1. */
    public int getType(MoleculeGraph frag) {
        if (frag.getAtomCount() == 0) {
            return -1;
        }
        long id = getComponentID(frag.getAtom(0));
        return id < 0 ? -1 : (int) (id >> 32);
    }

    /**
     * The type of a point by the arrow: before the arrow's start (along its direction) a
     * reactant, after its end a product, in between an agent.
     */
    public static int determineType(double x, double y, double z, DPoint3[] arrow) {
        double dx = arrow[1].x - arrow[0].x, dy = arrow[1].y - arrow[0].y;
        double l2 = dx * dx + dy * dy;
        double t = l2 == 0 ? 0 : ((x - arrow[0].x) * dx + (y - arrow[0].y) * dy) / l2;
        return t < 0 ? REACTANTS : t > 1 ? PRODUCTS : AGENTS;
    }

    /** The id of the component that holds the atom (type in the high, index in the low 32 bits), or -1. */
    public long getComponentID(MolAtom a) {
        for (int t = 0; t < components.length; ++t) {
            for (int i = 0; i < components[t].size(); ++i) {
                if (components[t].get(i).indexOf(a) >= 0) {
                    return ((long) t << 32) | i;
                }
            }
        }
        return -1;
    }

    public long getComponentID(MolBond b) {
        return getComponentID(b.getAtom1());
    }

    public long getComponentID(Molecule m) {
        for (int t = 0; t < components.length; ++t) {
            int i = components[t].indexOf(m);
            if (i >= 0) {
                return ((long) t << 32) | i;
            }
        }
        return -1;
    }

    public Molecule getComponent(long id) {
        return getComponent((int) (id >> 32), (int) id);
    }

    /** Splits a component that fell apart into one component per fragment, of the same type. */
    public void splitDisconnectedComponent(long id) {
        int t = (int) (id >> 32);
        Molecule m = getComponent(id);
        if (m.getFragCount() < 2) {
            if (m.getAtomCount() == 0) {
                components[t].remove(m);
            }
            return;
        }
        int i = components[t].indexOf(m);
        components[t].remove(i);
        Molecule[] frags = m.convertToFrags();
        for (int j = 0; j < frags.length; ++j) {
            components[t].add(i + j, frags[j]);
            frags[j].parentGraph = this;
        }
    }

    /** Moves the atoms, bonds and S-groups of component b into component a; b goes. */
    public void mergeComponents(Molecule a, Molecule b) {
        for (int t = 0; t < components.length; ++t) {
            components[t].remove(b);
        }
        MolAtom[] atoms = b.getAtomArray();
        MolBond[] bonds = b.getBondArray();
        for (MolAtom at : atoms) {
            a.nodes.add(at);
            at.parent = a;
        }
        for (MolBond bo : bonds) {
            a.edgeList.add(bo);
        }
        for (Sgroup sg : b.getSgroupArray()) {
            a.addSgroup(sg);
        }
    }

    /** Splits every component that fell apart into one component per fragment. */
    public void splitAllDisconnectedComponents() {
        for (int t = 0; t < components.length; ++t) {
            for (int i = components[t].size() - 1; i >= 0; --i) {
                splitDisconnectedComponent(((long) t << 32) | i);
            }
        }
    }
}
