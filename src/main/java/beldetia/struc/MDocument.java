package beldetia.struc;

import beldetia.struc.graphics.MChemicalStruct;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A document: the main molecule, other document objects, properties and the colours of the atom
 * and bond sets (set 0 is the default set).
 */
public class MDocument implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The document objects; the first is the chemical structure that holds the main molecule. */
    protected final List<MObject> objects = new ArrayList<MObject>();
    protected final MPropertyContainer properties = new MPropertyContainer();
    /** RGB of each atom set by set number, null where unset. */
    protected final List<Integer> atomSetRGB = new ArrayList<Integer>();
    protected final List<Integer> bondSetRGB = new ArrayList<Integer>();

    public MDocument(MoleculeGraph m) {
        setMainMoleculeGraph(m);
    }

    /** A document of the first molecule of the array. */
    public MDocument(Molecule[] mols) {
        this(mols.length > 0 ? mols[0] : new Molecule());
    }

    public MoleculeGraph getMainMoleculeGraph() {
        return ((MChemicalStruct) objects.get(0)).getMoleculeGraph();
    }

    public void setMainMoleculeGraph(MoleculeGraph m) {
        MChemicalStruct s = new MChemicalStruct(m);
        s.setParentDocument(this);
        if (objects.isEmpty()) {
            objects.add(s);
        } else {
            objects.set(0, s);
        }
        if (m instanceof Molecule) {
            ((Molecule) m).setDocument(this);
        }
        // the brackets of S-groups and the reaction arrow are objects of the document
        for (int i = 0; m instanceof Molecule && i < ((Molecule) m).getSgroupCount(); i++) {
            for (MObject b : ((Molecule) m).getSgroup(i).getBrackets()) {
                if (!objects.contains(b)) {
                    addObject(b);
                }
            }
        }
        if (m instanceof RxnMolecule && ((RxnMolecule) m).reactionArrow != null
            && !objects.contains(((RxnMolecule) m).reactionArrow)) {
            addObject(((RxnMolecule) m).reactionArrow);
        }
    }

    public int getObjectCount() {
        return objects.size();
    }

    public MObject getObject(int i) {
        return objects.get(i);
    }

    public void addObject(MObject o) {
        objects.add(o);
        o.setParentDocument(this);
    }

    public void removeObject(MObject o) {
        objects.remove(o);
    }

    public MPropertyContainer properties() {
        return properties;
    }

    /** Number of atom sets: one more than the highest set number with a colour, at least 1. */
    public int getAtomSetSize() {
        return Math.max(1, atomSetRGB.size());
    }

    public void setAtomSetRGB(int set, int rgb) {
        setRGB(atomSetRGB, set, rgb);
    }

    /** The colour of the atom set, or null if none is set. */
    public Color getAtomSetColor(int set) {
        return getColor(atomSetRGB, set);
    }

    public void setBondSetRGB(int set, int rgb) {
        setRGB(bondSetRGB, set, rgb);
    }

    public Color getBondSetColor(int set) {
        return getColor(bondSetRGB, set);
    }

    private static void setRGB(List<Integer> list, int set, int rgb) {
        while (list.size() <= set) {
            list.add(null);
        }
        list.set(set, rgb);
    }

    private static Color getColor(List<Integer> list, int set) {
        Integer rgb = set < list.size() ? list.get(set) : null;
        return rgb == null ? null : new Color(rgb, true);
    }

    // ---- used by the painter ----

    /** Checker findings to mark on the drawing: atoms and bonds in a color. */
    public static class CheckerMark implements Serializable {
        private static final long serialVersionUID = 1L;
        private final MolAtom[] atoms;
        private final MolBond[] bonds;
        private final Color color;

        public CheckerMark(MolAtom[] atoms, MolBond[] bonds, Color color) {
            this.atoms = atoms;
            this.bonds = bonds;
            this.color = color;
        }

        public MolAtom[] getAtoms() {
            return atoms;
        }

        public MolBond[] getBonds() {
            return bonds;
        }

        public Color getColor() {
            return color;
        }
    }

    private final List<CheckerMark> checkerMarks = new ArrayList<CheckerMark>();

    public void addCheckerMark(CheckerMark m) {
        checkerMarks.add(m);
    }

    /** The checker marks, or null when there are none. */
    public CheckerMark[] getCheckerMarks() {
        return checkerMarks.isEmpty() ? null : checkerMarks.toArray(new CheckerMark[0]);
    }

    public List<MObject> getAllObjects() {
        return new ArrayList<MObject>(objects);
    }

    /** The main molecule (a graph that is no molecule is wrapped in none: null). */
    public Molecule getPrimaryMolecule() {
        MoleculeGraph g = getMainMoleculeGraph();
        return g instanceof Molecule ? (Molecule) g : null;
    }

    /** Atom sets here have no fonts of their own. */
    public beldetia.struc.graphics.MFont getAtomSetFont(int set) {
        return null;
    }

    /** Documents here are single pages. */
    public PageSettings getPageSettings() {
        return null;
    }

    /** No object of a document is focused, dragged or highlighted outside an editor. */
    public MObject getFocus() {
        return null;
    }

    public MObject getDraggedObject() {
        return null;
    }

    public boolean isHighlighted(MObject o) {
        return false;
    }

    /** Objects that painters keep with the document while it is shown (see MDocumentUtil). */
    transient java.util.Map<String, Object> temporaryObjects;
}
