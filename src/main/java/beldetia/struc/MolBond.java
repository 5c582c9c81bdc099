package beldetia.struc;

/**
 * A bond: its type (order 1-3 or aromatic) and stereo flags share one flags word.
 */
public class MolBond extends CEdge {
    private static final long serialVersionUID = 1L;

    public static final int SINGLE = 1;
    public static final int DOUBLE = 2;
    public static final int TRIPLE = 3;
    public static final int AROMATIC = 4;
    public static final int TYPE_MASK = 15;
    public static final int STEREO1_UP = 16;
    public static final int STEREO1_DOWN = 32;
    public static final int STEREO1_MASK = 48;
    /** double bond stereo of two ligands (MoleculeGraph.getStereo2) */
    public static final int CIS = 64;
    public static final int TRANS = 128;

    protected int flags;
    protected int setSeq;
    /** The SMARTS bond expression that the type does not tell ("!-", "@" ...), or null. */
    protected String querystr;

    public MolBond(MolAtom a1, MolAtom a2) {
        this(a1, a2, SINGLE);
    }

    public MolBond(MolAtom a1, MolAtom a2, int flags) {
        super(a1, a2);
        this.flags = flags;
    }

    public MolAtom getAtom1() {
        return (MolAtom) node1;
    }

    public MolAtom getAtom2() {
        return (MolAtom) node2;
    }

    public MolAtom getOtherAtom(MolAtom a) {
        return (MolAtom) getOtherNode(a);
    }

    public MoleculeGraph getParent() {
        MolAtom a = getAtom1();
        return a == null ? null : a.getParent();
    }

    /** Exchanges the two ends of the bond. */
    public void swap() {
        CNode n = node1;
        node1 = node2;
        node2 = n;
    }

    public int getType() {
        return flags & TYPE_MASK;
    }

    public void setType(int type) {
        flags = (flags & ~TYPE_MASK) | type;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int f) {
        flags = f;
    }

    /** Sets the bits of mask to those of f. */
    public void setFlags(int f, int mask) {
        flags = (flags & ~mask) | (f & mask);
    }

    public int getSetSeq() {
        return setSeq;
    }

    public void setSetSeq(int s) {
        setSeq = s;
    }

    /** A bond with the same flags between the given atoms; they are not changed. */
    public MolBond cloneBond(MolAtom a1, MolAtom a2) {
        MolBond b = new MolBond(a1, a2, flags);
        b.setSeq = setSeq;
        b.querystr = querystr;
        return b;
    }

    // ---- used by the painter ----

    /** Flag of a double bond whose stereo matters in queries. */
    public static final int STEREO_CARE = 0x4000;
    public static final int REACTING_CENTER_NOT = -1;
    public static final int REACTING_CENTER_MAKE_OR_BREAK = 4;
    public static final int REACTING_CENTER_ORDER_CHANGE = 8;

    public double getLength() {
        return getAtom1().getLocation().distance(getAtom2().getLocation());
    }

    /** Whether the bond is a query bond: a type beyond aromatic (single or double, any ...) or a query string. */
    public boolean isQuery() {
        int t = getType();
        return t > AROMATIC && t <= TYPE_MASK || querystr != null;
    }

    public String getQuerystr() {
        return querystr;
    }

    public void setQuerystr(String s) {
        querystr = s;
    }

    /** Bonds here are not marked as reacting centers. */
    public int getReactingCenter() {
        return 0;
    }

    /** The wedge flags of the bond seen from atom a: set only at the bond's first atom. */
    public int getStereo1(MolAtom a) {
        return a == getAtom1() ? getFlags() & STEREO1_MASK : 0;
    }

    public boolean isBold() {
        return false;
    }

    /** Bonds here have no properties. */
    public int propertyCount() {
        return 0;
    }

    public java.util.Set<java.util.Map.Entry<String, Object>> propertySet() {
        return java.util.Collections.<String, Object>emptyMap().entrySet();
    }

    // ---- used by the editor ----

    /** Whether the atom lies on the line of the bond. */
    public boolean isCollinear(MolAtom a) {
        DPoint3 p1 = getAtom1().getLocation(), p2 = getAtom2().getLocation(), q = a.getLocation();
        double ux = p2.x - p1.x, uy = p2.y - p1.y, uz = p2.z - p1.z;
        double vx = q.x - p1.x, vy = q.y - p1.y, vz = q.z - p1.z;
        double cx = uy * vz - uz * vy, cy = uz * vx - ux * vz, cz = ux * vy - uy * vx;
        double l = Math.sqrt(ux * ux + uy * uy + uz * uz);
        return Math.sqrt(cx * cx + cy * cy + cz * cz) <= 1e-3 * l * Math.max(l, 1);
    }

    /** A bond with the same flags between the same atoms; it is not added to them. */
    @Override
    public MolBond clone() {
        return cloneBond(getAtom1(), getAtom2());
    }
}
