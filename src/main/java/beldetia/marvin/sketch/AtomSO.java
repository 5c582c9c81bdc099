/*
 * Wraps one atom as the object under the sketcher pointer and turns button and pointer events on
 * it into editor calls. On button down it puts the held piece, refuses when an atom can take no
 * more bonds, or builds a two-atom bond fragment and starts it with begB. On button up it places
 * the saved atom branch as a single bond, ends the bond with endB, or branches from the pointed
 * atom. These steps share editor state (pntObject, atomBranchPiece, curfrag2, dragged and the
 * current fragment) and change it under the molecule's lock.
 */
package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Atom sketcher object, to be located under the cursor. 
 */
public class AtomSO extends SketchObject {

    private static final long serialVersionUID = -417137685495405425L;

    /**
     * Transient, so default serialization skips it; writeObject and readObject carry it after a
     * version byte.
     */
    private transient MolAtom atom;

    public AtomSO(MolEditor e, MolAtom a) {
        super(e);
        atom = a;
    }

    /**
     * Compares by identity of the wrapped atom, so wrappers around two distinct atoms never match.
     */
    public boolean containedObjectEquals(SketchObject o) {
        return o != null && o instanceof AtomSO && ((AtomSO) o).getAtom() == atom;
    }
    
    public Object clone() {
        return new AtomSO(getEditor(), atom.clone());
    }

    public MolAtom getAtom() {
        return atom;
    }
    
    public Molecule getMol() {
        MolAtom a = atom.clone();
        // The clone's location is saved before its coordinates are zeroed, then the one-atom
        // molecule is moved back to that saved point.
        DPoint3 o = a.getLocation();
        a.setXYZ(0, 0, 0);
        Molecule m = new Molecule(null, a);
        m.moveTo(o);
        return m;
    }
    
    public void moveTo(DPoint3 o) {
        atom.setLocation(o);
    }
    
    public int buttonDown(boolean dblClick, int modifiers) {
        MolEditor medit = getEditor();
        medit.edit0(14);
		Molecule piece = medit.getPiece();
        // a is set only when the held piece is a single atom.
        MolAtom a = piece.isAtom() ? piece.getAtom(0) : null;
		SketchObject so = medit.pntObject;
		MolAtom pnta = so != null && so instanceof AtomSO ? ((AtomSO) so).getAtom() : null;
		// replace/set atoms
		if (a == null || a.getAtno() == 0) { // replace atoms
			medit.putPiece();
			return 1;
		} else if (pnta != null && !medit.canHaveMoreBonds(pnta)
                || pnta == null && !medit.canHaveMoreBonds(piece.getAtom(0))) {
            return 0;
		} else { // insert bonds
			synchronized (medit.getMol().getLock()) {
				medit.getPointerPos();
				MolAtom a1;
				MolAtom a2;
				// Over an existing atom the bond starts from a new atom number 0 at the origin;
				// otherwise it starts from a copy of the piece's atom, which also becomes
				// pntObject with no editor.
				if (pnta != null) {
					a1 = new MolAtom(0);
					a1.setXYZ(0, 0, 0);
				} else {
					a1 = piece.getAtom(0).clone();
					medit.pntObject = new AtomSO(null, a1);
				}
				a2 = piece.getAtom(0).clone();
				MolBond b = new MolBond(a1, a2);
				Molecule m = new Molecule(null, b);
				m.add(a1);
				m.add(a2);
				// Saves the single-atom molecule so buttonUp can place just the atom instead of
				// the bond.
				medit.atomBranchPiece = getMol();
				a2.setXYZ(0, 0, 0);
				// setPiece0 and begB each get their own clone of the two-atom bond molecule.
				medit.setPiece0(m.clone(), m);
				medit.begB(m.clone());
			}
        }
        return 1;
    }
    
