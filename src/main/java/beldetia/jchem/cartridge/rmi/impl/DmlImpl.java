/*
 * Turns structure text from a caller into the column values of a structure table row. Every entry
 * that takes structure text reads it through read, which wraps any import failure in
 * StructureFormatException. The private createInsertData then standardizes a clone and derives the
 * SMILES or SMARTS, flags, fingerprint ints, formula, mass and hash from that standardized copy.
 * createMultiInsertData splits a batch into records and sends each one through the same path,
 * while the bit-string overload builds fingerprint ints without reading any structure.
 */
package beldetia.jchem.cartridge.rmi.impl;

import beldetia.formats.MolImporter;
import beldetia.jchem.base.persist.StructureCollectionType;
import beldetia.jchem.cartridge.JFunctions;
import beldetia.jchem.cartridge.rmi.Dml;
import beldetia.jchem.cartridge.rmi.StructureFormatException;
import beldetia.jchem.cartridge.tunnel.InsertFpReqData;
import beldetia.jchem.cartridge.tunnel.InsertReqData;
import beldetia.jchem.cartridge.tunnel.InsertRespData;
import beldetia.jchem.db.DbStandardizer;
import beldetia.reaction.Standardizer;
import beldetia.jchem.db.MoleculePersister;
import beldetia.jchem.db.TableTypeConstants;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.MolHandler2;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * The cartridge server's "DmlServer": computes the values that a structure table row stores, as
 * the structure table tools compute them (standardized unique SMILES or query SMARTS, formula,
 * mass, hash, flags, fingerprint ints).
 */
public class DmlImpl implements Dml {

    /**
     * The response keeps req.structure as given, not the standardized form.
     */
    public InsertRespData createInsertData(InsertReqData req) throws RemoteException, StructureFormatException {
        return createInsertData(req, req.structure);
    }

    /** The fingerprint ints of the bit string ('1' set) given for a fingerprint index. */
    public InsertRespData createInsertData(InsertFpReqData req) throws RemoteException {
        InsertRespData resp = new InsertRespData();
        String bits = req.fpAsBitString == null ? "" : req.fpAsBitString.trim();
        // The array length comes from the bit count, so fps[i / 32] exists for every character of
        // the string.
        int[] fps = new int[JFunctions.translateBitCountToIntCount(bits.length())];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                // Bit i goes to int i / 32 at position i % 32; for example, a '1' at index 33 sets
                // bit 1 of fps[1]. Characters other than '1' leave the bit clear.
                fps[i / 32] |= 1 << (i % 32);
            }
        }
        resp.fps = fps;
        // No structure is read here, so the structure and SMILES fields stay null.
        resp.structure = null;
        resp.smilesOrSmarts = null;
        return resp;
    }

    /** One response per record of the text: SDF records, or one SMILES a line. */
    public InsertRespData[] createMultiInsertData(InsertReqData req) throws RemoteException, StructureFormatException {
        List<String> records = new ArrayList<String>();
        String text = req.structure == null ? "" : req.structure;
        // A "$$$$" separator or an "M  END" line marks SDF text; otherwise each non-blank line is
        // taken as one SMILES.
        if (text.contains("$$$$") || text.contains("M  END")) {
            // The split also consumes the line break after each separator, and blank pieces, such
            // as the one after a trailing "$$$$", are dropped. SDF records are kept untrimmed so
            // their molfile lines pass through unchanged.
            for (String r : text.split("\\$\\$\\$\\$\\r?\\n?")) {
                if (r.trim().length() > 0) {
                    records.add(r);
                }
            }
        } else {
            for (String r : text.split("\\r?\\n")) {
                if (r.trim().length() > 0) {
                    records.add(r.trim());
                }
            }
        }
        InsertRespData[] resps = new InsertRespData[records.size()];
        for (int i = 0; i < resps.length; i++) {
            // A record that cannot be read throws for the whole call, so no partial array is
            // returned.
            resps[i] = createInsertData(req, records.get(i));
        }
        return resps;
    }

    /** Reactions go to reaction tables, queries to query tables, the rest to the others; any table takes all. */
    public boolean isInsertable(String structure, int tableType) throws Exception {
        Molecule mol = read(structure);
        boolean reaction = mol instanceof RxnMolecule;
        switch (tableType) {
        case 1:
            return reaction;
        case 2:
            return true;
        case 4:
            return !reaction;
        default:
            // Any other table type takes only molecules that are neither reactions nor queries.
            return !reaction && !mol.isQuery();
        }
    }

    private InsertRespData createInsertData(InsertReqData req, String structure) throws StructureFormatException {
        Molecule mol = read(structure);
        // The table type drives both the standardization and the hash computed below.
        StructureCollectionType type = StructureCollectionType.fromTableTypeConstant(req.tableType);
        try {
            Molecule std = mol.cloneMolecule();
            DbStandardizer.standardize_UH(std, req.standardizerConfig == null ? null
                    : new Standardizer(req.standardizerConfig), type.getTableTypeConstant());
            MoleculePersister mp = new MoleculePersister(std);
            InsertRespData resp = new InsertRespData();
            resp.structure = structure;
            resp.smilesOrSmarts = mp.getStringRepresentation();
            resp.flags = mp.getFlags().toString();
            // Entries 0 to 2 of props are the bit count, bits per pattern and pattern length. Each
            // entry falls back to its default when props is null or the entry is zero or negative.
            // For example, {1024, 0, 5} gives ints for 1024 bits, the default bits per pattern,
            // and a pattern length of 5.
            int[] props = req.fingerPrintProps;
            int ints = props == null || props[0] <= 0 ? TableTypeConstants.FP_DEFAULT_LENGTH_IN_INTS[0]
                    : JFunctions.translateBitCountToIntCount(props[0]);
            int ones = props == null || props[1] <= 0 ? TableTypeConstants.FP_DEFAULT_BITS_PER_PATTERN[0] : props[1];
            int edges = props == null || props[2] <= 0 ? TableTypeConstants.FP_DEFAULT_PATTERN_LENGTH[0] : props[2];
            int[] fp = new MolHandler2(std).generateFingerprintInInts(ints, ones, edges);
            // the structural keys follow the hashed fingerprint; no key configuration is given here
            resp.fps = new int[fp.length + req.structuralFpColCount];
            // Only the hashed part is copied in; the trailing structuralFpColCount ints stay 0.
            System.arraycopy(fp, 0, resp.fps, 0, fp.length);
            resp.formula = std.getFormula();
            resp.mass = Double.valueOf(std.getMass());
            resp.hashCode = MoleculePersister.getHashCode(std.cloneMolecule(), type);
            return resp;
        } catch (Exception e) {
            // Any failure after reading, including a standardizer configuration that cannot be
            // built, surfaces as a format error with its cause kept.
            throw new StructureFormatException("Cannot compute the values of the structure: " + e.getMessage(), e);
        }
    }

    static Molecule read(String structure) throws StructureFormatException {
        try {
            return MolImporter.importMol(structure);
        } catch (Exception e) {
            // The message quotes the whole structure text, so it can be long for SDF input.
            throw new StructureFormatException("Cannot read the structure: " + structure, e);
        }
    }
}
