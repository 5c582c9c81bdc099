package beldetia.struc;

import beldetia.core.util.BondTable;
import beldetia.formats.CdkConverter;

import org.openscience.cdk.config.Elements;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph of atoms and bonds with the graph operations callers use: neighbours, rings,
 * fragments, adding, removing and fusing.
 */
public class MoleculeGraph extends CGraph {
    private static final long serialVersionUID = 1L;

    /** Spatial dimension of the coordinates: 0 (none), 2 or 3. */
    protected int dim;

    /** How strictly valences are checked: all atoms, all but aromatic ones, or none. */
    public enum ValenceCheckState {
        FULL, AMBIGUOUS_AROMATIC_ATOMS_IGNORED, OFF
    }

    protected ValenceCheckState valenceCheckState = ValenceCheckState.FULL;

    public void setValenceCheckState(ValenceCheckState state) {
        valenceCheckState = state;
    }

    public ValenceCheckState getValenceCheckState() {
        return valenceCheckState;
    }

    /** The sum of the implicit hydrogen counts of the atoms. */
    public int getImplicitHcount() {
        int h = 0;
        for (int i = 0; i < getAtomCount(); i++) {
            h += getAtom(i).getImplicitHcount();
        }
        return h;
    }

    /**
     * The tetrahedral parity of atom i in the order of its neighbours: 0 if it is no stereo
     * centre, 1 or 2 (odd, even) if its wedges define it, 3 if it is a centre left undefined.
     */
    public int getLocalParity(int i) {
        int p = getParity(i);
        if (p != 0) {
            return p == 16 ? 1 : 2;
        }
        org.openscience.cdk.stereo.Stereocenters centres =
            org.openscience.cdk.stereo.Stereocenters.of(CdkConverter.toCdk(this));
        return centres.isStereocenter(i)
            && centres.elementType(i) == org.openscience.cdk.stereo.Stereocenters.Type.Tetracoordinate ? 3 : 0;
    }

    /**
     * Double bond stereo of the ligands a1 (of one end of b) and a2 (of the other end), from the
     * x-y coordinates: MolBond.CIS, MolBond.TRANS, or 0 if the geometry does not define it (no
     * coordinates, a linear end). The last argument is not used.
     */
    public int getStereo2(MolBond b, MolAtom a1, MolAtom a2, boolean grcheck) {
        MolAtom e1 = b.getAtom1(), e2 = b.getAtom2();
        if (!a1.isBoundTo(e1)) {
            MolAtom t = e1;
            e1 = e2;
            e2 = t;
        }
        double dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
        double s1 = dx * (a1.getY() - e1.getY()) - dy * (a1.getX() - e1.getX());
        double s2 = dx * (a2.getY() - e1.getY()) - dy * (a2.getX() - e1.getX());
        double eps = 1e-6 * (dx * dx + dy * dy);
        if (Math.abs(s1) <= eps || Math.abs(s2) <= eps) {
            return 0;
        }
        return (s1 > 0) == (s2 > 0) ? MolBond.CIS : MolBond.TRANS;
    }

    /**
     * The graph whose atoms this graph shows: itself for a plain graph; R-group and reaction
     * molecules show the atoms of their parts.
     */
    public MoleculeGraph getGraphUnion() {
        return this;
    }

    @Override
    public int getNodeCount() {
        MoleculeGraph u = getGraphUnion();
        return u == this ? super.getNodeCount() : u.getNodeCount();
    }

    @Override
    public CNode getNode(int i) {
        MoleculeGraph u = getGraphUnion();
        return u == this ? super.getNode(i) : u.getNode(i);
    }

    @Override
    public int getEdgeCount() {
        MoleculeGraph u = getGraphUnion();
        return u == this ? super.getEdgeCount() : u.getEdgeCount();
    }

    @Override
    public CEdge getEdge(int i) {
        MoleculeGraph u = getGraphUnion();
        return u == this ? super.getEdge(i) : u.getEdge(i);
    }

