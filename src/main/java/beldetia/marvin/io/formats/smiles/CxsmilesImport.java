package beldetia.marvin.io.formats.smiles;

import beldetia.formats.CdkConverter;
import beldetia.formats.MolFormatException;
import beldetia.struc.Molecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Reads a SMILES or CXSMILES string (parsed by CDK) into a given molecule; stereo is laid out
 * as 2D coordinates and wedges, as MolImporter does.
 */
public class CxsmilesImport {

    private String options = "";

    /** Import options as in the format string after the colon; none changes the reading here. */
    public void setOptions(String options) {
        this.options = options == null ? "" : options;
    }

    /** Adds the structure of the string to mol and records "cxsmiles" as its input format. */
    public void readMol(String smiles, Molecule mol) throws MolFormatException {
        try {
            SmilesParser p = new SmilesParser(SilentChemObjectBuilder.getInstance());
            p.kekulise(false);
            IAtomContainer c = p.parseSmiles(smiles.trim());
            CdkConverter.fromCdk(CdkConverter.layoutStereo(c), mol);
            mol.setInputFormat("cxsmiles");
        } catch (CDKException ex) {
            throw new MolFormatException("Cannot read cxsmiles: " + ex.getMessage(), ex);
        }
    }
}
