package beldetia.struc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A molecule: a molecule graph with a name, properties, S-groups and the document that holds it.
 */
public class Molecule extends MoleculeGraph {
    private static final long serialVersionUID = 1L;

    protected String name = "";
    protected MPropertyContainer properties = new MPropertyContainer();
    protected List<Sgroup> sgroups = new ArrayList<Sgroup>();
    protected MDocument document;
    protected String inputFormat;

    public Molecule() {
    }

    /** A molecule of the one atom, part of the parent graph (or of none). */
    public Molecule(MoleculeGraph parent, MolAtom a) {
        parentGraph = parent;
        add(a);
    }

    /** A molecule of the bond (its atoms are added separately), part of the parent graph. */
    public Molecule(MoleculeGraph parent, MolBond b) {
        parentGraph = parent;
        add(b);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public MPropertyContainer properties() {
        return properties;
    }

    /** Sets a property; a null value removes it. */
    public void setProperty(String key, String value) {
        properties.setObject(key, value);
    }

    /** Sets a property of any type; a null value removes it. */
    public void setPropertyObject(String key, Object value) {
        properties.setObject(key, value);
    }

    public Object getPropertyObject(String key) {
        return properties.getObject(key);
    }

    /** The property as a string, or null. */
    public String getProperty(String key) {
        Object o = properties.getObject(key);
        return o == null ? null : o.toString();
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public String getPropertyKey(int i) {
        return properties.getKeys().get(i);
    }

    public MDocument getDocument() {
        return document;
    }

    /** The format the molecule was read from ("smiles", "mrv" ...), null if it was not read. */
    public String getInputFormat() {
        return inputFormat;
    }

    public void setInputFormat(String inputFormat) {
        this.inputFormat = inputFormat;
    }

    public void setDocument(MDocument doc) {
        document = doc;
    }

    public int getSgroupCount() {
        return sgroups.size();
    }

    public Sgroup getSgroup(int i) {
        return sgroups.get(i);
    }

    public Sgroup[] getSgroupArray() {
        return sgroups.toArray(new Sgroup[sgroups.size()]);
    }

    public void addSgroup(Sgroup sg) {
        sgroups.add(sg);
        sg.parentMol = this;
    }

    /** The index of the S-group, or -1. */
    public int indexOf(Sgroup sg) {
        return sgroups.indexOf(sg);
    }

    public void removeSgroup(Sgroup sg) {
        sgroups.remove(sg);
    }

    /** Adds the atom to the S-group (add true) or takes it out (false). */
    public void setSgroupParent(MolAtom a, Sgroup sg, boolean add) {
        if (add && !sg.hasAtom(a)) {
            sg.add(a);
        } else if (!add) {
            sg.atoms.remove(a);
        }
    }

    /** Sets on each atom its hybridization (sp, sp2 or sp3) from its bonds. */
    public void calcHybridization() {
        for (int i = 0; i < getAtomCount(); i++) {
            MolAtom a = getAtom(i);
            int doubles = 0;
            int hs = MolAtom.HS_SP3;
            for (int j = 0; j < a.getBondCount(); j++) {
                int t = a.getBond(j).getType();
                doubles += t == 2 ? 1 : 0;
                if (t == 3 || doubles == 2) {
                    hs = MolAtom.HS_SP;
                } else if ((t == 2 || t == MolBond.AROMATIC) && hs != MolAtom.HS_SP) {
                    hs = MolAtom.HS_SP2;
                }
            }
            a.setHybridizationState(hs);
        }
    }

    /** Calculates coordinates: {@link beldetia.calculations.clean.Cleaner#clean}. */
    public void clean(int dim, String opts) {
        beldetia.calculations.clean.Cleaner.clean(this, dim, opts);
    }

    /** Expands each contracted S-group so that its atoms are shown. */
    /** Expands the contracted S-groups; returns whether one was contracted. */
    public boolean expandSgroups() {
        boolean changed = false;
        for (Sgroup sg : sgroups) {
            changed |= sg.isContracted();
            sg.expand();
        }
        return changed;
    }

    /**
     * Expands the contracted S-groups.
     *
     * @param opts unused
     */
    public boolean expandSgroups(int opts) {
        return expandSgroups();
    }

    /** Contracts the S-groups that can hide their atoms (superatoms); returns whether one was expanded. */
    public boolean contractSgroups() {
        boolean changed = false;
        for (Sgroup sg : getSgroupArray()) {
            if (sg instanceof beldetia.struc.sgroup.Expandable) {
                changed |= ((beldetia.struc.sgroup.Expandable) sg).contract(0);
            }
        }
        return changed;
    }

    /** The height of the structure: the span of its atoms' y coordinates (0 without atoms). */
    public double calcHeight() {
        MolAtom[] atoms = getGraphUnion().getAtomArray();
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (MolAtom a : atoms) {
            min = Math.min(min, a.getY());
            max = Math.max(max, a.getY());
        }
        return atoms.length == 0 ? 0 : max - min;
    }

    /** Puts every atom (of an R-group molecule: of the root and the members) into the atom set. */
    public void setAtomSetSeqs(int set) {
        for (MolAtom a : getGraphUnion().getAtomArray()) {
            a.setSetSeq(set);
        }
    }

    /** The sum of the atoms' formal charges. */
    public int getFormalCharge() {
        int q = 0;
        for (int i = 0; i < getAtomCount(); i++) {
            q += getAtom(i).getCharge();
        }
        return q;
    }

    /** Removes the S-groups, keeping their atoms and bonds in the molecule (expanded). */
    public void ungroupSgroups() {
        expandSgroups();
        for (Sgroup sg : getSgroupArray()) {
            removeSgroup(sg);
        }
    }

    public boolean isReaction() {
        return false;
    }

    /** A new, empty molecule of the same kind. */
    public Molecule newInstance() {
        return new Molecule();
    }

    /** A deep copy: atoms, bonds, properties and S-groups are copied. */
    public Molecule cloneMolecule() {
        Molecule m = newInstance();
        // contracted groups are copied expanded, then contracted in both
        List<Integer> contracted = new ArrayList<Integer>();
        for (int i = 0; i < sgroups.size(); i++) {
            if (sgroups.get(i).isContracted() && ((beldetia.struc.sgroup.Expandable) sgroups.get(i)).expand(0)) {
                contracted.add(i);
            }
        }
        copyGraphTo(m, new HashMap<MolAtom, MolAtom>());
        for (int i : contracted) {
            ((beldetia.struc.sgroup.Expandable) sgroups.get(i)).contract(0);
            ((beldetia.struc.sgroup.Expandable) m.sgroups.get(i)).contract(0);
        }
        return m;
    }

    /** The molecule in the given format ("smiles", "mrv" ...); an export error is thrown unchecked. */
    public String toFormat(String fmt) {
        try {
            return beldetia.formats.MolExporter.exportToFormat(this, fmt);
        } catch (java.io.IOException ex) {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    /**
     * The molecule as an object of the given kind: "image:w100,h100,#ffffD7" is a BufferedImage of
     * that width, height and background (default 200, 200, white) painted through MolPrinter.
     */
    public Object toObject(String fmt) {
        if (!fmt.startsWith("image")) {
            throw new IllegalArgumentException("Unknown object format: " + fmt);
        }
        int w = 200, h = 200;
        java.awt.Color bg = java.awt.Color.white;
        for (String o : fmt.substring(fmt.indexOf(':') + 1).split(",")) {
            if (o.startsWith("w")) {
                w = Integer.parseInt(o.substring(1));
            } else if (o.startsWith("h")) {
                h = Integer.parseInt(o.substring(1));
            } else if (o.startsWith("#")) {
                bg = new java.awt.Color(Integer.parseInt(o.substring(1), 16));
            }
        }
        java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = im.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        if (getAtomCount() > 0) {
            beldetia.marvin.MolPrinter p = new beldetia.marvin.MolPrinter(this);
            p.setBackgroundColor(bg);
            java.awt.Rectangle r = new java.awt.Rectangle(2, 2, w - 4, h - 4);
            p.setScale(p.maxScale(r));
            p.paint(g, r);
        }
        g.dispose();
        return im;
    }

    /** A copy of the molecule in a new document that holds copies of the other document objects. */
    public Molecule cloneMoleculeWithDocument() {
        Molecule m = cloneMolecule();
        MDocument doc = new MDocument(m);
        for (int i = 1; document != null && i < document.getObjectCount(); i++) {
            doc.addObject(document.getObject(i).clone());
        }
        return m;
    }

    @Override
    public Molecule clone() {
        return cloneMolecule();
    }

    /** Copies this molecule's own atoms, bonds and data into m, recording the atom map. */
    protected void copyGraphTo(Molecule m, Map<MolAtom, MolAtom> map) {
        for (CNode n : nodes) {
            MolAtom a = (MolAtom) n;
            MolAtom c = a.cloneAtom();
            map.put(a, c);
            m.add(c);
        }
        for (MolAtom a : map.keySet()) {
            if (a.ligandOrder != null) {
                MolAtom[] order = new MolAtom[a.ligandOrder.length];
                for (int i = 0; i < order.length; i++) {
                    order[i] = map.get(a.ligandOrder[i]);
                }
                map.get(a).ligandOrder = order;
            }
        }
        for (CEdge e : edgeList) {
            MolBond b = (MolBond) e;
            m.add(b.cloneBond(map.get(b.getAtom1()), map.get(b.getAtom2())));
        }
        m.dim = dim;
        m.name = name;
        m.inputFormat = inputFormat;
        m.properties.putAll(properties);
        for (Sgroup sg : sgroups) {
            m.addSgroup(sg.cloneSgroup(map));
        }
        for (int i = 0; i < sgroups.size(); i++) {
            int p = sgroups.indexOf(sgroups.get(i).getParentSgroup());
            m.sgroups.get(i).setParentSgroup(p < 0 ? null : m.sgroups.get(p));
        }
    }

    /**
     * Splits this molecule into its connected fragments. The atoms and bonds move into the
     * fragments and this molecule is left empty.
     */
    public Molecule[] convertToFrags() {
        int[][] frags = findFragIndexes();
        MolAtom[] atoms = getAtomArray();
        MolBond[] bonds = getBondArray();
        Molecule[] result = new Molecule[frags.length];
        for (int f = 0; f < frags.length; f++) {
            Molecule m = newInstance();
            m.dim = dim;
            for (int i : frags[f]) {
                m.nodes.add(atoms[i]);
                atoms[i].parent = m;
            }
            result[f] = m;
        }
        for (MolBond b : bonds) {
            ((MoleculeGraph) b.getAtom1().parent).edgeList.add(b);
        }
        nodes.clear();
        edgeList.clear();
        return result;
    }

    /**
     * Puts the fragment holding atom i into frag (emptied first): the same atom and bond objects,
     * which then belong to frag. Meant for a copy of the molecule.
     */
    public void findFrag(int i, Molecule frag) {
        frag.clear();
        frag.dim = dim;
        MolAtom[] atoms = getAtomArray();
        java.util.Set<MolAtom> set = new java.util.HashSet<MolAtom>();
        for (int[] f : findFragIndexes()) {
            if (java.util.Arrays.binarySearch(sortedCopy(f), i) >= 0) {
                for (int k : f) {
                    set.add(atoms[k]);
                }
            }
        }
        for (MolAtom a : atoms) {
            if (set.contains(a)) {
                frag.nodes.add(a);
                a.parent = frag;
            }
        }
        for (MolBond b : getBondArray()) {
            if (set.contains(b.getAtom1())) {
                frag.edgeList.add(b);
            }
        }
    }

    private static int[] sortedCopy(int[] a) {
        int[] c = a.clone();
        java.util.Arrays.sort(c);
        return c;
    }

    // ---- used by the painter ----

    public Sgroup findSmallestSgroupContaining(MolAtom a) {
        Sgroup best = null;
        for (Sgroup sg : getSgroupArray()) {
            if (sg.hasAtom(a) && (best == null || sg.getAtomCount() < best.getAtomCount())) {
                best = sg;
            }
        }
        return best;
    }

    public Sgroup findContainingMulticenterSgroup(MolAtom a) {
        for (Sgroup sg : getSgroupArray()) {
            if (sg instanceof beldetia.struc.sgroup.MulticenterSgroup && sg.hasAtom(a)) {
                return sg;
            }
        }
        return null;
    }

    // ---- used by the editor ----


    /** The S-groups that are no part of another one. */
    public Sgroup[] getRootSgroups() {
        List<Sgroup> r = new ArrayList<Sgroup>();
        for (Sgroup sg : sgroups) {
            if (sg.getParentSgroup() == null) {
                r.add(sg);
            }
        }
        return r.toArray(new Sgroup[0]);
    }

    /** The connected fragments as selections of this molecule's atoms and bonds. */
    public SelectionMolecule[] findFrags() {
        MoleculeGraph[] f = findFrags(SelectionMolecule.class, 0);
        SelectionMolecule[] r = new SelectionMolecule[f.length];
        System.arraycopy(f, 0, r, 0, f.length);
        return r;
    }

    private beldetia.core.calculations.valencecheck.ValenceCheckOptions valenceCheckOptions =
        new beldetia.core.calculations.valencecheck.ValenceCheckOptions.Builder().build();

    /** Valences are always checked here. */
    public boolean isValenceCheckEnabled() {
        return true;
    }

    public beldetia.core.calculations.valencecheck.ValenceCheckOptions getValenceCheckOptions() {
        return valenceCheckOptions;
    }

    public void setValenceCheckOptions(beldetia.core.calculations.valencecheck.ValenceCheckOptions o) {
        valenceCheckOptions = o;
    }

    /** Removes the S-group, expanded first if contracted; its atoms stay. */
    public void ungroupSgroup(Sgroup sg) {
        if (sg instanceof beldetia.struc.sgroup.Expandable && sg.isContracted()) {
            ((beldetia.struc.sgroup.Expandable) sg).expand(0);
        }
        removeSgroup(sg);
    }

    /** The first S-group that holds the atom, or null. */
    public Sgroup findSgroupContaining(MolAtom a) {
        for (Sgroup sg : sgroups) {
            if (sg.hasAtom(a)) {
                return sg;
            }
        }
        return null;
    }

    /** Puts every bond (of an R-group molecule: of the root and the members) into the bond set. */
    public void setBondSetSeqs(int set) {
        for (MolBond b : getGraphUnion().getBondArray()) {
            b.setSetSeq(set);
        }
    }

    /** Removes every property. */
    public void clearProperties() {
        for (String key : properties.getKeys()) {
            properties.setObject(key, null);
        }
    }
}
