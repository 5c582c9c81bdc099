package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MPolyline;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Path2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rectangle and lasso (polygon) selection of the select and delete tools. A rectangle starts
 * at the pressed point and follows the dragged pointer; a click turns it into a lasso whose
 * corners follow the moving pointer until the next click. Points are in molecule coordinates.
 */
public class SelectUtil implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private MolEditor medit;
    /** The two opposite corners of the selecting rectangle, or null. */
    public DPoint3[] selRect;
    /** The corners of the selecting lasso, or null. */
    public List<DPoint3> selPoly;

    public SelectUtil(MolEditor e) {
        medit = e;
    }

    @Override
    public Object clone() {
        SelectUtil u = new SelectUtil(medit);
        u.selRect = selRect != null ? new DPoint3[] {selRect[0].clone(), selRect[1].clone()} : null;
        u.selPoly = selPoly != null ? new ArrayList<DPoint3>(selPoly) : null;
        return u;
    }

    /** Begins a rectangle at the pointer; the former selection is dropped. */
    public void begRS() {
        medit.unselect();
        DPoint3 p = medit.getPointerPos();
        selRect = new DPoint3[] {p, p.clone()};
        selPoly = null;
    }

    /** Turns the rectangle begun by a click into a lasso from its first corner. */
    public void begPS() {
        selPoly = new ArrayList<DPoint3>();
        selPoly.add(selRect != null ? selRect[0] : medit.getPointerPos());
        selPoly.add(medit.getPointerPos());
        selRect = null;
    }

    /** Follows the pointer: moves the rectangle's corner or the lasso's last corner. */
    public boolean doS() {
        DPoint3 p = medit.getPointerPos();
        if (selPoly != null) {
            selPoly.set(selPoly.size() - 1, p);
            DPoint3 q = selPoly.get(selPoly.size() - 2);
            if (q.distance(p) > 0.3) {
                selPoly.add(p.clone());
            }
            return true;
        } else if (selRect != null) {
            selRect[1] = p;
            return true;
        }
        return false;
    }

    public boolean isSelecting() {
        return selRect != null || selPoly != null;
    }

    /** Selects the atoms and objects inside the rectangle or lasso and ends the selecting. */
    public void endS() {
        Path2D area = area();
        selRect = null;
        selPoly = null;
        if (area == null) {
            return;
        }
        MoleculeGraph mol = medit.getMol().getGraphUnion();
        MoleculeGraph selmol = medit.getSelectionMolecule();
        for (int i = 0; i < mol.getAtomCount(); ++i) {
            MolAtom a = mol.getAtom(i);
            if (area.contains(a.getX(), a.getY())) {
                MolEditor.selectNode(a, selmol);
            }
        }
        MDocument doc = medit.getDocument();
        MDocument seldoc = medit.getSelectionDocument();
        for (int i = 1; i < doc.getObjectCount(); ++i) {
            MObject o = doc.getObject(i);
            if (o instanceof MPolyline && inside((MPolyline) o, area) && !seldoc.contains(o)) {
                seldoc.addObject(o);
            }
        }
        medit.select();
    }

    private static boolean inside(MPolyline l, Path2D area) {
        for (int i = 0; i < l.getPointCount(); ++i) {
            DPoint3 p = l.getPoint(i).getLocation();
            if (!area.contains(p.x, p.y)) {
                return false;
            }
        }
        return true;
    }

    private Path2D area() {
        Path2D.Double path = new Path2D.Double();
        if (selRect != null) {
            double x1 = Math.min(selRect[0].x, selRect[1].x), x2 = Math.max(selRect[0].x, selRect[1].x);
            double y1 = Math.min(selRect[0].y, selRect[1].y), y2 = Math.max(selRect[0].y, selRect[1].y);
            path.moveTo(x1, y1);
            path.lineTo(x2, y1);
            path.lineTo(x2, y2);
            path.lineTo(x1, y2);
        } else if (selPoly != null && selPoly.size() > 2) {
            path.moveTo(selPoly.get(0).x, selPoly.get(0).y);
            for (int i = 1; i < selPoly.size(); ++i) {
                path.lineTo(selPoly.get(i).x, selPoly.get(i).y);
            }
        } else {
            return null;
        }
        path.closePath();
        return path;
    }

    public void reset() {
        selRect = null;
        selPoly = null;
    }

    /** Nothing to prepare: the painter shows the selected atoms by their flags. */
    public void prepareMolPaint() {
    }

    /** Draws the rectangle or the lasso. */
    public void paintTemps1(Graphics g) {
        List<DPoint3> pts = new ArrayList<DPoint3>();
        if (selRect != null) {
            pts.add(selRect[0]);
            pts.add(new DPoint3(selRect[1].x, selRect[0].y, 0));
            pts.add(selRect[1]);
            pts.add(new DPoint3(selRect[0].x, selRect[1].y, 0));
        } else if (selPoly != null) {
            pts.addAll(selPoly);
        } else {
            return;
        }
        MolPainter painter = medit.getPainter();
        int n = pts.size();
        int[] xs = new int[n], ys = new int[n];
        for (int i = 0; i < n; ++i) {
            DPoint3 p = pts.get(i).clone();
            painter.calcGP(p);
            xs[i] = (int) Math.round(p.x);
            ys[i] = (int) Math.round(p.y);
        }
        g.setColor(Color.gray);
        g.drawPolygon(xs, ys, n);
    }

    void setEditor(MolEditor e) {
        medit = e;
    }
}
