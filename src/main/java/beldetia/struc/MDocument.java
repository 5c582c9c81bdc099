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
public class MDocument implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /** The document objects; the first is the chemical structure that holds the main molecule. */
    protected final List<MObject> objects = new ArrayList<MObject>();
    protected final MPropertyContainer properties = new MPropertyContainer();
    /** RGB of each atom set by set number, null where unset. */
    protected final List<Integer> atomSetRGB = new ArrayList<Integer>();
    protected final List<Integer> bondSetRGB = new ArrayList<Integer>();

    protected MDocument() {
    }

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

    private final PageSettings pageSettings = new PageSettings(1, 1, 21, 29.7, 1);

    /** The page grid; a single page unless set otherwise. */
    public PageSettings getPageSettings() {
        return pageSettings;
    }

    /** The object that has the keyboard focus in an editor (a text box), or null. */
    public MObject getFocus() {
        return focus;
    }

    public void setFocus(MObject o) {
        focus = o;
    }

    /** The object dragged in an editor, or null. */
    public MObject getDraggedObject() {
        return draggedObject;
    }

    public void setDraggedObject(MObject o) {
        draggedObject = o;
    }

    private MObject focus;
    private MObject draggedObject;
    private MObject objectContainingSelection;

    /** The object inside which the selection lies (a part of it is selected), or null. */
    public void setObjectContainingSelection(MObject o) {
        objectContainingSelection = o;
    }

    public MObject getObjectContainingSelection() {
        return objectContainingSelection;
    }

    /** No atoms in the main molecule and no other objects. */
    public boolean isEmpty() {
        return getMainMoleculeGraph().isEmpty() && objects.size() <= 1;
    }

    /** Removes the atoms of the main molecule and the other objects. */
    public void clear() {
        getMainMoleculeGraph().clear();
        while (objects.size() > 1) {
            objects.remove(objects.size() - 1);
        }
        focus = null;
        draggedObject = null;
    }

    public boolean contains(MObject o) {
        return objects.contains(o);
    }

    public void removeObject(int i) {
        objects.remove(i);
    }

    public void setObject(MObject o, int i) {
        objects.set(i, o);
        o.setParentDocument(this);
    }

    /** Marks all objects (not the main structure) selected or not. */
    public void selectAllObjects(boolean b) {
        for (int i = 1; i < objects.size(); ++i) {
            objects.get(i).setSelected(b);
        }
    }

    /** Transforms the atoms of the main molecule and the other objects. */
    public void transform(CTransform3D t) {
        MoleculeGraph g = getMainMoleculeGraph().getGraphUnion();
        for (int i = 0; i < g.getAtomCount(); ++i) {
            MolAtom a = g.getAtom(i);
            DPoint3 p = a.getLocation();
            t.transform(p);
            a.setLocation(p);
        }
        for (int i = 1; i < objects.size(); ++i) {
            objects.get(i).transform(t);
        }
    }

    public boolean isHighlighted(MObject o) {
        return false;
    }

    /** Objects that painters keep with the document while it is shown (see MDocumentUtil). */
    transient java.util.Map<String, Object> temporaryObjects;

    /** A deep copy: the molecule and the objects are copied. */
    @Override
    public MDocument clone() {
        try {
            java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
            java.io.ObjectOutputStream oo = new java.io.ObjectOutputStream(bo);
            oo.writeObject(this);
            oo.close();
            return (MDocument) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bo.toByteArray())).readObject();
        } catch (java.io.IOException ex) {
            throw new IllegalStateException("Cannot copy the document", ex);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException("Cannot copy the document", ex);
        }
    }

    /** Removes the atom from the molecule that holds it. */
    public void removeAtom(MolAtom a) {
        MoleculeGraph p = a.getParent();
        (p != null ? p : getMainMoleculeGraph()).removeAtom(a);
        getMainMoleculeGraph().removeAtom(a);
    }

    /** The molecules of the document that have atoms. */
    public List<Molecule> getAllNonEmptyMolecules() {
        List<Molecule> r = new ArrayList<Molecule>();
        for (MObject o : objects) {
            if (o instanceof MChemicalStruct) {
                MoleculeGraph g = ((MChemicalStruct) o).getMoleculeGraph();
                if (g instanceof Molecule && !g.isEmpty()) {
                    r.add((Molecule) g);
                }
            }
        }
        return r;
    }

    /** Removes the electron containers (lone pairs, radicals drawn as objects) of the atom. */
    public void removeElectronsOf(MolAtom a) {
        for (int i = objects.size() - 1; i >= 1; --i) {
            MObject o = objects.get(i);
            if (o instanceof beldetia.struc.graphics.MElectronContainer
                && ((beldetia.struc.graphics.MElectronContainer) o).getAtom() == a) {
                objects.remove(i);
            }
        }
    }

    /** Takes the molecules' atoms and bonds out of their colour sets (set 0) and drops the set colours. */
    public void removeColorsFromMolecules() {
        if (getMainMoleculeGraph() instanceof Molecule) {
            ((Molecule) getMainMoleculeGraph()).setAtomSetSeqs(0);
            ((Molecule) getMainMoleculeGraph()).setBondSetSeqs(0);
        }
        atomSetRGB.clear();
        bondSetRGB.clear();
    }
}
