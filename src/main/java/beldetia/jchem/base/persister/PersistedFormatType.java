package beldetia.jchem.base.persister;

/**
 * Forms a structure is stored in: base64 of the compact format, or CXSMILES/CXSMARTS text
 * (MoleculePersister).
 */
public enum PersistedFormatType {
    COMPACT, CXSMILES;

    /**
     * The form of a structure table's search structure by its flags: a Markush row holds its
     * binary Markush data, any other CXSMILES (or CXSMARTS) text.
     */
    public static PersistedFormatType fromStructureFlagSet(beldetia.jchem.db.StructureFlagSet flags) {
        return flags != null && flags.isMarkush() ? COMPACT : CXSMILES;
    }
}
