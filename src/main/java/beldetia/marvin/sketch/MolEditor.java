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

    /** Replaces the edited structure; the history starts again from it. */
    public void setMol(Molecule m) {
        setMol0(m != null ? m : new Molecule());
        resetHistory();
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
        p.paintDocument(g, doc, null);
    }
}
