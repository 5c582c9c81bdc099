package beldetia.jchem.cartridge.rmi.impl;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.hitdisplay.SimilaritySearchDisplay2;
import beldetia.jchem.cartridge.JFunctions;
import beldetia.jchem.cartridge.rmi.IllegalOptionException;
import beldetia.jchem.cartridge.rmi.Miscellanious;
import beldetia.jchem.cartridge.tunnel.MdMetaData;
import beldetia.jchem.cartridge.tunnel.TableOpInfo;
import beldetia.jchem.cartridge.tunnel.search.ScreenParams;
import beldetia.jchem.db.TableTypeConstants;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.transform.MReactor;
import beldetia.util.CxOptions;
import beldetia.util.HitColoringAndAlignmentOptions;
import beldetia.util.MolHandler2;

import java.util.ArrayList;
import java.util.List;

/**
 * The cartridge server's "MiscellaniousServer": fingerprint dissimilarity, conversions,
 * properties, standardization and reactions of structures given as text.
 */
public class MiscellaniousImpl implements Miscellanious {

    /** The most products a reaction gives. */
    private static final int MAX_PRODUCTS = 1000;

    /**
     * 1 - Tanimoto of the fingerprints (the metric "tversky", or "tversky,alpha,beta", weighs the
     * bits of the query and of the target; 0.5 each by default). Another metric is refused.
     */
    public double getChemFpDissimilarity(int structureType, int[] targetFp, byte[] target,
            boolean targetStdrNeeded, byte[] query, int[] fpProps, String standardizerConfig, String metric)
            throws Exception {
        double alpha = 1;
        double beta = 1;
        if (metric != null && !metric.equalsIgnoreCase("tanimoto")) {
            String[] parts = metric.split(",");
            if (!parts[0].trim().equalsIgnoreCase("tversky")) {
                throw new IllegalOptionException("Unknown dissimilarity metric: " + metric);
            }
            alpha = parts.length > 1 ? Double.parseDouble(parts[1]) : 0.5;
            beta = parts.length > 2 ? Double.parseDouble(parts[2]) : 0.5;
        }
        int[] qfp = fingerprint(query, fpProps, standardizerConfig);
        int[] tfp = targetFp != null ? targetFp : fingerprint(target, fpProps, standardizerConfig);
        int common = 0;
        int onlyQuery = 0;
        int onlyTarget = 0;
        for (int i = 0; i < Math.max(qfp.length, tfp.length); i++) {
            int q = i < qfp.length ? qfp[i] : 0;
            int t = i < tfp.length ? tfp[i] : 0;
            common += Integer.bitCount(q & t);
            onlyQuery += Integer.bitCount(q & ~t);
            onlyTarget += Integer.bitCount(t & ~q);
        }
        double denominator = common + alpha * onlyQuery + beta * onlyTarget;
        return denominator == 0 ? 0 : 1 - common / denominator;
    }

    private static int[] fingerprint(byte[] structure, int[] fpProps, String config) throws Exception {
        Molecule mol = MolSearchImpl.standardize(DmlImpl.read(JFunctions.decodeDbString(structure)), config);
        boolean given = fpProps != null && fpProps[0] > 0;
        int ints = given ? JFunctions.translateBitCountToIntCount(fpProps[0])
                : TableTypeConstants.FP_DEFAULT_LENGTH_IN_INTS[0];
        int ones = given && fpProps[1] > 0 ? fpProps[1] : TableTypeConstants.FP_DEFAULT_BITS_PER_PATTERN[0];
        int edges = given && fpProps[2] > 0 ? fpProps[2] : TableTypeConstants.FP_DEFAULT_PATTERN_LENGTH[0];
        return new MolHandler2(mol).generateFingerprintInInts(ints, ones, edges);
    }

    /** Molecular descriptors are not computed here: their names are refused. */
    public double getMdDissimilarity(byte[] target, byte[] query, String stdrConfig, ScreenParams screenParams)
            throws Exception {
        throw new IllegalOptionException("No molecular descriptor "
                + (screenParams == null || screenParams.getMdScreenParams() == null ? ""
                        : screenParams.getMdScreenParams().getDescriptorName()));
    }

    /** Index tables are made by this server's version, so they are all current. */
    public int idxCompatibility(TableOpInfo tableInfo, boolean isJChemTable) {
        return 0;
    }

    /** No molecular descriptor is kept for an index here. */
    public MdMetaData[] getMdMetaData(TableOpInfo tableInfo, boolean isJChemTable) {
        return new MdMetaData[0];
    }

    /** The structure in the format (smiles, mol, sdf, mrv ...); the input format is guessed when null. */
    public byte[] molConvert(byte[] structure, String inputFormat, String options, String format) throws Exception {
        String text = JFunctions.decodeDbString(structure);
        Molecule mol = inputFormat == null ? DmlImpl.read(text) : MolImporter.importMol(text, inputFormat);
        return JFunctions.encodeDbString(MolExporter.exportToFormat(mol, format));
    }

    /** "molweight" or "molformula" of the structure. */
    public String calcMolProp(String structure, String type) throws Exception {
        Molecule mol = DmlImpl.read(structure);
        if (type.equalsIgnoreCase("molweight")) {
            return String.valueOf(mol.getMass());
        }
        if (type.equalsIgnoreCase("molformula")) {
            return mol.getFormula();
        }
        throw new IllegalArgumentException("Unknown property: " + type);
    }

    /** The standardized structure, as a molfile if given as one, else as SMILES. */
    public String standardize(String structure, String config) throws Exception {
        Molecule mol = MolSearchImpl.standardize(DmlImpl.read(structure), config);
        return MolExporter.exportToFormat(mol, structure.trim().contains("\n") ? "mol" : "smiles");
    }

    /** The products, as SMILES, of the reaction on the first reactant. */
    public String[] react(String reaction, String[] reactants, String options) throws Exception {
        Molecule rxn = DmlImpl.read(reaction);
        if (!(rxn instanceof RxnMolecule)) {
            throw new IllegalArgumentException("Not a reaction: " + reaction);
        }
        MReactor reactor = new MReactor();
        reactor.setSchema((RxnMolecule) rxn);
        reactor.setReactant(DmlImpl.read(reactants[0]));
        List<String> products = new ArrayList<String>();
        for (Molecule p = reactor.react(); p != null && products.size() < MAX_PRODUCTS; p = reactor.react()) {
            products.add(MolExporter.exportToFormat(p, "smiles"));
        }
        return products.toArray(new String[products.size()]);
    }

    /**
     * Each target (null stays null) as MRV from the hit display (SimilaritySearchDisplay2): the atoms of the
     * query's match in atom set 1, the others in set 0, aligned to the query unless align:false. The match is
     * the query's substructure hit (the display's dissimilarity 0), else their largest common part.
     */
    public String[] hitColorAndAlign(String query, String[] targets, String hitColorAlignOptions)
            throws Exception {
        HitColoringAndAlignmentOptions options = new HitColoringAndAlignmentOptions();
        options.setAlignmentMode(new CxOptions(hitColorAlignOptions).getBoolValue("align", true)
                ? HitColoringAndAlignmentOptions.ALIGNMENT_ON : HitColoringAndAlignmentOptions.ALIGNMENT_OFF);
        Molecule q = DmlImpl.read(query);
        String[] result = new String[targets.length];
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] != null) {
                Molecule t = new SimilaritySearchDisplay2().getTargetWithQuery(q, DmlImpl.read(targets[i]), options,
                        null, 0f);
                result[i] = MolExporter.exportToFormat(t, "mrv");
            }
        }
        return result;
    }
}
