package beldetia.struc;

/**
 * Document helpers.
 */
public class MDocumentUtil {

    /** The document of the molecule that holds the atom, or null. */
    public static MDocument getDocumentOfAtom(MolAtom a) {
        return a.getParent() != null ? a.getParent().getDocument() : null;
    }
}
