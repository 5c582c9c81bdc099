/*
 * Carries a molecule as the object under the pointer, for placing and moving whole pieces. Button
 * down puts the editor's piece at once, dragging moves or rotates the current fragment, and button
 * up joins a dragged fragment back. Button up clears the fragment state in every case and records
 * history when doHist is true. Copying and moving go through the molecule's document when it has
 * one, so the whole document is cloned or transformed with it.
 */
package beldetia.marvin.sketch;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Molecule object that is located under the pointer. 
 */
public class MoleculeSO extends SketchObject {

    private static final long serialVersionUID = -1136468110908510548L;

    protected transient Molecule molecule;

    public MoleculeSO(MolEditor e, Molecule m) {
        super(e);
        molecule = m;
    }

    public MoleculeSO(MoleculeSO so) {
        super(so);
        // The copy constructor uses cloneMol, so a molecule that has a document is copied together
        // with it.
        molecule = cloneMol(so.molecule);
    }
 
    protected MoleculeSO(MolEditor e) {
        super(e);
    }
   
    public boolean containedObjectEquals(SketchObject o) {
        // Identity of the molecule decides equality.
        return o != null && o instanceof MoleculeSO && ((MoleculeSO) o).molecule == molecule;
    }

    public Object clone() {
        return new MoleculeSO(this);
    }

    public Molecule getMol() {
        return molecule;
    }
    
    public void setMol(Molecule m) {
        molecule = m;
    }
    
    public void moveTo(DPoint3 o) {
        moveTo(o, molecule);
    }

    /**
     * Clones a molecule by cloning its document if it has one.
     */
    public static Molecule cloneMol(Molecule m) {
        MDocument d = m.getDocument();
        if (d != null) {
            // Clones the whole document and returns its main molecule graph cast to Molecule.
            return (Molecule) d.clone().getMainMoleculeGraph();
        } else
            return m.clone();
    }

    public static void moveTo(DPoint3 o, Molecule m) {
        MDocument d = m.getDocument();
        CTransform3D t = new CTransform3D();
        DPoint3 o0 = m.getLocation();
        // The translation is the target minus the current location: moving from (1, 2, 0) to (4,
        // 0, 0) applies (3, -2, 0).
        t.setTranslation(o.x - o0.x, o.y - o0.y, o.z - o0.z);
        // With a document present, the whole document is transformed, so all its content moves by
        // the same offset.
        if (d == null)
            m.transform(t);
        else
            d.transform(t);
    }
    
    public int buttonDown(boolean dblClick, int modifiers) {
        MolEditor medit = getEditor();
        medit.edit0(14);
        medit.putPiece();
        return 1;
    }

    public int buttonUp(boolean doHist) {
        MolEditor medit = getEditor();
        Object molLock = medit.getMol().getLock();
        int ret = 0;
        synchronized (molLock) {
            // Only a drag that left a nonempty fragment is joined back; a plain click just clears
            // the fragment state.
            if (medit.isDragged() && !medit.getCurfrag().isEmpty()) {
                // on a reaction, a piece moved apart as it is put down takes the type of the place it is let go at
                MoleculeGraph cf = medit.getCurfrag().getMainMoleculeGraph();
                RxnMolecule rxn = RxnMolecule.getReaction(medit.getMol());
                // id stays -1 without a reaction or with an empty fragment; its high and low 32
                // bits become the two indices passed to removeComponent.
                long id = rxn == null || cf.isEmpty() ? -1 : rxn.getComponentID(cf.getAtom(0));
                // The component is retyped only when the fragment is all of it, judged by atom
                // count, and the new type comes from typeAt at its center.
                if (id >= 0 && rxn.getComponent(id).getAtomCount() == cf.getAtomCount()) {
                    Molecule m = rxn.getComponent(id);
                    rxn.removeComponent((int) (id >> 32), (int) id);
                    rxn.addComponent(m, rxn.typeAt(m.calcCenter()));
                }
                // Unlike the plain move in AtomSO, join gets true as its third argument here.
                medit.join(medit.curfragJoin, medit.getCurfrag(), true, false);
                medit.restoreNonReactionIfPossible();
            }
            medit.getCurfrag().clear();
            medit.curfrag2 = null;
            medit.setRotMov(false, false);
            medit.jointAtom = null;
            ret = 2;
        }
        // History is recorded outside the lock and only when doHist is true.
        if (doHist)
            medit.historize();
        medit.dragged = false;
        return ret;
    }

    public boolean pointerMove() {
        // No work is needed, but the handler still reports true.
        return true;
    }
    
    public boolean pointerDrag() {
        MolEditor medit = getEditor();
        if (medit.moveOrRotateCurfrag(true))
            return true;
        return false;
    }
    
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeByte(0);
        oos.writeObject(molecule);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        int version = ois.readByte();
        if (version > 0)
            throw new IOException("Cannot deserialize sketcher object with future version ("+version+")");
        molecule = (Molecule) ois.readObject();
    }
 }
