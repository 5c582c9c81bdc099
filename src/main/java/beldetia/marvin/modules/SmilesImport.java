package beldetia.marvin.modules;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

/**
 * Reads a SMILES string into a given molecule (MolImporter's SMILES reader).
 */
public class SmilesImport {

    /** Adds the structure of the SMILES to mol. */
    public void readMol(String smiles, Molecule mol) throws MolFormatException {
        Molecule m = MolImporter.importMol(smiles.trim(), "smiles");
        mol.fuse(m);
        if (mol.getDim() == 0) {
            mol.setDim(m.getDim());
        }
    }
}
