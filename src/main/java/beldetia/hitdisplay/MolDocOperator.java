package beldetia.hitdisplay;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MTextBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Decorates a molecule's document for hit display: a box with a label around the molecule, the
 * similarity score below it, and placement of a query beside a target.
 */
class MolDocOperator {

    private static final double MARGIN = 0.8;
    private static final double TEXT_HEIGHT = 0.9;
    private static final double GAP = 1.5;

    private final Molecule mol;
    private final MDocument doc;
    /** The objects this operator added to the document. */
    private final List<MObject> own = new ArrayList<MObject>();

    MolDocOperator(Molecule mol) {
        this.mol = mol;
        doc = mol.getDocument() != null ? mol.getDocument() : new MDocument(mol);
    }

    private BoundingBox2 box() {
        return new BoundingBox2(mol);
    }

    private MTextBox addText(String text, double x1, double y1, double x2, double y2) {
        MTextBox t = new MTextBox();
        t.setText(text);
        t.setCorners(new MPoint(x1, y1), new MPoint(x2, y2));
        add(t);
        return t;
    }

    private void add(MObject o) {
        doc.addObject(o);
        own.add(o);
    }

    /** A rectangle around the molecule with the label above its upper left corner. */
    void drawLabelAndBox(String label) {
        BoundingBox2 b = box();
        double x1 = b.minX - MARGIN, y1 = b.minY - MARGIN, x2 = b.maxX + MARGIN, y2 = b.maxY + MARGIN;
        add(new MPolyline(false, new MPoint(x1, y2), new MPoint(x2, y2), new MPoint(x2, y1),
            new MPoint(x1, y1), new MPoint(x1, y2)));
        addText(label, x1, y2 + TEXT_HEIGHT, x1 + 0.6 * TEXT_HEIGHT * label.length(), y2);
    }

    /** "TYPE: 0.75" below the molecule (below its box when labels and boxes are shown). */
    void attachValueAsText(boolean queryDisplay, boolean labelsAndBoxes, float value, String type) {
        BoundingBox2 b = box();
        String text = type + ": " + String.format(Locale.US, "%.2f", value);
        double y = b.minY - (labelsAndBoxes ? 2 * MARGIN : MARGIN);
        addText(text, b.minX, y, b.minX + 0.6 * TEXT_HEIGHT * text.length(), y - TEXT_HEIGHT);
    }

    /** Moves the query (atoms and the objects its operator added) to the left of the target, centred in height. */
    static void alignMolecule(MolDocOperator query, MolDocOperator target) {
        BoundingBox2 q = query.box();
        BoundingBox2 t = target.box();
        double dx = t.minX - GAP - 2 * MARGIN - q.maxX;
        double dy = (t.minY + t.maxY) / 2 - (q.minY + q.maxY) / 2;
        for (int i = 0; i < query.mol.getAtomCount(); i++) {
            query.mol.getAtom(i).setXYZ(query.mol.getAtom(i).getX() + dx, query.mol.getAtom(i).getY() + dy,
                query.mol.getAtom(i).getZ());
        }
        for (MObject o : query.own) {
            for (MPoint p : ((MPolyline) o).getPoints()) {
                DPoint3 l = p.getLocation();
                p.setLocation(new DPoint3(l.x + dx, l.y + dy, l.z));
            }
        }
    }

    /** Colours of the query's sets: 4 hit, 3 non-hit, for atoms and bonds. */
    void setColors(int hitRGB, int nonHitRGB) {
        doc.setAtomSetRGB(4, hitRGB);
        doc.setAtomSetRGB(3, nonHitRGB);
        doc.setBondSetRGB(4, hitRGB);
        doc.setBondSetRGB(3, nonHitRGB);
    }

    /** Text boxes that this operator did not add (the query's) get fonts smaller by the ratio. */
    void resizeSmallQueryFonts(double ratio) {
        for (int i = 0; i < doc.getObjectCount(); i++) {
            MObject o = doc.getObject(i);
            if (o instanceof MTextBox && !own.contains(o)) {
                ((MTextBox) o).setFontSize(((MTextBox) o).getFontSize() * ratio);
            }
        }
    }
}
