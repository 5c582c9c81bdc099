package beldetia.jchem.db.index;

import beldetia.jchem.db.StructureFlagSet;
import beldetia.jchem.db.model.Fingerprint;

/**
 * What the in-memory index keeps of a structure: its id, structures, flags, fingerprint,
 * hashes, screen descriptor and Markush data.
 */
public interface MolIndexEntry {

    /** The index of the entry in its store, -1 for one not in a store. */
    int getCacheIndex();

    int getCdId();

    byte[] getOriginalStructure();

    StructureFlagSet getFlags();

    byte[] getSearchStructure();

    Fingerprint getFingerprint();

    int getHash();

    int getTautomerHash();

    int[] getTautomerFragmentHash();

    byte[] getScreenDescriptor();

    byte[] getMdData();

    /** Further data of the entry; none unless the entry holds it. */
    default byte[] getExtraInformation() {
        return null;
    }
}
