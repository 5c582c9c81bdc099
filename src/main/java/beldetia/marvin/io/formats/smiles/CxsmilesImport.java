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

    /** Primitives that SMARTS has and SMILES has not (in brackets: #n, X, D, logic; "~", "$("). */
    private static final java.util.regex.Pattern SMARTS_ONLY = java.util.regex.Pattern.compile(
        "\\[[^\\]]*(#\\d|[;&!,]|X\\d|D\\d|x\\d|v\\d|R\\d|r\\d)[^\\]]*\\]|~|\\$\\(");

    /** Import options as in the format string after the colon; none changes the reading here. */
    public void setOptions(String options) {
        this.options = options == null ? "" : options;
    }

    /**
     * Adds the structure of the string to mol and records "cxsmiles" as its input format. A
     * string with SMARTS primitives is read as SMARTS (MolImporter's reader: atoms keep their
     * SMARTS expressions and atom maps); then CX atom labels (|$a;b;...$|) become the atoms'
     * aliases and a title after the structure becomes the molecule's name.
     */
    public void readMol(String smiles, Molecule mol) throws MolFormatException {
        String text = smiles.trim();
        String[] parts = text.split("\\s+", 2);
        if (SMARTS_ONLY.matcher(parts[0]).find()) {
            readSmarts(parts[0], parts.length > 1 ? parts[1].trim() : "", mol);
            return;
        }
        try {
            SmilesParser p = new SmilesParser(SilentChemObjectBuilder.getInstance());
            p.kekulise(false);
            IAtomContainer c = p.parseSmiles(text);
            CdkConverter.fromCdk(CdkConverter.layoutStereo(c), mol);
            mol.setInputFormat("cxsmiles");
        } catch (CDKException ex) {
            throw new MolFormatException("Cannot read cxsmiles: " + ex.getMessage(), ex);
        }
    }

    private void readSmarts(String structure, String rest, Molecule mol) throws MolFormatException {
        String labels = null;
        if (rest.startsWith("|")) {
            int end = rest.indexOf('|', 1);
            String cx = end > 0 ? rest.substring(1, end) : rest.substring(1);
            rest = end > 0 ? rest.substring(end + 1).trim() : "";
            int l = cx.indexOf('$');
            int le = l >= 0 ? cx.indexOf('$', l + 1) : -1;
            if (le > l) {
                labels = cx.substring(l + 1, le);
            }
        }
        Molecule m = beldetia.formats.MolImporter.importMol(structure, "smarts");
        if (labels != null) {
            String[] l = labels.split(";", -1);
            for (int i = 0; i < l.length && i < m.getAtomCount(); i++) {
                if (l[i].length() > 0) {
                    m.getAtom(i).setAliasstr(l[i]);
                }
            }
        }
        mol.fuse(m);
        if (rest.length() > 0) {
            mol.setName(rest);
        }
        mol.setInputFormat("cxsmiles");
    }
}
