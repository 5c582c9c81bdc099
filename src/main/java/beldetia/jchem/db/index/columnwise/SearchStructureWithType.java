/*
 * Immutable pair of a stored format and the structure bytes; the array is held and returned by
 * reference, so later changes to it show through getStructure.
 */
package beldetia.jchem.db.index.columnwise;

import beldetia.jchem.base.persister.PersistedFormatType;

/**
 * A search structure with the form it is stored in.
 */
public class SearchStructureWithType {

    private final PersistedFormatType type;
    private final byte[] structure;

    public SearchStructureWithType(PersistedFormatType type, byte[] structure) {
        this.type = type;
        this.structure = structure;
    }

    public PersistedFormatType getType() {
        return type;
    }

    public byte[] getStructure() {
        return structure;
    }
}
