package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A reaction: reactant, agent and product molecules. Atom indexes run over the union of the
 * components in that order.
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
        r.properties.putAll(properties);
        for (int t = 0; t < components.length; t++) {
            for (Molecule m : components[t]) {
                r.addComponent(m.cloneMolecule(), t);
            }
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

    /** The reaction arrow of the document, or null. */
    public beldetia.struc.graphics.MPolyline getItsArrow() {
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
}
