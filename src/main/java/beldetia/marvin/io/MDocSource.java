package beldetia.marvin.io;

import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

/**
 * A source of structure documents that a viewer shows one a cell: the records of a file or of
 * an array, numbered from 0.
 */
public abstract class MDocSource {

    /** The number of records (an upper bound while a file is still being read). */
    public abstract int getRecordCountMax();

    /** Record k, or null if there is none. */
    public abstract MDocument getDoc(int k);

    /** The label shown with record k: the name of its main molecule, or null. */
    public String getDocLabel(int k, MDocument doc) {
        Molecule m = doc != null ? doc.getPrimaryMolecule() : null;
        return m == null || m.getName().length() == 0 ? null : m.getName();
    }
}
