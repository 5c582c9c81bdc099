package beldetia.struc;

/**
 * The selection of a document: a {@link SelectionMolecule} of selected atoms and bonds and the
 * selected document objects (the objects stay in their own document).
 */
public class MSelectionDocument extends MDocument {
    private static final long serialVersionUID = 1L;

    public MSelectionDocument() {
        setMainMoleculeGraph(new SelectionMolecule());
    }

    /** Objects keep their own document. */
    @Override
    public void addObject(MObject o) {
        objects.add(o);
    }
}
