package beldetia.marvin.io;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * A reader of one input format that {@link beldetia.formats.MolImporter} hands the stream to:
 * a molecule reader ({@link #readMol}) or a document reader ({@link #readDocument}).
 */
public abstract class MolImportModule {

    /** A new, empty molecule of the kind this reader fills. */
    public Molecule createMol() {
        return new Molecule();
    }

    /** Takes the stream to read from. */
    public abstract void initMolImport(MolInputStream is) throws MolFormatException, IOException;

    /**
     * Reads the next structure into the molecule.
     *
     * @return false at the end of the stream
     */
    public abstract boolean readMol(Molecule m) throws MolFormatException, IOException;

    /** Whether the structures come from {@link #readDocument} rather than {@link #readMol}. */
    public boolean isDocumentImporter() {
        return false;
    }

    /** Reads a whole document; a molecule reader gives the document back unchanged. */
    public MDocument readDocument(MDocument doc) throws IOException {
        return doc;
    }
}
