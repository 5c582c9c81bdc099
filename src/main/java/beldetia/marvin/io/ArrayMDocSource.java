package beldetia.marvin.io;

import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

/**
 * A document source over an array of molecules: record k is molecule k, in a document of its
 * own.
 */
public class ArrayMDocSource extends MDocSource {

    private final Molecule[] mols;

    public ArrayMDocSource(Molecule[] mols) {
        this.mols = mols;
    }

    public int getRecordCountMax() {
        return mols.length;
    }

    public MDocument getDoc(int k) {
        if (k < 0 || k >= mols.length || mols[k] == null) {
            return null;
        }
        return mols[k].getDocument() != null ? mols[k].getDocument() : new MDocument(mols[k]);
    }
}
