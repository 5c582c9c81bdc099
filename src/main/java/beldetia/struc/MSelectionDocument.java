package beldetia.struc;

/**
 * A document that holds a selection of another document's structure: its main molecule is
 * made of atoms that belong to the other document's molecule.
 */
public class MSelectionDocument extends MDocument {
    private static final long serialVersionUID = 1L;

    public MSelectionDocument(Molecule selection) {
        super(selection);
    }
}
