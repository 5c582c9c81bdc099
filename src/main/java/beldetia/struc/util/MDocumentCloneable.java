package beldetia.struc.util;

import beldetia.struc.MDocument;

/**
 * An object kept with a document that is copied with it: after the copy its references are
 * pointed from the old document's atoms and bonds to the new one's.
 */
public interface MDocumentCloneable extends Cloneable {

    void updateReferences(MDocument oldDoc, MDocument newDoc);
}