    public int buttonUp(boolean doHist) {
        MolEditor medit = getEditor();
        Object molLock = medit.getMol().getLock();
		int ret = 0;
        MDocument cf = medit.getCurfrag();
		// The branch path runs only when buttonDown built a bond fragment (atomBranchPiece set)
		// and the current fragment is not empty; otherwise the gesture is finished as a plain
		// move.
		if (!cf.isEmpty() && medit.atomBranchPiece != null) {
			synchronized (molLock) {
				MoleculeGraph mcf = cf.getMainMoleculeGraph();
				MolBond b = mcf.getBond(0);
				MolAtom a1 = b.getAtom1();
				DPoint3 ptr = medit.getPointerPos();
				double dx = ptr.x - a1.getX();
				double dy = ptr.y - a1.getY();
				// Squared distances avoid a square root: with stick distance 1 the threshold is
				// 1.54, so a pointer 1.0 right and 1.0 up (2.0 < 2.3716) counts as near.
				double sr =  medit.getStickdst() * 1.54;
                SketchObject so = medit.pntObject;
                MolAtom patom = so != null && so instanceof AtomSO ? ((AtomSO) so).getAtom() : null;
				// Over an atom, a click without drag or a release within sr places the saved
				// single atom instead of the bond and returns 2.
				if (patom != null && (!medit.isDragged() || !(dx*dx+dy*dy > sr*sr))) {
					// insert just a simple bond if over the previous atom
	                medit.atomBranchPiece.moveTo(ptr);
	                medit.setPiece0(medit.atomBranchPiece, getMol());
	                medit.atomBranchPiece = null;
	                medit.curfrag2 = null;
					medit.putPiece();
					medit.historize();
					// Atom number 210 also triggers setFreePieceMap.
					if (atom.getAtno() == 210)
						medit.setFreePieceMap();
					return 2;
				}
				// Otherwise the stretched bond is finished; success clears the drag flag and
				// returns 2.
				if (medit.endB()) {
					medit.dragged = false;
					return 2;
				}
				// A click over an atom that did not end a bond returns the result of branching
				// from that atom.
				if (patom != null && !medit.isDragged())
					ret = medit.branch(patom);
			}
		} else {
			synchronized (molLock) {
				// A dragged, nonempty fragment is joined at curfragJoin before the fragment is
				// cleared.
				if (medit.isDragged() && !cf.isEmpty()) {
					medit.join(medit.curfragJoin, cf, false, false);
					medit.restoreNonReactionIfPossible();
				}
				cf.clear();
				medit.curfrag2 = null;
				medit.setRotMov(false, false);
				medit.jointAtom = null;
                ret = 2;
			}
			if (doHist)
				medit.historize();
		}
        // Cleared here for both the branch path and the plain move path.
        medit.dragged = false;
        return ret;
    }

    public boolean pointerMove() {
        MolEditor medit = getEditor();
        medit.pntAB(false);
        return true;
    }
    
    public boolean pointerDrag() {
        MolEditor e = getEditor();
        // Without a single-atom branch piece the drag moves or rotates the current fragment, and
        // success ends here; a branch atom numbered 209, 210 or 0 never stretches into a bond.
        if (e.atomBranchPiece == null || !e.atomBranchPiece.isAtom()) {
            if (e.moveOrRotateCurfrag(false))
                return true;
        } else {
            MolAtom at = e.atomBranchPiece.getAtom(0);
            if (at.getAtno() == 209 || at.getAtno() == 210 || at.getAtno() == 0)
                return false;
        }
        MoleculeGraph mcf = e.getCurfrag().getMainMoleculeGraph();
        // Only a fragment of exactly two atoms and one bond, as built by buttonDown, is stretched
        // by doB.
        if (mcf.getAtomCount() == 2 && mcf.getBondCount() == 1)
            return e.doB();
        return false;
    }
    
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Version byte 0 goes first; readObject rejects any higher version with an IOException.
        oos.writeByte(0);
        oos.writeObject(atom);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        int version = ois.readByte();
        if (version > 0)
            throw new IOException("Cannot deserialize sketcher object with future version ("+version+")");
        atom = (MolAtom) ois.readObject();
    }
}
