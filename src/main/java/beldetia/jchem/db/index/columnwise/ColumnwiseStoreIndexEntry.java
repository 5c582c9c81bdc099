/*
 * Gives a view of one row of a columnwise store. It keeps just the store and the index, and each
 * getter reads that index from the matching column on every call. The values therefore follow
 * whatever the columns hold at call time rather than a copy taken at creation.
 */
package beldetia.jchem.db.index.columnwise;

import beldetia.jchem.db.StructureFlagSet;
import beldetia.jchem.db.index.MolIndexEntry;
import beldetia.jchem.db.model.Fingerprint;

/**
 * An entry of a columnwise store: reads its values from the store's columns when asked.
 */
class ColumnwiseStoreIndexEntry implements MolIndexEntry {

    private final MolIndexColumnwiseStore store;
    private final int index;

    ColumnwiseStoreIndexEntry(MolIndexColumnwiseStore store, int index) {
        this.store = store;
        this.index = index;
    }

    public int getCacheIndex() {
        return index;
    }

    public int getCdId() {
        return store.cdIdColumn.get(index);
    }

    public byte[] getOriginalStructure() {
        return store.origStructureColumn.get(index);
    }

    public StructureFlagSet getFlags() {
        return store.flagsColumn.get(index);
    }

    public byte[] getSearchStructure() {
        // The column holds the structure together with its type; only the bytes are returned, and
        // an empty slot gives null.
        SearchStructureWithType s = store.searchStructureColumn.get(index);
        return s == null ? null : s.getStructure();
    }

    public Fingerprint getFingerprint() {
        return store.fpColumn.get(index);
    }

    public int getHash() {
        return store.hashColumn.get(index);
    }

    public int getTautomerHash() {
        return store.tautomerHashColumn.get(index);
    }

    public int[] getTautomerFragmentHash() {
        return store.tautomerFragHashColumn.get(index);
    }

    public byte[] getScreenDescriptor() {
        return store.screenDescriptorColumn.get(index);
    }

    public byte[] getMdData() {
        return store.mdColumn.get(index);
    }

    @Override
    public byte[] getExtraInformation() {
        // Read from its own column, unlike the interface default that always returns null.
        return store.extraInformationColumn.get(index);
    }
}
