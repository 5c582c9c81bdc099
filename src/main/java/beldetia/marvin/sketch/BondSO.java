/*
 * Holds a bond template, with a stored origin, as the object under the sketcher pointer. Clicking
 * an existing bond rewrites that bond's type and flags from the template. Clicking elsewhere
 * starts a new bond with begB; pointer moves and drags then stretch it through doB, and button up
 * finishes it through endB or branches from a pointed atom. Editor state such as pntObject, the
 * current fragment and the dragged flag is shared with the other sketch objects, and edits happen
 * under the molecule's lock.
 */
package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoConstants;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Bond sketcher object, to be located under the cursor 
 */
public class BondSO extends SketchObject implements StereoConstants {

    private static final long serialVersionUID = -7017771515054986442L;

    private transient MolBond bond;
    /**
     * Where getMol places the bond molecule; moveTo stores o.clone() rather than o itself.
     */
    private transient DPoint3 origin = new DPoint3(0, 0, 0);
    /**
     * Set after any click with a type 1 template; from then on, a pointed bond of type 1 or 2 with
     * no stereo bits steps its type up even when it differs from the template.
     */
    boolean incType = false;
    
    public BondSO(MolEditor e, int flags) {
        super(e);
        // Both atoms start null; only the flags are used, by makeBondMol.
        bond = new MolBond(null, null, flags);
    }

    public BondSO(MolEditor e, MolBond b) {
        super(e);
        bond = b;
    }
 
    /**
     * Identity comparison: only a wrapper around this same bond instance matches.
     */
    public boolean containedObjectEquals(SketchObject o) {
        return o != null && o instanceof BondSO && ((BondSO) o).getBond() == bond;
    }

    public Object clone() {
        MolBond b = bond.clone();
        BondSO so = new BondSO(getEditor(), b);
        so.origin = origin.clone();
        return so;
    }
        
    public MolBond getBond() {
        return bond;
    }
    
    public Molecule getMol() {
        // A new molecule is built from the template's flags on each call and then moved to origin.
        Molecule m = makeBondMol(bond.getFlags());
        m.moveTo(origin);
        return m;
    }

    public void moveTo(DPoint3 o) {
        origin = o.clone();
    }
    
    /**
     * Makes a bond molecule.
     */
    public static Molecule makeBondMol(int f) {
        // The atoms sit at x = -0.77 and 0.77, which puts them 1.54 apart and symmetric about x =
        // 0.
        MolAtom a1 = new MolAtom(-0.77, 0);
        MolAtom a2 = new MolAtom( 0.77, 0);
        MolBond b = new MolBond(a1, a2, f);
        Molecule m = new Molecule(null, b);
        m.add(a1);
        m.add(a2);
        return m;
    }

    public int buttonDown(boolean dblClick, int modifiers) {
        MolEditor medit = getEditor();
    	Molecule mol = medit.getMol();
        medit.getSelectionMolecule();
        int ret = 0;
        boolean changed = false;

        medit.setRotMov(false, false);
        // An empty current fragment means no bond is being drawn, so the click edits the pointed
        // bond or starts a new one; otherwise the click tries to end the bond in progress.
        if (medit.getCurfrag().isEmpty()) {
            synchronized (mol.getLock()) {
                medit.edit0(14);
                SketchObject so = medit.pntObject;
                MolBond pbond = so != null && so instanceof BondSO ? ((BondSO) so).getBond() : null;
                if (pbond != null) {
                    int flags = bond.getFlags();
                    // Each flag set is split by mask: the low three bits are the type, 0x1f8 the
                    // stereo bits, 0x600 the topology bits and 0x100 the stereo-care bit, which
                    // lies inside the stereo mask.
                    int t = flags & 7;
                    int stereo = flags & 0x1f8;
                    int topo = flags & 0x600;
                    int stereoCare = flags & 0x100;
                    int pflags = pbond.getFlags();
                    int pt = pflags & 7;
                    int pstereo = pflags & 0x1f8;
                    int pstereo1 = pflags & 0x1f8;
                    int ptopo = pflags & 0x600;
                    int pstereoCare = pflags & 0x100;
                    
                    // A stereo template toggles: a second click with the same type and stereo
                    // calls swap; otherwise the type and the bits under mask 248 are copied.
                    if (stereo != 0) {
                        if (stereoCare == 0) {
                            if (pt == t && pstereo == stereo && pstereo1 != 0)
                                pbond.swap();
                            else {
                                pbond.setType(t);
                                pbond.setFlags(flags, 248);
                            }
                        } else {
                            // With stereo care, a template whose type is not 1 sets the bond's
                            // type bits, and the stereo-care bit is flipped, cleared if set and
                            // set if clear.
                            if (t != 1)
                                pflags = (pflags & ~7) | t;
                            pbond.setFlags(pstereoCare != 0 ? pflags & ~stereoCare : pflags | stereoCare);
                        }
                    } else if (topo != 0) {
                        // Topology also toggles: if the bond already has the template's topology,
                        // 0 is written under mask 1536 (0x600); otherwise the template's topology
                        // is written.
                        pbond.setFlags(ptopo == topo ? 0 : topo, 1536);
                        if (t != 1)
                            pbond.setType(t);
                    } else if ((incType || pt == t) && pt >= 1 && pt < 3 && pstereo == 0) {
                        // Stepping up clears the stereo bits (mask 504 = 0x1f8) and raises the
                        // type by one, so 1 becomes 2 and 2 becomes 3; type 3 falls through to the
                        // plain case.
                        pbond.setFlags(0, 504);
                        pbond.setType(++pt);
                    } else {
                        // The plain case copies the type and keeps only the stereo-care bit, which
                        // templates of type 1 or 6 clear as well.
                        if (t == 1 || t == 6)
                            pstereoCare = 0;
                        pbond.setFlags(pstereoCare, 504);
                        pbond.setType(t);
                    }
                    if (t == 1)
                        incType = true;
                    // After any edit, ungroupSgroupOf is called on the bond and both end atoms are
                    // valence-checked; history is recorded after the lock is released.
                    medit.ungroupSgroupOf(pbond);
                    pbond.getAtom1().valenceCheck();
                    pbond.getAtom2().valenceCheck();
                    changed = true;
                    ret = 2;
                } else {
                    // A new bond starts with both atoms at the pointer; begB is skipped when the
                    // pointer is over an atom that MolJoin.canBeBound rejects.
                    DPoint3 p = medit.getPointerPos();
                    MolAtom a1 = new MolAtom(0, p.x, p.y, 0);
                    MolAtom a2 = new MolAtom(0, p.x, p.y, 0);
                    MolAtom a = so != null && so instanceof AtomSO ? ((AtomSO) so).getAtom() : null;
                    
                    if (a == null || MolJoin.canBeBound(a))
                        medit.begB(a1, a2);
                }
            }
            
        } else {
            // A bond in progress that endB finishes reports 2.
            if (medit.endB())
                ret = 2;
        }
        if (changed)
            medit.historize();
        return ret;
    }
    
