package beldetia.formats;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * An input stream of structures that recognizes its format from the content.
 */
public class MolInputStream extends FilterInputStream {

    private String format;

    public MolInputStream(InputStream in) {
        super(in);
    }

    /** A stream of the given format; null or "" to recognize it. */
    public MolInputStream(InputStream in, String format) {
        super(in);
        this.format = format == null || format.length() == 0 ? null : format;
    }

    /** The format given at construction, or null if it is to be recognized from the content. */
    public String getGivenFormat() {
        return format;
    }

    /** Reads the rest of the stream as text. */
    String readAll() throws IOException {
        return new String(readBytes(), "UTF-8");
    }

    /** Reads the rest of the stream. */
    byte[] readBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Recognizes the format of the text: "mrv" (XML), "rgf" (MDL R-group file), "rxn", "sdf"
     * (molfile or SD file), "smarts" (SMARTS only notation, or one line that is no valid SMILES but
     * valid SMARTS: query text; of several lines the first that is no SMILES, loose or not, but
     * valid SMARTS) or "smiles" (the rest, CXSMILES included).
     */
    public static String detectFormat(String text) {
        String t = text.trim();
        if (t.startsWith("<")) {
            return "mrv";
        } else if (t.startsWith("$RXN")) {
            return "rxn";
        } else if (text.contains("$RGP")) {
            return "rgf";
        } else if (text.contains("M  END") || text.matches("(?s)([^\n]*\n){3}[^\n]*V[23]000.*")) {
            return "sdf";
        }
        String first = t.split("\\s+", 2)[0];
        if (first.matches(".*(~|\\$\\(|\\[[^\\]]*[#;&,!]).*")) {
            return "smarts";
        }
        try {
            readSmiles(first, !t.contains("\n"));
        } catch (CDKException ex) {
            if (Smarts.parse(new QueryAtomContainer(CdkConverter.BUILDER), first)) {
                return "smarts";
            }
        }
        return "smiles";
    }

    /**
     * Reads the SMILES (of a reaction too) with CDK, with a Kekule form if asked; a bracket atom
     * that names no element, '*' or R-group is refused (CDK's loose reading makes it a pseudo atom).
     */
    static void readSmiles(String smiles, boolean kekulise) throws CDKException {
        SmilesParser p = new SmilesParser(CdkConverter.BUILDER);
        p.kekulise(kekulise);
        for (String part : smiles.split(">")) {
            for (IAtom a : p.parseSmiles(part).atoms()) {
                if (a instanceof IPseudoAtom && !((IPseudoAtom) a).getLabel().matches("\\*|R[0-9]*|R#")) {
                    throw new CDKException("no such atom: [" + ((IPseudoAtom) a).getLabel() + "]");
                }
            }
        }
    }
}
