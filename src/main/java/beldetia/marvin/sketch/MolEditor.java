package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRectangle;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.CTransform3D;
import beldetia.struc.MPoint;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolBond;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.SketchMode;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The editing kernel of the sketcher: the edited document, the selection, the view
 * transformation, the undo/redo history and the document-edited flag. Painting goes through
 * {@link MolPainter}. The Swing side is {@link beldetia.marvin.sketch.swing.SketchPanel}.
 */
public class MolEditor implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Screen pixels per Angstrom at zoom 1. */
    private double scale = MolPainterCommon.DEFAULT_PAINT_SCALE;
    /** Screen position of the molecule coordinate origin. */
    private double offsetX = 0;
    private double offsetY = 0;

    private MDocument doc;
    private transient MolPainterCommon common;
    private transient MolPainter painter;

    /** Serialized states of the document; histIndex is the current one. */
    private final List<byte[]> history = new ArrayList<byte[]>();
    private int histIndex = -1;
    private boolean historizeEnabled = true;
    private boolean documentEdited = false;
    /** The text box that the last undo step typed into: further keys join that step. */
    private transient MTextBox typedBox;

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public MolEditor() {
        setMol0(new Molecule());
        historize0();
    }

    // ---------------------------------------------------------------- document

    public MDocument getDocument() {
        return doc;
    }

    /** The main molecule of the document. */
    public Molecule getMol() {
        return (Molecule) doc.getMainMoleculeGraph();
    }

    /** Replaces the edited structure (a command's result); the new state is an undo step. */
    public void setMol(Molecule m) {
        setMol0(m != null ? m : new Molecule());
        historize0();
    }

    /** Replaces the edited document; the history starts again from it. */
    public void setDocument(MDocument d) {
        setDocument0(d);
        resetHistory();
    }

    private void setMol0(Molecule m) {
        MDocument d = m.getDocument();
        setDocument0(d != null ? d : new MDocument(m));
    }

    private void setDocument0(MDocument d) {
        doc = d;
        if (seldoc != null) {
            unselect();
            reset();
        }
    }

    private void resetHistory() {
        history.clear();
        histIndex = -1;
        historize0();
        setDocumentEdited(false);
    }

    public boolean isEmpty() {
        return getMol().getAtomCount() == 0 && doc.getObjectCount() <= 1;
    }

    // ---------------------------------------------------------------- edited flag

    /** Marks the document edited. */
    public void setDocumentEdited() {
        setDocumentEdited(true);
    }

    public void setDocumentEdited(boolean b) {
        boolean old = documentEdited;
        documentEdited = b;
        changes.firePropertyChange("documentEdited", old, b);
    }

    public boolean isDocumentEdited() {
        return documentEdited;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    // ---------------------------------------------------------------- history

    /**
     * Records the present document as the next undo step and marks the document edited. The
     * redo steps after the current one are dropped.
     */
    public void historize() {
        if (!historizeEnabled) {
            return;
        }
        historize0();
        setDocumentEdited(true);
    }

    private void historize0() {
        typedBox = null;
        while (history.size() > histIndex + 1) {
            history.remove(history.size() - 1);
        }
        history.add(snapshot(doc));
        histIndex = history.size() - 1;
    }

    /** Drops the last undo step without changing the document. */
    public void unhistorize() {
        if (histIndex > 0) {
            history.remove(histIndex);
            --histIndex;
        }
    }

    public boolean setHistorizeEnabled(boolean b) {
        boolean old = historizeEnabled;
        historizeEnabled = b;
        return old;
    }

    public boolean canUndo() {
        return histIndex > 0;
    }

    public boolean canRedo() {
        return histIndex < history.size() - 1;
    }

    public boolean undo() {
        if (!canUndo()) {
            return false;
        }
        setDocument0(restore(history.get(--histIndex)));
        setDocumentEdited(true);
        return true;
    }

    public boolean redo() {
        if (!canRedo()) {
            return false;
        }
        setDocument0(restore(history.get(++histIndex)));
        setDocumentEdited(true);
        return true;
    }

    private static byte[] snapshot(MDocument d) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(d);
            oo.close();
            return bo.toByteArray();
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot store the document in the history", ex);
        }
    }

    private static MDocument restore(byte[] b) {
        try {
            ObjectInputStream oi = new ObjectInputStream(new ByteArrayInputStream(b));
            return (MDocument) oi.readObject();
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot restore the document from the history", ex);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException("Cannot restore the document from the history", ex);
        }
    }

    // ---------------------------------------------------------------- view

    public MolPainter getPainter() {
        if (painter == null) {
            common = new MolPainterCommon();
            painter = new MolPainter(common);
        }
        return painter;
    }

    public MolPainterCommon getPainterCommon() {
        getPainter();
        return common;
    }

    public double getScale() {
        return scale;
    }

    /** Puts the view transformation (scale and origin) into the painter. */
    private void applyView() {
        MolPainter p = getPainter();
        p.setScale(scale);
        p.getTransformations().setBase(scale * common.getBondLengthScaleModifier(), offsetX, offsetY);
    }

    /**
     * Fits the document into a screen of the given size: the scale shrinks (never grows beyond
     * the default) until everything fits, and the structure is centred.
     */
    public void fitTo(Dimension size) {
        double[] b = calcBounds();
        double s = MolPainterCommon.DEFAULT_PAINT_SCALE;
        if (b == null) {
            scale = s;
            offsetX = size.width / 2.0;
            offsetY = size.height / 2.0;
            return;
        }
        double w = b[2] - b[0] + 2;
        double h = b[3] - b[1] + 2;
        s = Math.min(s, Math.min(size.width / w, size.height / h));
        scale = Math.max(s, 1);
        double m = scale * getPainterCommon().getBondLengthScaleModifier();
        offsetX = size.width / 2.0 - m * (b[0] + b[2]) / 2;
        offsetY = size.height / 2.0 + m * (b[1] + b[3]) / 2;
    }

    /** xmin, ymin, xmax, ymax of the atoms and graphic objects; null if the document is empty. */
    private double[] calcBounds() {
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        boolean any = false;
        MoleculeGraph g = getMol().getGraphUnion();
        for (int i = 0; i < g.getAtomCount(); ++i) {
            MolAtom a = g.getAtom(i);
            any = true;
            extend(b, a.getX(), a.getY());
        }
        for (int i = 0; i < doc.getObjectCount(); ++i) {
            MObject o = doc.getObject(i);
            if (o instanceof MPolyline) {
                MPolyline l = (MPolyline) o;
                for (int j = 0; j < l.getPointCount(); ++j) {
                    DPoint3 p = l.getPoint(j).getLocation();
                    any = true;
                    extend(b, p.x, p.y);
                }
            }
        }
        return any ? b : null;
    }

    private static void extend(double[] b, double x, double y) {
        b[0] = Math.min(b[0], x);
        b[1] = Math.min(b[1], y);
        b[2] = Math.max(b[2], x);
        b[3] = Math.max(b[3], y);
    }

    /** Screen point to molecule coordinates. */
    public DPoint3 toMol(double x, double y) {
        applyView();
        DPoint3 p = new DPoint3(x, y, 0);
        getPainter().calcMolP(p);
        p.z = 0;
        return p;
    }

    /** Paints the document and what the current tool shows. */
    public void paint(Graphics2D g, Dimension size) {
        MolPainter p = getPainter();
        p.setBackground(Color.white);
        p.setScreen(size);
        applyView();
        p.paintDocument(g, doc, seldoc);
        if (tool != null) {
            tool.prepareMolPaint();
        }
        MoleculeGraph cf = curfrag.getMainMoleculeGraph();
        if (!cf.isEmpty() && !(cf instanceof SelectionMolecule)) {
            p.paintMolecule(g, cf);
        }
        MoleculeGraph mol = getMol();
        if (pntObject instanceof AtomSO && mol.getGraphUnion().indexOf(((AtomSO) pntObject).getAtom()) >= 0) {
            p.hilitAtom(((AtomSO) pntObject).getAtom(), 0.3, g);
        } else if (pntObject instanceof BondSO && mol.getGraphUnion().indexOf(((BondSO) pntObject).getBond()) >= 0) {
            p.hilitBond(mol, ((BondSO) pntObject).getBond(), 0.3, g);
        } else if (pntObject instanceof MObjectSO && doc.contains(((MObjectSO) pntObject).getMObject())) {
            p.hilitObject(doc, ((MObjectSO) pntObject).getMObject(), g);
        }
        if (tool != null) {
            tool.paintTemps1(g);
            tool.paintTemps2(g, pntObject);
        } else if (mode != null) {
            if (pointedObject != null && mode instanceof SketchMode) {
                pointedObject.highlightMe(g, (SketchMode) mode, null, null, this);
            }
            if (mode instanceof SketchMode) {
                ((SketchMode) mode).prepareMolPaint();
            }
            mode.paintTemps1(g);
        }
    }

    // ================================================================ tools

    /** The object under the pointer: an AtomSO, BondSO, SgroupSO or MObjectSO, or null. */
    public SketchObject pntObject;
    /** The single atom that a click (not a drag) with an atom tool places. */
    public Molecule atomBranchPiece;
    /** A second fragment moved together with the current one; unused when null. */
    public MDocument curfrag2;
    /** The document the current fragment is joined into (null: the edited document). */
    public MDocument curfragJoin;
    /** Whether the current fragment was moved since the button went down. */
    public boolean curfragMoved;
    /** Whether the pointer was dragged since the button went down. */
    public boolean dragged;
    /** Whether the pointer stands over the selection, which a drag then moves. */
    public boolean canMovCurfrag;
    /** Whether a drag rotates the selection (not offered: stays false). */
    public boolean canRotCurfrag;
    /** The atom the current fragment is joined at, or null. */
    public MolAtom jointAtom;

    /** Bond length of new bonds in Angstroms. */
    private static final double BOND_LENGTH = 1.54;

    private SketchObject tool;
    /** The piece that the current tool puts down; null: the tool's own molecule. */
    private Molecule piece;
    private Molecule piece2;
    /** The fragment being drawn or moved (a bond, a placed template, the moved selection). */
    private MDocument curfrag = new MDocument(new Molecule());
    /** The atom a bond being drawn starts at, or null for a free start. */
    private MolAtom bondStart;
    private MSelectionDocument seldoc = new MSelectionDocument();
    private DPoint3 pointer = new DPoint3();
    private DPoint3 lastPointer = new DPoint3();
    private DPoint3 pressPointer = new DPoint3();
    private boolean rotating;
    private boolean moving;

    /** Drops the fragment being drawn, the pointed object and the tool's state. */
    public void reset() {
        curfrag = new MDocument(new Molecule());
        pntObject = null;
        bondStart = null;
        atomBranchPiece = null;
        if (tool != null) {
            tool.reset();
        }
    }

    /** The current tool of the current generation (a SketchMode), or null. */
    private EditorTool mode;
    /** What the current generation's tool points at, or null. */
    private PointedObject pointedObject;

    /** Makes the tool of the current generation the current tool. */
    public void setSketchMode(EditorTool m) {
        if (mode instanceof SketchMode) {
            ((SketchMode) mode).release();
        }
        tool = null;
        mode = m;
        pointedObject = null;
        if (m instanceof SketchMode) {
            ((SketchMode) m).setNotifiy();
        }
        curfrag.clear();
        piece = null;
        pntObject = null;
    }

    public EditorTool getSketchMode() {
        return mode;
    }

    public void setPointedObject(PointedObject po) {
        pointedObject = po;
    }

    public PointedObject getPointedObject() {
        return pointedObject;
    }

    private int moveMode;
    private boolean moveModePersistent;
    private java.util.List<?> pointedSgroups = new ArrayList<Object>();

    /** Sets the move mode (0: none) and whether it stays after a drag. */
    public void setMoveMode(int mode, boolean persistent) {
        moveMode = mode;
        moveModePersistent = persistent;
    }

    /** Whether a persistent move mode is on (tools then only move). */
    public boolean isMoveModePersistent() {
        return moveModePersistent && moveMode != 0;
    }

    /** The S-groups highlighted as pointed. */
    public void setPointedSgroups(java.util.List<?> sgroups) {
        pointedSgroups = sgroups;
    }

    private DataSgroup dataSgroupObject;

    /** The data S-group being edited, or null. */
    public void setDataSgroupObject(DataSgroup sg) {
        dataSgroupObject = sg;
    }

    /** The selected atoms, or all atoms if none is selected. */
    public java.util.Set<MolAtom> getSetOfAllOrSelectedAtoms() {
        MoleculeGraph g = hasSelection() ? getSelectionMolecule() : getMol().getGraphUnion();
        return new java.util.LinkedHashSet<MolAtom>(java.util.Arrays.asList(g.getAtomArray()));
    }

    /** The data S-group under the pointer, or null. */
    public DataSgroup getPointedDataSgroup() {
        Object o = pointedObject != null ? pointedObject.getContainedObject() : null;
        return o instanceof DataSgroup ? (DataSgroup) o : null;
    }

    /** The commands' view of this editor. */
    public EditorContext getContext() {
        return new EditorContext(this);
    }

    /** Checks the valences after a change of the molecule. */
    public void updateMolecule() {
        getMol().valenceCheck();
    }

    /** The editor keeps atoms left without bonds; the delete tool's modifier 8 removes them. */
    public boolean isDeleteRemovesTerminalAtoms() {
        return false;
    }

    public void removeAtom(MDocument d, MolAtom a) {
        getContext().removeAtom(d, a);
    }

    public void removeBrokenSgroup(MolAtom a) {
        getContext().removeBrokenSgroup(a);
    }

    public void updateAttachmentPointOrder(MolAtom a) {
        getContext().updateAttachmentPointOrder(a);
    }

    public java.util.Set<Sgroup> getRemovableSgroupOf(MolAtom a, boolean all) {
        return getContext().getRemovableSgroupOf(a, all);
    }

    public void ungroupSgroups(java.util.Set<Sgroup> sgroups) {
        getContext().ungroupSgroups(sgroups);
    }

    public void setIdentityTransform() {
        getPainter().setIdentityTransform();
    }

    /** What the current generation's tool points at, found by its hit targets. */
    private void pointMode(double x, double y) {
        if (mode instanceof SketchMode) {
            applyView();
            pointedObject = ((SketchMode) mode).findPointedObject(new java.awt.geom.Point2D.Double(x, y),
                getStickdst() * BOND_LENGTH * scale * getPainterCommon().getBondLengthScaleModifier());
        }
    }

    /** The S-group an atom stands for (a contracted group's superatom), highlighted with it; or null. */
    public Sgroup getExtraSgroup(MolAtom a) {
        return a instanceof SgroupAtom ? ((SgroupAtom) a).getSgroup() : null;
    }

    public SketchObject getTool() {
        return tool;
    }

    /** Makes the sketch object the current tool. */
    public void setTool(SketchObject so) {
        if (tool != null) {
            tool.reset();
        }
        if (mode instanceof SketchMode) {
            ((SketchMode) mode).release();
        }
        mode = null;
        tool = so;
        curfrag.clear();
        piece = null;
        pntObject = null;
    }

    /** Makes a tool that is created without an editor the current tool. */
    public void initTool(SketchObject so) {
        so.initSketchObject(this);
        setTool(so);
    }

    // ---------------------------------------------------------------- mouse

    /** Screen position of the pointer, as the panel reports it. */
    private void setPointer(double x, double y) {
        lastPointer = pointer;
        pointer = toMol(x, y);
    }

    public void mousePressed(double x, double y, int clickCount, int modifiers) {
        setPointer(x, y);
        lastPointer = pointer.clone();
        pressPointer = pointer.clone();
        dragged = false;
        curfragMoved = false;
        pointMode(x, y);
        if (tool != null) {
            tool.buttonDown(clickCount >= 2, modifiers);
        } else if (mode != null) {
            mode.buttonDown(clickCount >= 2, modifiers, null);
        }
    }

    public void mouseDragged(double x, double y) {
        setPointer(x, y);
        if (pressPointer.distance(pointer) * scale > 3) {
            dragged = true;
        }
        pointMode(x, y);
        if (tool != null) {
            tool.pointerDrag();
        } else if (mode != null) {
            mode.pointerDrag(0, null);
        }
    }

    public void mouseReleased(double x, double y) {
        setPointer(x, y);
        pointMode(x, y);
        if (tool != null) {
            tool.buttonUp(true);
        } else if (mode != null) {
            mode.buttonUp(0, true, null);
        }
        piece = null;
        piece2 = null;
        curfragMoved = false;
        canMovCurfrag = false;
        dragged = false;
    }

    public void mouseMoved(double x, double y) {
        setPointer(x, y);
        pntAB(false);
        pointMode(x, y);
        if (tool != null) {
            tool.pointerMove();
        } else if (mode != null) {
            mode.pointerMove(0, null);
        }
    }

    /** Types a character into the focused text box; Delete removes the selection. */
    public boolean keyTyped(char c) {
        MTextBox t = getFocusedMTextBox();
        if (t != null && (c == '\b' || c == '\n' || c >= ' ' && c != 127)) {
            t.type(c);
            if (t == typedBox && histIndex == history.size() - 1) {
                history.set(histIndex, snapshot(doc));
                setDocumentEdited(true);
            } else {
                historize();
                typedBox = t;
            }
            return true;
        } else if (c == 127) {
            edit0(DELETE_SELECTION);
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- pointer

    public DPoint3 getPointerPos() {
        return pointer.clone();
    }

    /** A new point at the pointer, or at the point of a graphic object under it. */
    public MPoint getMPointerPos() {
        double r = getStickdst() * BOND_LENGTH / 2;
        for (int i = 1; i < doc.getObjectCount(); ++i) {
            MObject o = doc.getObject(i);
            if (o instanceof MPolyline && !(o instanceof MRectangle)) {
                MPolyline l = (MPolyline) o;
                for (int j = 0; j < l.getPointCount(); ++j) {
                    if (l.getPoint(j).getLocation().distance(pointer) <= r) {
                        return new MPoint(l.getPoint(j).getLocation());
                    }
                }
            }
        }
        return new MPoint(pointer);
    }

    public Object getObjectAtPointer() {
        return pntObject;
    }

    /** The distance within which the pointer picks an atom, in bond lengths. */
    public double getStickdst() {
        return 0.3;
    }

    public boolean isDragged() {
        return dragged;
    }

    public void setDragged(boolean b) {
        dragged = b;
    }

    public void setRotMov(boolean rot, boolean mov) {
        rotating = rot;
        moving = mov;
    }

    public void setPntbond(MolBond b) {
        pntObject = b != null ? new BondSO(this, b) : pntObject;
    }

    /**
     * Finds what the pointer points at: an atom, else a bond, else a graphic object; and
     * whether that is selected (then a drag moves the selection).
     *
     * @return whether the pointed object changed
     */
    public boolean pntAB(boolean force) {
        SketchObject old = pntObject;
        double r = getStickdst() * BOND_LENGTH;
        MoleculeGraph mol = getMol();
        MolAtom a = (MolAtom) MolJoin.findNearAtom(mol, pointer.x, pointer.y, r);
        MolBond b = a == null ? MolJoin.findNearBond(mol, pointer.x, pointer.y, r / 2) : null;
        MObject o = a == null && b == null ? findObjectAt(pointer.x, pointer.y) : null;
        if (a != null) {
            pntObject = new AtomSO(this, a);
            canMovCurfrag = a.isSelected();
        } else if (b != null) {
            pntObject = new BondSO(this, b);
            canMovCurfrag = b.getAtom1().isSelected() && b.getAtom2().isSelected();
        } else if (o != null) {
            pntObject = new MObjectSO(this, o);
            canMovCurfrag = seldoc.contains(o);
        } else {
            pntObject = null;
            canMovCurfrag = false;
        }
        return force || old == null ? pntObject != null : !old.containedObjectEquals(pntObject);
    }

    /** The graphic object (not the structure) at the point: a line near it or a box around it. */
    public MObject findObjectAt(double x, double y) {
        double r = getStickdst() * BOND_LENGTH / 2;
        for (int i = doc.getObjectCount() - 1; i >= 1; --i) {
            MObject o = doc.getObject(i);
            if (o instanceof MPolyline) {
                MPolyline l = (MPolyline) o;
                int n = l.getPointCount();
                if (o instanceof MRectangle) {
                    DPoint3 p0 = l.getPoint(0).getLocation(), p2 = l.getPoint(2).getLocation();
                    if (x >= Math.min(p0.x, p2.x) - r && x <= Math.max(p0.x, p2.x) + r
                        && y >= Math.min(p0.y, p2.y) - r && y <= Math.max(p0.y, p2.y) + r) {
                        return o;
                    }
                }
                for (int j = 1; j < n; ++j) {
                    if (MolJoin.distance(l.getPoint(j - 1).getLocation(), l.getPoint(j).getLocation(), x, y) <= r) {
                        return o;
                    }
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- pieces

    /** The piece the current tool puts down. */
    public Molecule getPiece() {
        if (piece != null) {
            return piece;
        }
        return tool != null ? tool.getMol() : null;
    }

    /** Sets the piece to put down now, and the tool's piece it comes from. */
    public void setPiece0(Molecule p, Molecule p2) {
        piece = p;
        piece2 = p2;
    }

    /**
     * Puts the piece down at the pointer. A single atom over an atom changes that atom;
     * otherwise a copy of the piece is added, its first atom on the pointed atom or its centre
     * at the pointer, and becomes the current fragment (a drag moves it). Atoms that fall on
     * existing atoms are joined.
     */
    public void putPiece() {
        Molecule p = getPiece();
        if (p == null) {
            return;
        }
        Molecule mol = getMol();
        MolAtom pnta = pntObject instanceof AtomSO ? ((AtomSO) pntObject).getAtom() : null;
        if (pnta != null && mol.getGraphUnion().indexOf(pnta) < 0) {
            pnta = null;
        }
        curfrag = createSelectionDoc(doc);
        if (p.isAtom() && pnta != null) {
            MolAtom src = p.getAtom(0);
            if (src.getAtno() != 0) {
                pnta.setAtno(src.getAtno());
                pnta.setCharge(src.getCharge());
                pnta.setMassno(src.getMassno());
                pnta.valenceCheck();
            }
            return;
        }
        Molecule c = p.cloneMolecule();
        for (int i = 0; i < c.getAtomCount(); ++i) {
            if (c.getAtom(i).getAtno() == 0) {
                c.getAtom(i).setAtno(6);
            }
        }
        CTransform3D t = new CTransform3D();
        DPoint3 from = pnta != null ? c.getAtom(0).getLocation() : c.getLocation();
        DPoint3 to = pnta != null ? pnta.getLocation() : pointer;
        t.setTranslation(to.x - from.x, to.y - from.y, 0);
        c.transform(t);
        MolAtom[] added = c.getAtomArray();
        mol.fuse(c);
        if (mol.getDim() < 2) {
            mol.setDim(2);
        }
        MoleculeGraph cf = curfrag.getMainMoleculeGraph();
        for (MolAtom a : added) {
            cf.add(a);
        }
        join(curfragJoin, curfrag, true, false);
        for (MolAtom a : added) {
            if (mol.indexOf(a) >= 0) {
                a.valenceCheck();
            }
        }
    }

    /** Gives the last atom added the next free atom map number. */
    public void setFreePieceMap() {
        MoleculeGraph g = getMol().getGraphUnion();
        int max = 0;
        for (int i = 0; i < g.getAtomCount(); ++i) {
            max = Math.max(max, g.getAtom(i).getAtomMap());
        }
        if (g.getAtomCount() > 0) {
            g.getAtom(g.getAtomCount() - 1).setAtomMap(max + 1);
        }
    }

    /** Whether one more bond fits the atom's valence. */
    public boolean canHaveMoreBonds(MolAtom a) {
        int sum = 0;
        for (int i = 0; i < a.getBondCount(); ++i) {
            int t = a.getBond(i).getType();
            sum += t >= 1 && t <= 3 ? t : 1;
        }
        return sum + Math.abs(a.getCharge()) < maxValence(a.getAtno());
    }

    private static int maxValence(int atno) {
        switch (atno) {
        case 1: case 9:
            return 1;
        case 5:
            return 3;
        case 6: case 7: case 14:
            return 4;
        case 8:
            return 3;
        default:
            return 8;
        }
    }

    // ---------------------------------------------------------------- bonds

    public MDocument getCurfrag() {
        return curfrag;
    }

    public void setCurfrag(MDocument d) {
        curfrag = d != null ? d : new MDocument(new Molecule());
    }

    /**
     * Begins drawing a bond: the two-atom molecule becomes the current fragment, its first
     * atom at the pointed atom (or the pointer), the second one a bond length away.
     */
    public void begB(Molecule m) {
        MolAtom pnta = pntObject instanceof AtomSO ? ((AtomSO) pntObject).getAtom() : null;
        bondStart = pnta != null && getMol().getGraphUnion().indexOf(pnta) >= 0 ? pnta : null;
        MolBond b = m.getBond(0);
        MolAtom a1 = b.getAtom1(), a2 = b.getAtom2();
        DPoint3 start = bondStart != null ? bondStart.getLocation() : pointer.clone();
        a1.setXYZ(start.x, start.y, 0);
        double phi = bondStart != null ? freeDirection(bondStart) : Math.PI / 6;
        a2.setXYZ(start.x + BOND_LENGTH * Math.cos(phi), start.y + BOND_LENGTH * Math.sin(phi), 0);
        curfrag = new MDocument(m);
        jointAtom = bondStart;
    }

    /** Begins drawing a bond of the current bond tool's type between two new atoms. */
    public void begB(MolAtom a1, MolAtom a2) {
        int flags = tool instanceof BondSO ? ((BondSO) tool).getBond().getFlags() : MolBond.SINGLE;
        MolBond b = new MolBond(a1, a2, flags);
        Molecule m = new Molecule();
        m.add(a1);
        m.add(a2);
        m.add(b);
        begB(m);
    }

    /**
     * Moves the free end of the bond being drawn to the pointer: onto an atom there, else a
     * bond length away in the nearest multiple of 30 degrees.
     */
    public boolean doB() {
        MoleculeGraph cf = curfrag.getMainMoleculeGraph();
        if (!cf.isBond()) {
            return false;
        }
        MolAtom a1 = cf.getBond(0).getAtom1(), a2 = cf.getBond(0).getAtom2();
        MolAtom near = (MolAtom) MolJoin.findNearAtom(getMol(), pointer.x, pointer.y, getStickdst() * BOND_LENGTH);
        if (near != null && near != bondStart) {
            a2.setXYZ(near.getX(), near.getY(), 0);
            return true;
        }
        double dx = pointer.x - a1.getX(), dy = pointer.y - a1.getY();
        if (dx * dx + dy * dy < 0.01) {
            return false;
        }
        double phi = Math.round(Math.atan2(dy, dx) / (Math.PI / 6)) * (Math.PI / 6);
        a2.setXYZ(a1.getX() + BOND_LENGTH * Math.cos(phi), a1.getY() + BOND_LENGTH * Math.sin(phi), 0);
        return true;
    }

    /**
     * Ends drawing a bond: its atoms become atoms of the molecule, joined with the start atom
     * and with an atom at the free end.
     */
    public boolean endB() {
        MoleculeGraph cf = curfrag.getMainMoleculeGraph();
        if (!cf.isBond()) {
            return false;
        }
        Molecule mol = getMol();
        MolBond b = cf.getBond(0);
        MolAtom a1 = b.getAtom1(), a2 = b.getAtom2();
        MolAtom end = (MolAtom) MolJoin.findNearAtom(mol, a2.getX(), a2.getY(), 0.1);
        if (end != null && end == bondStart) {
            return false;
        }
        if (end != null && bondStart != null && end.isBoundTo(bondStart)) {
            curfrag.clear();
            return false;
        }
        curfrag = new MDocument(new Molecule());
        MolAtom s = bondStart != null ? bondStart : newAtom(a1);
        MolAtom e = end != null ? end : newAtom(a2);
        if (s.getParent() != mol) {
            mol.add(s);
        }
        if (e.getParent() != mol) {
            mol.add(e);
        }
        mol.add(new MolBond(s, e, b.getFlags()));
        if (mol.getDim() < 2) {
            mol.setDim(2);
        }
        s.valenceCheck();
        e.valenceCheck();
        bondStart = null;
        jointAtom = null;
        atomBranchPiece = null;
        historize();
        return true;
    }

    private static MolAtom newAtom(MolAtom a) {
        MolAtom c = a.cloneAtom();
        if (c.getAtno() == 0) {
            c.setAtno(6);
        }
        return c;
    }

    /** Adds a carbon bound to the atom in its free direction. */
    public int branch(MolAtom a) {
        curfrag = new MDocument(new Molecule());
        if (!canHaveMoreBonds(a)) {
            return 0;
        }
        double phi = freeDirection(a);
        MolAtom c = new MolAtom(6, a.getX() + BOND_LENGTH * Math.cos(phi), a.getY() + BOND_LENGTH * Math.sin(phi), 0);
        Molecule mol = getMol();
        mol.add(c);
        mol.add(new MolBond(a, c));
        a.valenceCheck();
        c.valenceCheck();
        historize();
        return 2;
    }

    /** The direction for a new bond at the atom: away from its neighbours, zigzag for one. */
    private static double freeDirection(MolAtom a) {
        int n = a.getBondCount();
        if (n == 0) {
            return Math.PI / 6;
        }
        if (n == 1) {
            MolAtom o = a.getBond(0).getOtherAtom(a);
            double phi = Math.atan2(o.getY() - a.getY(), o.getX() - a.getX());
            return phi + 2 * Math.PI / 3;
        }
        double sx = 0, sy = 0;
        for (int i = 0; i < n; ++i) {
            MolAtom o = a.getBond(i).getOtherAtom(a);
            double dx = o.getX() - a.getX(), dy = o.getY() - a.getY();
            double l = Math.sqrt(dx * dx + dy * dy);
            if (l > 0) {
                sx += dx / l;
                sy += dy / l;
            }
        }
        return Math.atan2(-sy, -sx);
    }

    // ---------------------------------------------------------------- moving and joining

    /** Moves the current fragment (atoms and objects) with the pointer. */
    public boolean moveOrRotateCurfrag(boolean templ) {
        if (curfrag.isEmpty() && curfrag.getObjectCount() <= 1) {
            return false;
        }
        if (curfrag.getMainMoleculeGraph().isBond() && !(curfrag.getMainMoleculeGraph() instanceof SelectionMolecule)) {
            return false;
        }
        CTransform3D t = new CTransform3D();
        t.setTranslation(pointer.x - lastPointer.x, pointer.y - lastPointer.y, 0);
        curfrag.getMainMoleculeGraph().transform(t);
        for (int i = 1; i < curfrag.getObjectCount(); ++i) {
            curfrag.getObject(i).transform(t);
        }
        curfragMoved = true;
        return true;
    }

    /**
     * Joins the atoms of the fragment that stand on other atoms of the molecule onto those.
     *
     * @return a new current fragment, or null if it stays
     */
    public MDocument join(MDocument target, MDocument cf, boolean b1, boolean b2) {
        MoleculeGraph mol = (target != null ? target : doc).getMainMoleculeGraph();
        MoleculeGraph frag = cf.getMainMoleculeGraph();
        double r = 0.2;
        for (MolAtom a : frag.getAtomArray()) {
            if (mol.indexOf(a) < 0) {
                continue;
            }
            for (MolAtom o : mol.getAtomArray()) {
                if (o != a && frag.indexOf(o) < 0
                    && Math.abs(o.getX() - a.getX()) < r && Math.abs(o.getY() - a.getY()) < r) {
                    if (frag instanceof SelectionMolecule) {
                        ((SelectionMolecule) frag).removeAtom(a);
                    } else {
                        frag.removeAtom(a);
                    }
                    getSelectionMolecule().removeAtom(a);
                    MolJoin.merge(mol, o, a);
                    o.valenceCheck();
                    break;
                }
            }
        }
        return null;
    }

    /** A reaction is kept as it is; there is nothing to restore for a molecule. */
    public void restoreNonReactionIfPossible() {
    }

    /** The reaction's components are kept as drawn; nothing to rebuild for a molecule. */
    public void rebuildReaction() {
    }

    // ---------------------------------------------------------------- selection

    public static MDocument createSelectionDoc(MDocument d) {
        return new MSelectionDocument();
    }

    public static MoleculeGraph createSelectionMol(MoleculeGraph mol) {
        return new SelectionMolecule();
    }

    /** Adds the atom and its bonds to already selected atoms to the selection graph. */
    public static void selectNode(MolAtom a, MoleculeGraph sel) {
        if (sel.indexOf(a) >= 0) {
            return;
        }
        sel.add(a);
        for (int i = 0; i < a.getBondCount(); ++i) {
            MolBond b = a.getBond(i);
            if (sel.indexOf(b.getOtherAtom(a)) >= 0 && sel.indexOf(b) < 0) {
                sel.add(b, false);
            }
        }
    }

    public MDocument getSelectionDocument() {
        return seldoc;
    }

    public MDocument getSelectionDoc() {
        return seldoc;
    }

    public SelectionMolecule getSelectionMolecule() {
        return (SelectionMolecule) seldoc.getMainMoleculeGraph();
    }

    public boolean hasSelection() {
        return !getSelectionMolecule().isEmpty() || seldoc.getObjectCount() > 1;
    }

    /** Whether every atom of the molecule is selected. */
    public boolean isAllSelected() {
        MoleculeGraph g = getMol().getGraphUnion();
        return g.getAtomCount() > 0 && getSelectionMolecule().getAtomCount() >= g.getAtomCount();
    }

    /** Marks the atoms and objects of the selection selected, and the others not. */
    public void select() {
        MoleculeGraph g = getMol().getGraphUnion();
        SelectionMolecule sel = getSelectionMolecule();
        for (int i = 0; i < g.getAtomCount(); ++i) {
            MolAtom a = g.getAtom(i);
            a.setSelected(sel.indexOf(a) >= 0);
        }
        for (int i = sel.getAtomCount() - 1; i >= 0; --i) {
            if (g.indexOf(sel.getAtom(i)) < 0) {
                sel.removeAtom(sel.getAtom(i));
            }
        }
        sel.regenEdges();
        doc.selectAllObjects(false);
        for (int i = 1; i < seldoc.getObjectCount(); ++i) {
            seldoc.getObject(i).setSelected(true);
        }
        updateFocus();
    }

    /** Drops the selection. */
    public void unselect() {
        getSelectionMolecule().removeAll();
        while (seldoc.getObjectCount() > 1) {
            seldoc.removeObject(seldoc.getObjectCount() - 1);
        }
        select();
    }

    public void unselectAtom(MolAtom a) {
        getSelectionMolecule().removeAtom(a);
        a.setSelected(false);
    }

    /** The one selected graphic object, or null. */
    public MObject getTheSelectedMObject() {
        return seldoc.getObjectCount() == 2 ? seldoc.getObject(1) : null;
    }

    /** A selected text box gets the keyboard focus; otherwise nothing has it. */
    public void updateFocus() {
        MObject o = getTheSelectedMObject();
        doc.setFocus(o instanceof MTextBox ? o : null);
    }

    public MTextBox getFocusedMTextBox() {
        MObject o = doc.getFocus();
        return o instanceof MTextBox ? (MTextBox) o : null;
    }

    public void setFocus(MObject o) {
        doc.setFocus(o);
    }

    /** Removes the S-group that the bond belongs to (its atoms stay). */
    public void ungroupSgroupOf(MolBond b) {
        ungroupSgroupOf(b.getAtom1(), false);
        ungroupSgroupOf(b.getAtom2(), false);
    }

    /** Removes the S-groups that hold the atom (the atoms stay). */
    public void ungroupSgroupOf(MolAtom a, boolean b) {
        Molecule mol = getMol();
        for (Sgroup sg : mol.getSgroupArray()) {
            if (sg.hasAtom(a)) {
                mol.removeSgroup(sg);
            }
        }
    }

    // ---------------------------------------------------------------- edit codes

    /** Edit code: make the selected atoms a superatom S-group of the name, shown contracted. */
    private static final int CREATE_SUPERATOM = 10;
    /** Edit code: make the selected atoms a multiple S-group of the repeat count. */
    private static final int CREATE_MULTIPLE = 11;

    /** Runs an edit operation with a text argument (a group's name or repeat count). */
    public void edit(int code, String text) {
        Molecule mol = getMol();
        MolAtom[] atoms = getSelectionMolecule().getAtomArray();
        if (atoms.length == 0) {
            return;
        }
        if (code == CREATE_SUPERATOM) {
            SuperatomSgroup sg = new SuperatomSgroup(text);
            mol.addSgroup(sg);
            int order = 0;
            for (MolAtom a : atoms) {
                sg.add(a);
                for (MolAtom l : a.getLigands()) {
                    if (getSelectionMolecule().indexOf(l) < 0) {
                        sg.addAttachmentPoint(a, ++order);
                        break;
                    }
                }
            }
            unselect();
            sg.contract(0);
        } else if (code == CREATE_MULTIPLE) {
            MultipleSgroup sg = new MultipleSgroup();
            sg.setMultiplier(Integer.parseInt(text));
            mol.addSgroup(sg);
            for (MolAtom a : atoms) {
                sg.add(a);
            }
            unselect();
        } else {
            throw new IllegalArgumentException("Unknown edit code " + code);
        }
        historize();
    }

    /** Edit code: set the flags (type and stereo) of the bond of the index. */
    private static final int SET_BOND_FLAGS = 42;

    /** Runs an edit operation on the atom or bond of the index with a value. */
    public void abEdit(int code, int index, int value) {
        if (code != SET_BOND_FLAGS) {
            throw new IllegalArgumentException("Unknown edit code " + code);
        }
        MolBond b = getMol().getGraphUnion().getBond(index);
        b.setFlags(value);
        b.getAtom1().valenceCheck();
        b.getAtom2().valenceCheck();
        historize();
    }

    /** Sets the bond's flags; the same bond object stays in the molecule and is returned. */
    public MolBond setBondFlags(MolBond b, int flags) {
        b.setFlags(flags);
        return b;
    }

    /** Marks the atom as the next R-group attachment point of its member (attach bits 1, then 2). */
    public void addRgroupAttachment(MolAtom a) {
        int attach = a.getAttach();
        a.setAttach((attach & 1) == 0 ? attach | 1 : attach | 2);
    }

    /** Index of the bond in the molecule, or -1. */
    public int indexOf(MolBond b) {
        return getMol().getGraphUnion().indexOf(b);
    }

    /** The atom the current generation's tool points at, or null. */
    public AtomPO getAtomPO() {
        return pointedObject instanceof AtomPO ? (AtomPO) pointedObject : null;
    }

    /** Edit code: delete the data S-group of the index (its atoms stay). */
    private static final int DELETE_DATA = 19;

    /** Runs an edit operation on the object of the index. */
    public void edit(int code, int index) {
        if (code != DELETE_DATA) {
            throw new IllegalArgumentException("Unknown edit code " + code);
        }
        Molecule mol = getMol();
        Sgroup sg = mol.getSgroup(index);
        mol.removeSgroup(sg);
        historize();
    }

    /**
     * Records an undo step.
     *
     * @param chemicalChange unused: every step is kept the same way
     */
    public void historize(boolean chemicalChange) {
        historize();
    }

    /** The document object that holds o (o itself when it stands in the document). */
    public MObject getContainerMObject(MObject o) {
        for (int i = 1; i < doc.getObjectCount(); ++i) {
            MObject d = doc.getObject(i);
            if (d == o || o.isChildOf(d)) {
                return d;
            }
        }
        return o;
    }

    /** Edit code: drop the selection. */
    private static final int UNSELECT = 14;
    /** Edit code: delete the selected atoms and objects. */
    private static final int DELETE_SELECTION = 18;

    /** Runs an edit operation by its code (see the constants). */
    public void edit0(int code) {
        switch (code) {
        case UNSELECT:
            unselect();
            break;
        case DELETE_SELECTION:
            deleteSelection();
            break;
        default:
            throw new IllegalArgumentException("Unknown edit code " + code);
        }
    }

    public void edit(int code) {
        edit0(code);
    }

    private void deleteSelection() {
        if (!hasSelection()) {
            return;
        }
        MoleculeGraph mol = getMol();
        SelectionMolecule sel = getSelectionMolecule();
        for (MolAtom a : sel.getAtomArray()) {
            ungroupSgroupOf(a, true);
            mol.removeAtom(a);
        }
        for (int i = seldoc.getObjectCount() - 1; i >= 1; --i) {
            doc.removeObject(seldoc.getObject(i));
        }
        for (int i = 0; i < mol.getAtomCount(); ++i) {
            mol.getAtom(i).valenceCheck();
        }
        unselect();
        historize();
    }

    /**
     * Calls a function of an editor module by name, "Class.method": a static method of the
     * class in this package taking the editor first, then the arguments.
     */
    public int callInteger(String name, Object[] args) {
        int dot = name.lastIndexOf('.');
        try {
            Class<?> c = Class.forName(MolEditor.class.getPackage().getName() + "." + name.substring(0, dot));
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name.substring(dot + 1)) && m.getParameterTypes().length == args.length + 1) {
                    Object[] a = new Object[args.length + 1];
                    a[0] = this;
                    System.arraycopy(args, 0, a, 1, args.length);
                    m.setAccessible(true);
                    return ((Number) m.invoke(null, a)).intValue();
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot call " + name, ex);
        }
        throw new IllegalArgumentException("No editor function " + name);
    }

    /** Forgets the undo and redo steps; the next change starts the history again. */
    public void clearHistory() {
        history.clear();
        histIndex = -1;
        typedBox = null;
    }
}
