package beldetia.marvin.io.formats.skc;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.io.formats.skc.skcimport.SkcImportHelper;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Skc importer
 *
 */
public class SkcImport extends MolImportModule {
    
    private MolInputStream istream;
    
    /**
     * This method permits to define a custom contructor for the molecole 
     * used in import methods.<br>
     *
     * @return a new blank molecule instance (RgMolecule)
     */
    @Override
    public Molecule createMol() {
        return new RgMolecule();
    }
    
    @Override
    public void initMolImport(MolInputStream mis) throws MolFormatException, IOException {
        // Only stores the stream; parsing happens in readDocument.
        istream = mis;
    }

    /**
     * Not implemented; the molecule is left unchanged.
     * 
     * @param mol the input molecule
     *
     * @return true
     */
    @Override
    public boolean readMol(Molecule mol) throws MolFormatException, IOException {
        return true;
    }
    
    /**
     * Molecule reader or document reader.
     *
     * @return true
     */
    @Override
    public boolean isDocumentImporter() {
        return true;
    }
    
    /**
     * Reads an skc file from the input stream and returns the document of the
     * parsed molecule. The argument is not used.<br>
     *
     * @param document the input document
     *
     * @return the parsed molecule (and its attributes, data)
     */
    @Override
    public MDocument readDocument(MDocument document) throws IOException {
        DataInputStream dataInputStream = new DataInputStream(istream);
        SkcImportHelper sk = new SkcImportHelper();
        try {
            Molecule mol = sk.readSkcFile(dataInputStream);
            // The molecule and its document are both tagged with the input format.
            mol.setInputFormat("skc");
            mol.getDocument().setInputFormat("skc");
            mol.valenceCheck();
            // Runs after valenceCheck, so the check sees the atoms as they were read from the
            // file.
            for (MolAtom ma : mol.getAtomArray()) {
                SkcImportHelper.convertAliasToRgAttachment(ma);
            }
            return mol.getDocument();
        } catch (Exception e) {
            throw new IOException("Error in Skc import.", e);
        }
    }
    
}