    public int buttonUp(boolean doHist) {
        MolEditor medit = getEditor();
        MDocument cf = medit.getCurfrag();
        int ret = 0;
        
        if (!cf.isEmpty()) {
            double dx;
            double dy;
            // Only the distance read holds the lock; the decision to finish runs after it.
            synchronized (medit.getMol().getLock()) {
                MoleculeGraph mcf = cf.getMainMoleculeGraph();
                MolBond b = mcf.getBond(0);
                MolAtom a1 = b.getAtom1();
                DPoint3 ptr = medit.getPointerPos();
                dx = ptr.x - a1.getX();
                dy = ptr.y - a1.getY();
            }
            double sr =  medit.getStickdst() * 1.54;
            // The bond ends when nothing is pointed at, or when a drag took the pointer farther
            // than sr from the first atom: with stick distance 2, sr is 3.08, so a release 3 right
            // and 1 up (10 > 9.4864) ends it if endB succeeds.
            if ((medit.pntObject == null || medit.isDragged() && dx*dx+dy*dy > sr*sr)
                    && medit.endB()) {
                medit.dragged = false;
                return 2;
            }
            SketchObject so = medit.pntObject;
            // A click without a drag over an atom branches from that atom instead.
            if (so != null && so instanceof AtomSO && !medit.isDragged())
                ret = medit.branch(((AtomSO) so).getAtom());
        }
        medit.dragged = false;
        return ret;
    }

    public boolean pointerMove() {
        MolEditor e = getEditor();
        MDocument cf = e.getCurfrag();
        e.pntAB(false);
        MoleculeGraph mcf = cf.getMainMoleculeGraph();
        // While the fragment is a bond, plain pointer moves stretch it too.
        if (mcf.isBond())
            e.doB();
        return true;
    }

    public boolean pointerDrag() {
        MolEditor e = getEditor();
        MDocument cf = e.getCurfrag();
        MoleculeGraph mcf = cf.getMainMoleculeGraph();
        // Only a two-atom, one-bond fragment is stretched.
        if (mcf.getAtomCount() == 2 && mcf.getBondCount() == 1)
            return e.doB();
        return false;
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // The origin is written as three doubles after the version byte and the bond, and
        // readObject reads them back in the same order.
        oos.writeByte(0);
        oos.writeObject(bond);
        oos.writeDouble(origin.x);
        oos.writeDouble(origin.y);
        oos.writeDouble(origin.z);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        int version = ois.readByte();
        if (version > 0)
            throw new IOException("Cannot deserialize sketcher object with future version ("+version+")");
        bond = (MolBond) ois.readObject();
        double x = ois.readDouble();
        double y = ois.readDouble();
        double z = ois.readDouble();
        origin = new DPoint3(x, y, z);
    }
}