    @Override
    public int indexOf(CNode n) {
        MoleculeGraph u = getGraphUnion();
        return u == this ? super.indexOf(n) : u.indexOf(n);
    }

    @Override
    public int indexOf(CEdge e) {
        MoleculeGraph u = getGraphUnion();
        return u == this ? super.indexOf(e) : u.indexOf(e);
    }

    public int getAtomCount() {
        return getNodeCount();
    }

    public MolAtom getAtom(int i) {
        return (MolAtom) getNode(i);
    }

    public int getBondCount() {
        return getEdgeCount();
    }

    public MolBond getBond(int i) {
        return (MolBond) getEdge(i);
    }

    public MolAtom[] getAtomArray() {
        MolAtom[] a = new MolAtom[getAtomCount()];
        for (int i = 0; i < a.length; i++) {
            a[i] = getAtom(i);
        }
        return a;
    }

    public MolBond[] getBondArray() {
        MolBond[] b = new MolBond[getBondCount()];
        for (int i = 0; i < b.length; i++) {
            b[i] = getBond(i);
        }
        return b;
    }

    /** Adds the atom and makes this graph its parent. */
    public void add(MolAtom a) {
        nodes.add(a);
        a.parent = this;
    }

    public void add(MolBond b) {
        add(b, false);
    }

    /**
     * Adds the bond and registers it at its atoms.
     *
     * @param check if true, a bond whose atoms are not both in this graph, are the same atom or
     *              are already bonded is refused with IllegalArgumentException
     */
    public void add(MolBond b, boolean check) {
        MolAtom a1 = b.getAtom1(), a2 = b.getAtom2();
        if (check && (a1 == a2 || !super.contains(a1) || !super.contains(a2) || a1.isBoundTo(a2))) {
            throw new IllegalArgumentException("Bond cannot be added: " + a1 + "-" + a2);
        }
        edgeList.add(b);
        a1.edges.add(b);
        a2.edges.add(b);
    }

    /** Removes the bond from this graph and from its atoms. */
    public void removeBond(MolBond b) {
        edgeList.remove(b);
        b.getAtom1().edges.remove(b);
        b.getAtom2().edges.remove(b);
    }

    /** Removes the atom and its bonds. */
    public void removeAtom(MolAtom a) {
        for (int i = a.getBondCount() - 1; i >= 0; i--) {
            removeBond(a.getBond(i));
        }
        nodes.remove(a);
        if (a.parent == this) {
            a.parent = null;
        }
    }

    public void removeAtom(int i) {
        removeAtom(getAtom(i));
    }

    public void removeNode(int i) {
        removeAtom(i);
    }

    public void removeNode(MolAtom a) {
        removeAtom(a);
    }

    public void removeEdge(int i) {
        removeBond(getBond(i));
    }

    /**
     * Checks the valences after an edit: the implicit hydrogen counts of atoms without aromatic
     * bonds are computed again from the usual valence; aromatic atoms keep theirs, changed by the
     * change of their bonds.
     */
    public void valenceCheck() {
        for (int i = 0; i < getAtomCount(); i++) {
            MolAtom a = getAtom(i);
            boolean aromatic = false;
            for (int j = 0; j < a.getBondCount(); j++) {
                aromatic |= a.getBond(j).getType() == MolBond.AROMATIC;
            }
            if (!aromatic && a.getAtno() > 0 && a.getAtno() <= 118) {
                a.implicitH = -1;
            }
            a.valenceCheck();
        }
    }

    /**
     * The connected fragments as new graphs of the given class. They hold the original atom and
     * bond objects, which keep this graph as their parent.
     */
    public CGraph[] findFrags(Class<?> cls) {
        int[][] frags = findFragIndexes();
        CGraph[] result = new CGraph[frags.length];
        for (int f = 0; f < frags.length; f++) {
            MoleculeGraph m;
            try {
                m = (MoleculeGraph) cls.newInstance();
            } catch (ReflectiveOperationException ex) {
                m = new Molecule();
            }
            m.dim = dim;
            for (int i : frags[f]) {
                m.nodes.add(getAtom(i));
            }
            for (int k = 0; k < getBondCount(); k++) {
                if (m.nodes.contains(getBond(k).getAtom1())) {
                    m.edgeList.add(getBond(k));
                }
            }
            result[f] = m;
        }
        return result;
    }

