package beldetia.jchem.base.persister;

/**
 * A stored structure: its text and the form it is in.
 */
public class PersistedMolecule {

    private final String persistedData;
    private final PersistedFormatType persistedFormat;

    public PersistedMolecule(String persistedData, PersistedFormatType persistedFormat) {
        this.persistedData = persistedData;
        this.persistedFormat = persistedFormat;
    }

    public String getPersistedData() {
        return persistedData;
    }

    public PersistedFormatType getPersistedFormat() {
        return persistedFormat;
    }
}
