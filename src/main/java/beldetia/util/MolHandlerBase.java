package beldetia.util;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.Serializable;

/**
 * Holds the molecule of a molecule handler and reads it from strings or bytes; in query mode
 * SMILES-like strings are read as SMARTS.
 */
public class MolHandlerBase implements Serializable {
    private static final long serialVersionUID = 1L;

    protected Molecule mol;
    protected boolean queryMode = false;
    /** The error stored by the deprecated setters that do not throw. */
    protected Throwable exception;

    public void setQueryMode(boolean queryMode) {
        this.queryMode = queryMode;
    }

    public Molecule getMolecule() {
        return mol;
    }

    public Throwable getException() {
        return exception;
    }

    public void setMolecule(String molecule) throws MolFormatException {
        mol = importMol(molecule);
    }

    protected Molecule importMol(String s) throws MolFormatException {
        if (queryMode && s.trim().length() > 0 && "smiles".equals(beldetia.formats.MolInputStream.detectFormat(s))) {
            return MolImporter.importMol(s, "smarts");
        }
        return MolImporter.importMol(s);
    }

    protected Molecule importMol(byte[] b) throws MolFormatException {
        try {
            return importMol(new String(b, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new MolFormatException(ex);
        }
    }
}
