package beldetia.jchem.base.persister;

/**
 * Forms a structure is stored in: base64 of the compact format, or CXSMILES/CXSMARTS text
 * (MoleculePersister).
 */
public enum PersistedFormatType {
    COMPACT, CXSMILES
}