    /**
     * The parity of a stereo centre that CDK finds from the wedges and coordinates: 16 odd, 32
     * even (MDL convention: ligands by atom index, hydrogen last), 0 for no stereo centre.
     */
    public int getParity(int i) {
        org.openscience.cdk.interfaces.IAtomContainer c = CdkConverter.toCdk(this);
        org.openscience.cdk.interfaces.IAtom focus = c.getAtom(i);
        for (org.openscience.cdk.interfaces.IStereoElement<?, ?> se : c.stereoElements()) {
            if (se instanceof org.openscience.cdk.interfaces.ITetrahedralChirality && se.getFocus() == focus) {
                org.openscience.cdk.interfaces.ITetrahedralChirality tc =
                    (org.openscience.cdk.interfaces.ITetrahedralChirality) se;
                int[] idx = new int[4];
                for (int k = 0; k < 4; k++) {
                    org.openscience.cdk.interfaces.IAtom l = tc.getLigands()[k];
                    idx[k] = l == focus ? Integer.MAX_VALUE : c.indexOf(l);
                }
                // seen from the first ligand; MDL looks with the highest one pointing away
                int[] sorted = idx.clone();
                java.util.Arrays.sort(sorted);
                boolean even = MolAtom.isSameParityClass(idx[0], idx[1], idx[2], idx[3],
                    sorted[3], sorted[0], sorted[1], sorted[2]);
                boolean clockwise = tc.getStereo() == org.openscience.cdk.interfaces.ITetrahedralChirality.Stereo.CLOCKWISE;
                // from the highest ligand, the others clockwise means anticlockwise from behind: odd
                return clockwise == even ? 32 : 16;
            }
        }
        return 0;
    }

    /**
     * Sets the parities: where a centre's parity is 16 or 32 and the new one is the other, the
     * wedges starting at the atom are turned over. 48 (either) and 0 leave the atom as it is.
     */
    public void setParity(int[] parities) {
        for (int i = 0; i < parities.length && i < getAtomCount(); i++) {
            int q = parities[i];
            int p = q == 16 || q == 32 ? getParity(i) : 0;
            if ((p == 16 || p == 32) && (q == 16 || q == 32) && p != q) {
                MolAtom a = getAtom(i);
                for (int j = 0; j < a.getBondCount(); j++) {
                    MolBond b = a.getBond(j);
                    int st = b.getFlags() & MolBond.STEREO1_MASK;
                    if (b.getAtom1() == a && st != 0 && st != MolBond.STEREO1_MASK) {
                        b.setFlags(st ^ MolBond.STEREO1_MASK, MolBond.STEREO1_MASK);
                    }
                }
            }
        }
    }

    /** Removes all atoms and bonds. */
    public void clear() {
        for (MolAtom a : getAtomArray()) {
            removeAtom(a);
        }
    }

    /**
     * Adds the atoms and bonds of g to this graph; the atoms take this graph as parent. An empty
     * graph takes the dimension of g.
     */
    public void fuse(MoleculeGraph g) {
        dim = getAtomCount() == 0 ? g.getDim() : dim;
        MolAtom[] atoms = g.getAtomArray();
        MolBond[] bonds = g.getBondArray();
        for (MolAtom a : atoms) {
            if (!super.contains(a)) {
                add(a);
            }
        }
        for (MolBond b : bonds) {
            if (!edgeList.contains(b)) {
                edgeList.add(b);
            }
        }
    }

    /**
     * Adds the atoms and bonds of g to this graph, as {@link #fuse(MoleculeGraph)}.
     *
     * @param check unused: atoms and bonds already here are always skipped
     */
    public void fuse(MoleculeGraph g, boolean check) {
        fuse(g);
    }

    public int getDim() {
        return dim;
    }

