package beldetia.struc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An atom: element, charge, isotope, radical, coordinates, hydrogens, R-group and query data.
 * Special atomic numbers: {@link #RGROUP} for R-atoms, {@link #PSEUDO} for pseudo atoms (alias
 * shown), {@link #ATTACHMENT} for attachment atoms.
 */
public class MolAtom extends CNode {
    private static final long serialVersionUID = 1L;

    public static final int LIST = 128;
    public static final int RGROUP = 134;
    public static final int PSEUDO = 136;
    public static final int ATTACHMENT = 138;

    protected int atno;
    protected int charge;
    /** Isotope mass number, 0 for the natural mix. */
    protected int massno;
    protected int radical;
    protected double x, y, z;
    /** Implicit hydrogens, or -1 when they are to be computed from the valence. */
    protected int implicitH = -1;
    /** Twice implicitH plus the doubled bond order sum when implicitH was set, -1 if it is computed. */
    private int bondSumAtCheck = -1;
    protected String aliasstr;
    /** R-group number of an R-atom, 0 otherwise. */
    protected int rgroup;
    /** Attachment points of an R-group member atom, one bit each: 1, 2, 4 ... */
    protected int attach;
    protected int setSeq;
    protected int atomMap;
    protected boolean selected;
    /** Ligand order of an R-atom with more than one ligand, or null. */
    protected MolAtom[] ligandOrder;
    /** Elements of an atom list ({@link #LIST}), or null. */
    protected int[] list;
    /** Valence set by the user, -1 if none. */
    protected int valenceProp = -1;
    protected Map<String, Object> qprops = new LinkedHashMap<String, Object>();
    protected Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public MolAtom(int atno) {
        this.atno = atno;
    }

    /** A carbon atom at (x, y). */
    public MolAtom(double x, double y) {
        this(6, x, y, 0);
    }

    public MolAtom(int atno, double x, double y, double z) {
        this(atno);
        setXYZ(x, y, z);
    }

    public MoleculeGraph getParent() {
        return (MoleculeGraph) parent;
    }

    public int getAtno() {
        return atno;
    }

    public void setAtno(int atno) {
        this.atno = atno;
        implicitH = -1;
    }

    public String getSymbol() {
        if (atno == PSEUDO && aliasstr != null) {
            return aliasstr;
        }
        if (atno == RGROUP) {
            return "R" + (rgroup > 0 ? String.valueOf(rgroup) : "");
        }
        return PeriodicSystem.getSymbol(atno);
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getMassno() {
        return massno;
    }

    public void setMassno(int massno) {
        this.massno = massno;
    }

    public int getRadical() {
        return radical;
    }

    public void setRadical(int radical) {
        this.radical = radical;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setXYZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setXY(double x, double y) {
        setXYZ(x, y, 0);
    }

    /** A copy of the coordinates. */
    public DPoint3 getLocation() {
        return new DPoint3(x, y, z);
    }

    public void setLocation(DPoint3 p) {
        setXYZ(p.x, p.y, p.z);
    }

    public String getAliasstr() {
        return aliasstr;
    }

    public void setAliasstr(String s) {
        aliasstr = s;
    }

    public int getRgroup() {
        return rgroup;
    }

    public void setRgroup(int r) {
        rgroup = r;
    }

    public int getAttach() {
        return attach;
    }

    /** Sets the attachment points; each one counts as a single bond for the hydrogens. */
    public void setAttach(int a) {
        attach = a;
        if (implicitH >= 0) {
            valenceCheck();
        }
    }

    public int getSetSeq() {
        return setSeq;
    }

    public void setSetSeq(int s) {
        setSeq = s;
    }

    public int getAtomMap() {
        return atomMap;
    }

    public void setAtomMap(int m) {
        atomMap = m;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public int[] getList() {
        return list;
    }

    /** Sets the atomic numbers of an atom list. */
    public void setList(int[] list) {
        this.list = list;
    }

    public static final int HS_SP = 1;
    public static final int HS_SP2 = 2;
    public static final int HS_SP3 = 3;
    /** Hybridization as last calculated ({@link Molecule#calcHybridization}), 0 if not. */
    protected int hybridization;

    public int getHybridizationState() {
        return hybridization;
    }

    public void setHybridizationState(int hs) {
        hybridization = hs;
    }

    public int getValenceProp() {
        return valenceProp;
    }

    /** Sets the valence given by the user; -1 for none. */
    public void setValenceProp(int v) {
        valenceProp = v;
    }

    public boolean isPseudo() {
        return atno == PSEUDO;
    }

    public boolean isQuery() {
        return !qprops.isEmpty() || atno == LIST;
    }

    public Object getQProp(String key) {
        return qprops.get(key);
    }

    public void setQProp(String key, Object value) {
        if (value == null) {
            qprops.remove(key);
        } else {
            qprops.put(key, value);
        }
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void putProperty(String key, Object value) {
        properties.put(key, value);
    }

    public void removeProperty(String key) {
        properties.remove(key);
    }

    public int getBondCount() {
        return edges.size();
    }

    public MolBond getBond(int i) {
        return (MolBond) edges.get(i);
    }

    /** The atom at the other end of the i-th bond. */
    public MolAtom getLigand(int i) {
        return getBond(i).getOtherAtom(this);
    }

    public MolBond getBondTo(MolAtom a) {
        return (MolBond) getEdgeTo(a);
    }

    public boolean isBoundTo(MolAtom a) {
        return getEdgeTo(a) != null;
    }

    /**
     * The 1-based order of the ligand on this atom: the order set by {@link #setLigandOrder}, else
     * its position among the bonds. 0 if it is not a ligand.
     */
    public int getLigandOrder(MolAtom ligand) {
        if (ligandOrder != null) {
            for (int i = 0; i < ligandOrder.length; i++) {
                if (ligandOrder[i] == ligand) {
                    return i + 1;
                }
            }
            return 0;
        }
        for (int i = 0; i < getBondCount(); i++) {
            if (getLigand(i) == ligand) {
                return i + 1;
            }
        }
        return 0;
    }

    public void setLigandOrder(MolAtom[] order) {
        ligandOrder = order;
    }

    /**
     * Twice the sum of the bond orders, aromatic bonds counting 1.5 and each attachment point of
     * an R-group member 1.
     */
    private int doubledBondSum() {
        int s = 2 * Integer.bitCount(attach);
        for (int i = 0; i < getBondCount(); i++) {
            int t = getBond(i).getType();
            s += t == MolBond.AROMATIC ? 3 : 2 * Math.max(1, Math.min(t, 3));
        }
        return s;
    }

    public int getImplicitHcount() {
        if (implicitH < 0) {
            valenceCheck();
        }
        return implicitH;
    }

    /** Fixes the implicit hydrogen count, for example from a file. */
    public void setImplicitHcount(int h) {
        implicitH = h;
        bondSumAtCheck = 2 * h + doubledBondSum();
    }

    /**
     * Updates the implicit hydrogen count after a change of the bonds: a set count keeps the
     * valence that it gave with the bonds then, any other is computed from the usual valence.
     */
    public void valenceCheck() {
        int sum = doubledBondSum();
        if (implicitH >= 0 && bondSumAtCheck >= 0) {
            implicitH = Math.max(0, Math.floorDiv(bondSumAtCheck - sum, 2));
        } else {
            int v = PeriodicSystem.getValence(atno, charge, (sum + 1) / 2);
            implicitH = Math.max(0, v - (sum + 1) / 2 - (radical > 0 ? 1 : 0));
            bondSumAtCheck = -1;
        }
    }

    /** Explicit hydrogen neighbours. */
    public int getExplicitHcount() {
        int n = 0;
        for (int i = 0; i < getBondCount(); i++) {
            if (getLigand(i).getAtno() == 1) {
                n++;
            }
        }
        return n;
    }

    /** A copy without bonds and parent. */
    @Override
    public MolAtom clone() {
        return cloneAtom();
    }

    /** Whether the atom is a hydrogen isotope written with its own symbol: D (mass 2) or T (mass 3). */
    public boolean isSpecIsotopeSymbolUsed() {
        return atno == 1 && (massno == 2 || massno == 3);
    }

    public void clearQProps() {
        qprops.clear();
    }

    /**
     * Reaction stereo of a reaction atom: 1 inversion, 2 retention, 0 none; read from the
     * "reactionStereo" property where a reader set it.
     */
    public int getReactionStereo() {
        Object o = properties.get("reactionStereo");
        return o instanceof Integer ? (Integer) o : 0;
    }

    /**
     * Whether the ligand order b0..b3 is an even permutation of a0..a3 (equal values, such as
     * Integer.MAX_VALUE for hydrogens, are paired in turn).
     */
    public static boolean isSameParityClass(int a0, int a1, int a2, int a3, int b0, int b1, int b2, int b3) {
        int[] a = {a0, a1, a2, a3};
        int[] b = {b0, b1, b2, b3};
        int swaps = 0;
        for (int i = 0; i < 4; i++) {
            int j = i;
            while (j < 4 && b[j] != a[i]) {
                j++;
            }
            if (j == 4) {
                return false;
            }
            if (j != i) {
                int t = b[j];
                b[j] = b[i];
                b[i] = t;
                swaps++;
            }
        }
        return swaps % 2 == 0;
    }

    /** A copy without bonds and parent. */
    public MolAtom cloneAtom() {
        MolAtom a = new MolAtom(atno);
        a.copyFrom(this);
        return a;
    }

    protected void copyFrom(MolAtom s) {
        atno = s.atno;
        charge = s.charge;
        massno = s.massno;
        radical = s.radical;
        setXYZ(s.x, s.y, s.z);
        implicitH = s.implicitH;
        bondSumAtCheck = s.bondSumAtCheck;
        aliasstr = s.aliasstr;
        rgroup = s.rgroup;
        attach = s.attach;
        list = s.list;
        valenceProp = s.valenceProp;
        setSeq = s.setSeq;
        atomMap = s.atomMap;
        qprops.putAll(s.qprops);
        properties.putAll(s.properties);
    }

    @Override
    public String toString() {
        return getSymbol();
    }

    // ---- used by the painter ----

    public static final int STGRP_NONE = 0;
    public static final int STGRP_ABS = 1;
    public static final int STGRP_OR = 2;
    public static final int STGRP_AND = 3;
    private static final double[] COVALENT_RADII = {0.77, 0.37, 0.32, 1.34, 0.90, 0.82, 0.77, 0.75, 0.73, 0.71,
        0.69, 1.54, 1.30, 1.18, 1.11, 1.06, 1.02, 0.99, 0.97};
    private transient Map<String, Object> temporaryObjects;

    /** Covalent radius in Angstroms; 0.77 (carbon) for elements not in the table. */
    public static double covalentRadiusOf(int atno, int bondType) {
        return atno > 0 && atno < COVALENT_RADII.length ? COVALENT_RADII[atno] : COVALENT_RADII[0];
    }

    public AtomProperty.Radical getRadicalValue() {
        return AtomProperty.Radical.valueOf(radical);
    }

    /** Whether one of the atom's bonds is aromatic. */
    public boolean hasAromaticBond() {
        for (int i = 0; i < getBondCount(); i++) {
            if (getBond(i).getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    public MolAtom[] getLigands() {
        MolAtom[] l = new MolAtom[getBondCount()];
        for (int i = 0; i < l.length; i++) {
            l[i] = getLigand(i);
        }
        return l;
    }

    public int getNonQueryImplicitHcount() {
        return getImplicitHcount();
    }

    /** The query properties as a label ("key value" pairs separated by ';'), "" if none. */
    public String getQueryLabel() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : qprops.entrySet()) {
            sb.append(sb.length() > 0 ? ";" : "").append(e.getKey()).append(e.getValue());
        }
        return sb.toString();
    }

    public java.util.Set<Map.Entry<String, Object>> propertySet() {
        return properties.entrySet();
    }

    public java.util.Set<String> propertyKeySet() {
        return properties.keySet();
    }

    /** The names of the query properties set. */
    public String[] getQPropNames() {
        return qprops.keySet().toArray(new String[qprops.size()]);
    }

    /** The query aromaticity (query property "a"): 1 aromatic, 2 aliphatic, 0 none. */
    public int getQueryAromaticity() {
        return Math.max(0, getQPropAsInt("a"));
    }

    public void setQueryAromaticity(int v) {
        setQProp("a", v > 0 ? Integer.valueOf(v) : null);
    }

    /** Steps the query aromaticity: none, aromatic, aliphatic, none. */
    public void incQueryAromaticity() {
        setQueryAromaticity((getQueryAromaticity() + 1) % 3);
    }

    /** Whether query properties are set. */
    public boolean isQProp() {
        return !qprops.isEmpty();
    }

    public boolean hasQProps() {
        return isQProp();
    }

    public java.util.Set<String> getQPropNameSet() {
        return qprops.keySet();
    }

    /** The atom's query as text: its query properties as a label, null if it has none. */
    public String getQueryString() {
        return isQProp() ? getQueryLabel() : null;
    }

    /** The query property as a number, -1 if it is unset or no number. */
    public int getQPropAsInt(String key) {
        Object v = qprops.get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v != null ? Integer.parseInt(v.toString().trim()) : -1;
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /** Raises the numeric query property by one (from unset to 0). */
    public void incQProp(String key) {
        setQProp(key, Integer.valueOf(getQPropAsInt(key) + 1));
    }

    /** Lowers the numeric query property by one; below 0 it is unset. */
    public void decQProp(String key) {
        int v = getQPropAsInt(key) - 1;
        setQProp(key, v >= 0 ? Integer.valueOf(v) : null);
    }

    /** Raises the user's valence by one (from none to 0). */
    public void incValenceProp() {
        setValenceProp(getValenceProp() + 1);
    }

    /** Lowers the user's valence by one; below 0 it is none (-1). */
    public void decValenceProp() {
        setValenceProp(Math.max(-1, getValenceProp() - 1));
    }

    /** Sets the implicit hydrogen count that the atom has without query properties. */
    public void setNonQueryImplicitHcount(int h) {
        setImplicitHcount(h);
    }

    /** The sgroup whose attachment atom this is: a superatom sgroup of the molecule holding it. */
    public Sgroup getAttachParentSgroup() {
        MoleculeGraph p = getParent();
        if (p instanceof Molecule) {
            for (Sgroup sg : ((Molecule) p).getSgroupArray()) {
                if (sg instanceof beldetia.struc.sgroup.SuperatomSgroup && sg.hasAtom(this)) {
                    return sg;
                }
            }
        }
        return null;
    }

    /** The order of an attachment point atom of an R-group definition. */
    public int getRgroupAttachmentPointOrder() {
        return getAttach();
    }

    /** Atoms here carry no lone pair count of their own. */
    public int getElectronProp() {
        return 0;
    }

    /** Atoms here carry no extra label. */
    public String getExtraLabel() {
        return null;
    }

    /** Atoms here are no link nodes: they occur once. */
    public int getMinRepetitions() {
        return 1;
    }

    public int getMaxRepetitions() {
        return 1;
    }

    public boolean isLinkNode() {
        return getMaxRepetitions() > 1;
    }

    /** The outer atoms of a link node; as no atom here is one, there is none (-1). */
    public int getLinkNodeOuterAtom(int i) {
        return -1;
    }

    /** Atoms here belong to no enhanced stereo group. */
    private int stereoGroupType = STGRP_NONE;
    private int stereoGroupNumber;

    public int getStereoGroupType() {
        return stereoGroupType;
    }

    public void setStereoGroupType(int t) {
        stereoGroupType = t;
    }

    public void setStereoGroupNumber(int n) {
        stereoGroupNumber = n;
    }

    public int getStereoGroupNumber() {
        return stereoGroupNumber;
    }

    private int flags;

    /** The atom's flags; bits 0-2 hold the parity (1 odd, 2 even). */
    public int getFlags() {
        return flags;
    }

    /** Sets the bits of the mask to those of f. */
    public void setFlags(int f, int mask) {
        flags = (flags & ~mask) | (f & mask);
    }

    /** Whether the atom has more bonds than its element allows. */
    public boolean hasValenceError() {
        if (atno < 1 || atno > 118 || aliasstr != null) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < getBondCount(); i++) {
            int t = getBond(i).getType();
            sum += t >= 1 && t <= 3 ? t : 1;
        }
        if (atno == 7 && charge == 0 && sum == 5 && parent instanceof Molecule
            && ((Molecule) parent).getValenceCheckOptions().isTraditionalNitrogenAllowed()) {
            return false;
        }
        return PeriodicSystem.getValence(atno, charge, sum) < sum;
    }

    /** The painted label's corners are not kept. */
    public void setCorners(double x1, double y1, double x2, double y2) {
    }

    /** Stores an object for the painter; null removes it. */
    public void storeTemporaryObject(String key, Object o) {
        if (temporaryObjects == null) {
            temporaryObjects = new java.util.HashMap<String, Object>();
        }
        if (o == null) {
            temporaryObjects.remove(key);
        } else {
            temporaryObjects.put(key, o);
        }
    }

    /** The object stored for the painter under the key, or null. */
    public Object getTemporaryObject(String key) {
        return temporaryObjects == null ? null : temporaryObjects.get(key);
    }

    /** Copies the coordinates into p. */
    public void getLocation(DPoint3 p) {
        p.set(x, y, z);
    }

    // ---- used by the editor ----


    public boolean containsPropertyKey(String key) {
        return properties.containsKey(key);
    }

    /** The atom's bonds. */
    public MolBond[] getBondArray() {
        MolBond[] bonds = new MolBond[getBondCount()];
        for (int i = 0; i < bonds.length; i++) {
            bonds[i] = getBond(i);
        }
        return bonds;
    }

    /** The index of the ligand among the atom's bonds, or -1. */
    public int getLigandIndex(MolAtom ligand) {
        for (int i = 0; i < getBondCount(); i++) {
            if (getLigand(i) == ligand) {
                return i;
            }
        }
        return -1;
    }

    /** Sets the order of an attachment point atom of an R-group definition. */
    public void setRgroupAttachmentPointOrder(int order) {
        setAttach(order);
    }
}
