package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A "No Structure" placeholder of a document: a label at a place where a structure is missing.
 */
public class NoStructure extends MObject {
    private static final long serialVersionUID = 1L;
    private final DPoint3 location;
    private boolean selected;

    public NoStructure(DPoint3 location) {
        this.location = location;
    }

    /** The placeholders of the document (an empty list when it has none). */
    public static List<NoStructure> getAllFromDocument(MDocument doc) {
        List<NoStructure> r = new ArrayList<NoStructure>();
        for (int i = 0; i < doc.getObjectCount(); i++) {
            if (doc.getObject(i) instanceof NoStructure) {
                r.add((NoStructure) doc.getObject(i));
            }
        }
        return r;
    }

    public static void removeAllFromDocument(MDocument doc) {
        for (NoStructure n : getAllFromDocument(doc)) {
            doc.removeObject(n);
        }
    }

    public static void storeInDocument(NoStructure n, MDocument doc) {
        doc.addObject(n);
    }

    public DPoint3 getLocation() {
        return new DPoint3(location);
    }

    public String getLabel() {
        return "\\bold{No Structure}";
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean b) {
        selected = b;
    }

    /** Removes the selected placeholders from the document. */
    public static void removeSelectedFrom(MDocument doc) {
        for (int i = doc.getObjectCount() - 1; i >= 0; --i) {
            MObject o = doc.getObject(i);
            if (o instanceof NoStructure && ((NoStructure) o).isSelected()) {
                doc.removeObject(i);
            }
        }
    }

    @Override
    public int getPointCount() {
        return 1;
    }

    @Override
    public MPoint getPoint(int i) {
        return new MPoint(location);
    }

    @Override
    public void transform(CTransform3D t) {
        t.transform(location);
    }

    /** A new label at the place, put into the document. */
    public static NoStructure createInDocumentAt(DPoint3 p, MDocument doc) {
        NoStructure n = new NoStructure(new DPoint3(p));
        doc.addObject(n);
        return n;
    }

    /** Removes the label from the document. */
    public static void removeFromDocument(NoStructure n, MDocument doc) {
        doc.removeObject(n);
    }
}