    public void setDim(int d) {
        dim = d;
    }

    public BondTable getBondTable() {
        return new BondTable(this);
    }

    /** Neighbour atom indexes of each atom. */
    public int[][] getCtab() {
        int n = getAtomCount();
        int[][] ctab = new int[n][];
        for (int i = 0; i < n; i++) {
            MolAtom a = getAtom(i);
            ctab[i] = new int[a.getBondCount()];
            for (int j = 0; j < ctab[i].length; j++) {
                ctab[i][j] = indexOf(a.getLigand(j));
            }
        }
        return ctab;
    }

    /** Whether the bond of the index is in a ring (both ends in one SSSR ring, next to each other). */
    public boolean isRingBond(int k) {
        MolBond b = getBond(k);
        int i1 = indexOf(b.getAtom1());
        int i2 = indexOf(b.getAtom2());
        for (int[] ring : getSSSR()) {
            for (int j = 0; j < ring.length; j++) {
                int a = ring[j];
                int c = ring[(j + 1) % ring.length];
                if (a == i1 && c == i2 || a == i2 && c == i1) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The bond indexes of each atom, in the order of getCtab's neighbours. */
    public int[][] getBtab() {
        int n = getAtomCount();
        int[][] btab = new int[n][];
        for (int i = 0; i < n; i++) {
            MolAtom a = getAtom(i);
            btab[i] = new int[a.getBondCount()];
            for (int j = 0; j < btab[i].length; j++) {
                btab[i][j] = indexOf(a.getBond(j));
            }
        }
        return btab;
    }

    /**
     * The graph invariants (symmetry classes) of the atoms into gi: atoms with the same number are
     * equivalent by the graph's symmetry (CDK's canonical symmetry classes).
     */
    public void getGrinv(int[] gi) {
        long[] classes = org.openscience.cdk.graph.invariant.Canon.symmetry(
            beldetia.formats.CdkConverter.toCdk(this), getCtab());
        for (int i = 0; i < gi.length && i < classes.length; i++) {
            gi[i] = (int) classes[i];
        }
    }

    /**
     * The SSSR rings split into {aromatic, other}: a ring is aromatic when all its bonds are.
     * The arguments name the ring perception settings of the callers (SSSR here).
     */
    public int[][][] getAromaticAndAliphaticRings(int aromatizationMethod, boolean sssr, boolean aromatic,
            int maxRingSize, int ringCountLimit) {
        java.util.List<int[]> arom = new java.util.ArrayList<int[]>();
        java.util.List<int[]> other = new java.util.ArrayList<int[]>();
        for (int[] ring : getSSSR()) {
            boolean all = true;
            for (int k = 0; k < ring.length; k++) {
                MolBond b = getAtom(ring[k]).getBondTo(getAtom(ring[(k + 1) % ring.length]));
                all &= b != null && b.getType() == MolBond.AROMATIC;
            }
            (all ? arom : other).add(ring);
        }
        return new int[][][] {arom.toArray(new int[arom.size()][]), other.toArray(new int[other.size()][])};
    }

    /** The smallest set of smallest rings, each as atom indexes along the ring. */
    public int[][] getSSSR() {
        return CdkConverter.sssr(this);
    }

    /** Atom indexes of each connected fragment, in order of their first atom. */
    public int[][] findFragIndexes() {
        int n = getAtomCount();
        int[] frag = new int[n];
        java.util.Arrays.fill(frag, -1);
        List<int[]> result = new ArrayList<int[]>();
        int[][] ctab = getCtab();
        for (int s = 0; s < n; s++) {
            if (frag[s] >= 0) {
                continue;
            }
            List<Integer> members = new ArrayList<Integer>();
            frag[s] = result.size();
            members.add(s);
            for (int k = 0; k < members.size(); k++) {
                for (int t : ctab[members.get(k)]) {
                    if (t >= 0 && frag[t] < 0) {
                        frag[t] = result.size();
                        members.add(t);
                    }
                }
            }
            int[] m = new int[members.size()];
            for (int k = 0; k < m.length; k++) {
                m[k] = members.get(k);
            }
            java.util.Arrays.sort(m);
            result.add(m);
        }
        return result.toArray(new int[result.size()][]);
    }

    private static boolean isAromaticAtom(MolAtom a) {
        for (int k = 0; k < a.getBondCount(); k++) {
            if (a.getBond(k).getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    /** The fragment count; the type of fragmentation (how S-groups join atoms) is the basic one here. */
    public int getFragCount(int type) {
        return getFragCount();
    }

    public int getFragCount() {
        return findFragIndexes().length;
    }

    /** Whether any atom has query properties. */
    public boolean isQuery() {
        for (int i = 0; i < getAtomCount(); i++) {
            if (getAtom(i).isQuery()) {
                return true;
            }
        }
        return false;
    }

    /** Sets aromatic bond types (Daylight model). */
    public void aromatize() {
        CdkConverter.aromatize(this);
    }

    /** Applies the transformation to the atom coordinates. */
    public void transform(CTransform3D t) {
        DPoint3 p = new DPoint3();
        for (int i = 0; i < getAtomCount(); i++) {
            MolAtom a = getAtom(i);
            a.getLocation(p);
            t.transform(p);
            a.setXYZ(p.x, p.y, p.z);
        }
    }

    /** Gives aromatic bonds alternating single and double types. */
    public void dearomatize() {
        CdkConverter.dearomatize(this);
    }

    /** Aromatizes; every method uses the Daylight model. */
    public void aromatize(int method) {
        aromatize();
    }

    /** Average molecular mass, implicit hydrogens included. */
    public double getMass() {
        double m = 0;
        double h = PeriodicSystem.getMass(1, 0);
        for (MolAtom a : formulaAtoms()) {
            m += PeriodicSystem.getMass(a.getAtno(), a.getMassno()) + a.getImplicitHcount() * h;
        }
        return m;
    }

    /** The atoms that formula and mass count: a contracted superatom counts by its group's atoms. */
    private List<MolAtom> formulaAtoms() {
        List<MolAtom> r = new ArrayList<MolAtom>();
        for (int i = 0; i < getAtomCount(); i++) {
            r.add(getAtom(i));
        }
        for (int i = 0; i < r.size(); i++) {
            if (r.get(i) instanceof beldetia.struc.sgroup.SgroupAtom
                    && ((beldetia.struc.sgroup.SgroupAtom) r.get(i)).getSgroup().isContracted()) {
                r.addAll(java.util.Arrays.asList(((beldetia.struc.sgroup.SgroupAtom) r.remove(i--)).getSgroup().getAtomArray()));
            }
        }
        return r;
    }

    /** Molecular formula in Hill order (C, H, then the rest alphabetically), with the charge. */
    public String getFormula() {
        java.util.Map<String, Integer> count = new java.util.TreeMap<String, Integer>();
        int charge = 0;
        for (MolAtom a : formulaAtoms()) {
            charge += a.getCharge();
            String s = a.getSymbol();
            count.put(s, (count.containsKey(s) ? count.get(s) : 0) + 1);
            if (a.getImplicitHcount() > 0) {
                count.put("H", (count.containsKey("H") ? count.get("H") : 0) + a.getImplicitHcount());
            }
        }
        StringBuilder sb = new StringBuilder();
        List<String> order = new ArrayList<String>();
        if (count.containsKey("C")) {
            order.add("C");
            if (count.containsKey("H")) {
                order.add("H");
            }
        }
        for (String s : count.keySet()) {
            if (!order.contains(s)) {
                order.add(s);
            }
        }
        for (String s : order) {
            int c = count.get(s);
            sb.append(s).append(c > 1 ? String.valueOf(c) : "");
        }
        if (charge != 0) {
            sb.append(Math.abs(charge) > 1 ? String.valueOf(Math.abs(charge)) : "").append(charge > 0 ? '+' : '-');
        }
        return sb.toString();
    }

    // ---- used by the painter ----

    /** The graph whose part this one is (the R-group molecule of its root), or null. */
    protected MoleculeGraph parentGraph;

    public MoleculeGraph getParent() {
        return parentGraph;
    }

    public MDocument getDocument() {
        return parentGraph != null ? parentGraph.getDocument() : null;
    }

    public boolean isEmpty() {
        return getAtomCount() == 0;
    }

    public DPoint3 calcCenter() {
        DPoint3 c = new DPoint3();
        int n = getAtomCount();
        for (int i = 0; i < n; i++) {
            c.x += getAtom(i).getX() / n;
            c.y += getAtom(i).getY() / n;
            c.z += getAtom(i).getZ() / n;
        }
        return c;
    }

    /** The atom itself if this graph holds it, else null. */
    public MolAtom findAtomClone(MolAtom a) {
        return indexOf(a) >= 0 ? a : null;
    }

    private boolean absStereo;

    /** Whether the stereo of the graph is absolute (the chiral flag). */
    public boolean isAbsStereo() {
        return absStereo;
    }

    public void setAbsStereo(boolean b) {
        absStereo = b;
    }

    /** The CIP chirality of atom i from its wedges: 8 for R, 16 for S, 32 for r, 64 for s, else 0. */
    public int getChirality(int i) {
        String d = CdkConverter.cipDescriptors(this)[0][i];
        int k = d == null ? -1 : "RSrs".indexOf(d);
        return k < 0 ? 0 : 8 << k;
    }

    /** The CIP E/Z label of a double bond from the coordinates. */
    public AtomProperty.EZ getEZStereo(MolBond b) {
        String d = CdkConverter.cipDescriptors(this)[1][indexOf(b)];
        return "E".equals(d) ? AtomProperty.EZ.E : "Z".equals(d) ? AtomProperty.EZ.Z : AtomProperty.EZ.NONE;
    }

    /**
     * The lone pairs of a p-block atom: its valence electrons that are not in bonds (hydrogens
     * included), not unpaired and not lost to a positive charge, by two; 0 for other atoms.
     */
    public int getLonePairCount(int i) {
        MolAtom a = getAtom(i);
        int group = a.getAtno() > 0 && a.getAtno() <= 118 ? Elements.ofNumber(a.getAtno()).group() : 0;
        if (group < 13) {
            return 0;
        }
        int doubled = 0;
        for (int k = 0; k < a.getBondCount(); k++) {
            int t = a.getBond(k).getType();
            doubled += t == MolBond.AROMATIC ? 3 : 2 * t;
        }
        int free = group - 10 - a.getCharge() - (doubled + 1) / 2 - a.getImplicitHcount() - a.getRadical();
        return Math.max(0, free / 2);
    }

    public boolean hasValenceError() {
        for (int i = 0; i < getAtomCount(); i++) {
            if (valenceCheckState == ValenceCheckState.OFF
                    || valenceCheckState == ValenceCheckState.AMBIGUOUS_AROMATIC_ATOMS_IGNORED && isAromaticAtom(getAtom(i))) {
                continue;
            }
            if (getAtom(i).hasValenceError()) {
                return true;
            }
        }
        return false;
    }

    // ---- used by the editor ----

    public void removeNode(CNode n) {
        removeAtom((MolAtom) n);
    }

    /** Rebuilds the bond list from the atoms; a molecule's bonds are always its own. */
    public void regenEdges() {
    }

    /** Whether the graph is a single atom. */
    public boolean isAtom() {
        return getAtomCount() == 1 && getBondCount() == 0;
    }

    /** Whether the graph is a single bond with its two atoms. */
    public boolean isBond() {
        return getAtomCount() == 2 && getBondCount() == 1;
    }

    /** Whether every atom of g is in this graph. */
    public boolean contains(MoleculeGraph g) {
        for (int i = 0; i < g.getAtomCount(); ++i) {
            if (indexOf(g.getAtom(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    /** Adds to frag the atoms and bonds of the connected fragment of atom i. */
    public void findFrag(int i, MoleculeGraph frag) {
        MoleculeGraph u = getGraphUnion();
        java.util.Deque<MolAtom> todo = new java.util.ArrayDeque<MolAtom>();
        java.util.Set<MolAtom> seen = new java.util.HashSet<MolAtom>();
        MolAtom start = u.getAtom(i);
        todo.add(start);
        seen.add(start);
        while (!todo.isEmpty()) {
            MolAtom a = todo.poll();
            frag.add(a);
            for (int j = 0; j < a.getBondCount(); ++j) {
                MolAtom b = a.getBond(j).getOtherAtom(a);
                if (seen.add(b)) {
                    todo.add(b);
                }
            }
        }
        for (MolAtom a : seen) {
            for (int j = 0; j < a.getBondCount(); ++j) {
                MolBond b = a.getBond(j);
                if (frag.indexOf(b) < 0) {
                    frag.edgeList.add(b);
                }
            }
        }
    }

    /** The geometric centre of the atoms. */
    public DPoint3 getLocation() {
        return calcCenter();
    }

    /** Moves the atoms so that their centre stands at o. */
    public void moveTo(DPoint3 o) {
        DPoint3 c = getLocation();
        CTransform3D t = new CTransform3D();
        t.setTranslation(o.x - c.x, o.y - c.y, o.z - c.z);
        transform(t);
    }

    /** The object the editor locks while it changes the molecule. */
    public Object getLock() {
        return this;
    }

    /**
     * The connected fragments of this graph, by its own bonds, each a new graph of the class.
     *
     * @param opts unused
     */
    public MoleculeGraph[] findFrags(Class<? extends MoleculeGraph> cls, int opts) {
        List<MoleculeGraph> frags = new ArrayList<MoleculeGraph>();
        java.util.Set<MolAtom> done = new java.util.HashSet<MolAtom>();
        for (int i = 0; i < getAtomCount(); ++i) {
            if (done.contains(getAtom(i))) {
                continue;
            }
            MoleculeGraph f;
            try {
                f = cls.newInstance();
            } catch (Exception ex) {
                throw new IllegalArgumentException("Cannot make a fragment of " + cls, ex);
            }
            java.util.Deque<MolAtom> todo = new java.util.ArrayDeque<MolAtom>();
            todo.add(getAtom(i));
            done.add(getAtom(i));
            while (!todo.isEmpty()) {
                MolAtom a = todo.poll();
                f.add(a);
                for (int j = 0; j < a.getBondCount(); ++j) {
                    MolBond b = a.getBond(j);
                    MolAtom o = b.getOtherAtom(a);
                    if (indexOf(b) >= 0 && indexOf(o) >= 0 && done.add(o)) {
                        todo.add(o);
                    }
                }
            }
            for (int j = 0; j < getBondCount(); ++j) {
                MolBond b = getBond(j);
                if (f.indexOf(b.getAtom1()) >= 0) {
                    f.edgeList.add(b);
                }
            }
            frags.add(f);
        }
        return frags.toArray(new MoleculeGraph[0]);
    }

    /**
     * Adds to frag the connected fragment of atom i.
     *
     * @param opts unused
     */
    public void findFrag(int i, int opts, MoleculeGraph frag) {
        findFrag(i, frag);
    }

    /**
     * A code of the graph's present structure (atoms with their element, charge and isotope,
     * bonds with their ends and type): it changes when the structure changes.
     */
    public long getGrinvCC() {
        long h = 17;
        MoleculeGraph g = getGraphUnion();
        for (int i = 0; i < g.getAtomCount(); ++i) {
            MolAtom a = g.getAtom(i);
            h = 31 * h + a.getAtno();
            h = 31 * h + a.getCharge();
            h = 31 * h + a.getMassno();
        }
        for (int i = 0; i < g.getBondCount(); ++i) {
            MolBond b = g.getBond(i);
            h = 31 * h + g.indexOf(b.getAtom1());
            h = 31 * h + g.indexOf(b.getAtom2());
            h = 31 * h + b.getFlags();
        }
        return h;
    }
}
