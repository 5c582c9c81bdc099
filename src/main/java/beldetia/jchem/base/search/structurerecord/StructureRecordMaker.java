package beldetia.jchem.base.search.structurerecord;

import beldetia.descriptors.ReactionFingerprint;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.StructureCollectionMetaData;
import beldetia.jchem.base.persist.StructureCollectionType;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.db.DbStandardizer;
import beldetia.jchem.db.MoleculePersister;
import beldetia.jchem.db.StructureFlag;
import beldetia.jchem.db.StructureFlagSet;
import beldetia.jchem.file.MolRecord;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.reaction.Standardizer;
import beldetia.struc.Molecule;
import beldetia.util.MolHandler2;

import java.nio.charset.StandardCharsets;

/**
 * Fills the record of a structure table from a molecule: the structure as given (MRV, or the
 * molfile of a MolRecord), and of the molecule standardized as the table says
 * (DbStandardizer.standardize_UH): its CXSMILES and flags, hash, fingerprint, formula and
 * weight. No tautomers are made here: the tautomer hash is the structure's hash. A Markush
 * structure of a Markush table is also stored as MRV (cd_markush), with the MARKUSH flag and the
 * fingerprints of its enumerated members OR-ed.
 */
public class StructureRecordMaker {

    private final StructureCollectionMetaData metaData;
    private Long id;
    private boolean emptyStructuresAllowed;
    private Molecule molecule;

    public StructureRecordMaker(StructureCollectionMetaData metaData) {
        this.metaData = metaData;
    }

    /** The id the next records get. */
    public void setId(long id) {
        this.id = id;
    }

    public void setEmptyStructuresAllowed(boolean allowed) {
        emptyStructuresAllowed = allowed;
    }

    /** The standardized molecule of the last record. */
    public Molecule getMolecule() {
        return molecule;
    }

    public void insertRecord(Molecule mol, StructureRecord record) throws PersistenceException,
            StructureRecordMakerException {
        fill(mol, null, record);
        if (id != null) {
            record.setId(id);
        }
    }

    public void insertRecord(MolRecord molRecord, StructureRecord record) throws PersistenceException,
            StructureRecordMakerException {
        fill(read(molRecord), molRecord.getMolfile(), record);
        if (id != null) {
            record.setId(id);
        }
    }

    /** Fills the record as insertRecord does; its id stays. */
    public void updateRecord(Molecule mol, StructureRecord record) throws PersistenceException,
            StructureRecordMakerException {
        fill(mol, null, record);
    }

    public void updateRecord(MolRecord molRecord, StructureRecord record) throws PersistenceException,
            StructureRecordMakerException {
        fill(read(molRecord), molRecord.getMolfile(), record);
    }

    private static Molecule read(MolRecord molRecord) throws StructureRecordMakerException {
        try {
            return MolImporter.importMol(molRecord.getMolfile());
        } catch (Exception e) {
            throw new StructureRecordMakerException("Cannot read the structure", e);
        }
    }

    private void fill(Molecule mol, byte[] source, StructureRecord r) throws PersistenceException,
            StructureRecordMakerException {
        if (mol.getAtomCount() == 0 && !emptyStructuresAllowed) {
            throw new StructureRecordMakerException("Empty structure", null);
        }
        try {
            StructureCollectionType type = metaData.getCollectionType();
            r.setStructureAsByteArray(source != null ? source
                    : MolExporter.exportToFormat(mol, "mrv").getBytes(StandardCharsets.UTF_8));
            Molecule std = mol.cloneMolecule();
            String config = metaData.getStandardizerConfig();
            DbStandardizer.standardize_UH(std, config == null ? null : new Standardizer(config),
                    type.getTableTypeConstant());
            MoleculePersister mp = new MoleculePersister(std);
            if (type.isQuery()) {
                r.setSmarts(mp.getStringRepresentation());
            } else {
                r.setSmiles(mp.getStringRepresentation());
            }
            StructureFlagSet flags = mp.getFlags();
            int ints = metaData.getNumberOfChemicalHashedFPColumns();
            if (type.isMarkush()) {
                // each structure of a Markush table as MRV (the Markush caches read that column alone)
                r.setMarkushData(MolExporter.exportToFormat(std, "mrv").getBytes(StandardCharsets.UTF_8));
            }
            if (type.isMarkush() && Supergraph.isMarkushMolecule(std)) {
                // a Markush structure's fingerprint holds the bits of every member
                flags.add(StructureFlag.MARKUSH);
                int[] fp = new int[ints];
                MarkushEnumerationPlugin members = new MarkushEnumerationPlugin();
                members.setAlignScaffold(true);
                members.setMolecule(std);
                members.run();
                for (Molecule m; (m = members.getNextStructure()) != null; ) {
                    m.aromatize();
                    int[] f = new MolHandler2(m).generateFingerprintInInts(ints, metaData.getNumberOfOnes(),
                            metaData.getNumberOfEdges());
                    for (int i = 0; i < ints; i++) {
                        fp[i] |= f[i];
                    }
                }
                r.setFingerPrints(fp);
            } else if (type.isReaction()) {
                r.setFingerPrints(ReactionFingerprint.getFingerprint(std, ints, metaData.getNumberOfOnes(),
                        metaData.getNumberOfEdges()));
            } else {
                r.setFingerPrints(new MolHandler2(std).generateFingerprintInInts(ints,
                        metaData.getNumberOfOnes(), metaData.getNumberOfEdges()));
            }
            r.setFlags(flags);
            r.setFormula(std.getFormula());
            r.setMolWeight(std.getMass());
            int hash = MoleculePersister.getHashCode(std.cloneMolecule(), type);
            r.setHash(hash);
            r.setTautomerHash(hash);
            molecule = std;
        } catch (PersistenceException e) {
            throw e;
        } catch (Exception e) {
            throw new StructureRecordMakerException("Cannot make the record of the structure", e);
        }
    }
}
