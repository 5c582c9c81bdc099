package beldetia.struc;

/**
 * Document helpers.
 */
public class MDocumentUtil {
    private final MDocument doc;

    public MDocumentUtil(MDocument doc) {
        this.doc = doc;
    }

    /** The object kept with the document under the key, or null. */
    public Object getTemporaryObject(String key) {
        return doc.temporaryObjects == null ? null : doc.temporaryObjects.get(key);
    }

    /** Keeps an object with the document under the key (not saved with it). */
    public void storeTemporaryObject(String key, Object o) {
        if (doc.temporaryObjects == null) {
            doc.temporaryObjects = new java.util.HashMap<String, Object>();
        }
        doc.temporaryObjects.put(key, o);
    }

    /** The document of the molecule that holds the atom, or null. */
    public static MDocument getDocumentOfAtom(MolAtom a) {
        return a.getParent() != null ? a.getParent().getDocument() : null;
    }
}
