/*
 * Builds R-group structures of benzene carrying R1 and stores them, with plain structures, in a
 * fresh "markush" table. It then runs DatabaseSearch and checks the hit row ids, the error and the
 * screened count. Row ids follow insertion order across both insert paths, so each test's expected
 * ids depend on the order of its inserts.
 */
package beldetia.jchem.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import beldetia.formats.MolImporter;
import beldetia.jchem.TestDatabase;
import beldetia.jchem.base.persist.PersistenceObjectFactory;
import beldetia.jchem.base.persist.impl.StructureRecordImpl;
import beldetia.jchem.base.persist.update.StructureCollectionHandler;
import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.base.search.structurerecord.StructureRecordMakerCreator;
import beldetia.sss.SearchConstants;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.util.ConnectionHandler;

import org.junit.Test;

/**
 * A Markush table holding benzene with R1 = {Cl, OMe}.
 */
public class MarkushSearchTest {

    /** The molecule of the SMILES, its '*' atom made the R1 atom, or (member) attached at atom 0. */
    private static Molecule mol(String smiles, boolean member) throws Exception {
        Molecule m = MolImporter.importMol(smiles);
        // Called before the R atoms are set, so it runs on the molecule as read from the SMILES.
        m.clean(2, null);
        for (MolAtom a : m.getAtomArray()) {
            // An atom counts as the placeholder if its symbol is "*" or its atomic number is 0,
            // and it becomes an R1 atom.
            if ("*".equals(a.getSymbol()) || a.getAtno() == 0) {
                a.setAtno(MolAtom.RGROUP);
                a.setRgroup(1);
            }
        }
        if (member) {
            // A member joins the root through its first atom, which holds attachment point 1; for
            // "OC" this is the O, which gives methoxy.
            m.getAtom(0).setAttach(1);
        }
        return m;
    }

    /** An empty database with the Markush table "markush". */
    private static ConnectionHandler markushTable() throws Exception {
        ConnectionHandler conh = TestDatabase.emptyDatabase();
        // The property table is created before the structure table, on a database that starts
        // empty.
        DatabaseProperties.createPropertyTable(conh);
        UpdateHandler.createStructureTable(conh, new StructureTableOptions("markush", 3));
        return conh;
    }

    /** Inserts the R-group structure into the table "markush". */
    private static void insert(ConnectionHandler conh, RgMolecule markush) throws Exception {
        StructureRecord r = new StructureRecordImpl();
        // Builds the record from the R-group molecule itself, and only then adds it to the table's
        // structure collection.
        StructureRecordMakerCreator.createStructureRecordMaker(false, conh, "markush", null, null)
                .insertRecord(markush, r);
        StructureCollectionHandler.insertRecord(
                PersistenceObjectFactory.createStructureCollection(conh, "markush"), r, true);
    }

    @Test
    public void membersHitAndOtherSubstituentsAreScreenedOut() throws Exception {
        ConnectionHandler conh = markushTable();
        try {
            RgMolecule markush = new RgMolecule();
            markush.setRoot(mol("*c1ccccc1", false));
            markush.addRgroup(1, mol("Cl", true));
            markush.addRgroup(1, mol("OC", true));
            insert(conh, markush);

            DatabaseSearch chloro = new DatabaseSearch(MolImporter.importMol("Clc1ccccc1"), conh, "markush", SearchConstants.SUBSTRUCTURE);
            chloro.search();
            assertNull(chloro.getError());
            // Chlorobenzene is the root with the Cl member, so the single R-group row (id 1) is
            // hit.
            assertArrayEquals(new int[] {1}, chloro.getResults());

            DatabaseSearch bromo = new DatabaseSearch(MolImporter.importMol("Brc1ccccc1"), conh, "markush", SearchConstants.SUBSTRUCTURE);
            bromo.search();
            assertNull(bromo.getError());
            // Neither Cl nor methoxy gives bromobenzene, so nothing is hit and the screened count
            // stays 0.
            assertEquals(0, bromo.getResults().length);
            assertEquals(0, bromo.getScreenedCount());
        } finally {
            conh.close();
        }
    }

    @Test
    public void aRowWithAnUndefinedRAtomIsMatchedAsItStands() throws Exception {
        ConnectionHandler conh = markushTable();
        try {
            RgMolecule markush = new RgMolecule();
            markush.setRoot(mol("*c1ccccc1", false));
            // Row 1 is the root alone, with no R1 definitions, and row 2 is plain benzene.
            insert(conh, markush);
            DatabaseSearchTest.insert(conh, "markush", "c1ccccc1");
            DatabaseSearch ds = new DatabaseSearch(MolImporter.importMol("c1ccccc1"), conh, "markush", SearchConstants.SUBSTRUCTURE);
            ds.search();
            assertNull(ds.getError());
            // The undefined R atom does not stop row 1 matching the benzene query, so both rows
            // are hit.
            assertArrayEquals(new int[] {1, 2}, ds.getResults());
        } finally {
            conh.close();
        }
    }

    @Test
    public void aPlainStructureOfAMarkushTableIsFound() throws Exception {
        ConnectionHandler conh = markushTable();
        try {
            // A plain structure stored in a table of type 3 still takes part in a substructure
            // search.
            DatabaseSearchTest.insert(conh, "markush", "Clc1ccccc1");
            DatabaseSearch ds = new DatabaseSearch(MolImporter.importMol("c1ccccc1"), conh, "markush", SearchConstants.SUBSTRUCTURE);
            ds.search();
            assertArrayEquals(new int[] {1}, ds.getResults());
        } finally {
            conh.close();
        }
    }

    /** Benzene with R1 = the members. */
    public static RgMolecule benzeneR1(String... members) throws Exception {
        RgMolecule markush = new RgMolecule();
        markush.setRoot(mol("*c1ccccc1", false));
        for (String member : members) {
            markush.addRgroup(1, mol(member, true));
        }
        return markush;
    }

    /** The search of the query in the table "markush", without error. */
    private static DatabaseSearch search(ConnectionHandler conh, String query, int type) throws Exception {
        DatabaseSearch ds = new DatabaseSearch(MolImporter.importMol(query), conh, "markush", type);
        ds.search();
        // The error is checked here, so every caller gets only searches that succeeded.
        assertNull(ds.getError());
        return ds;
    }

    @Test
    public void aRowHitsASuperstructureQueryThroughOneMember() throws Exception {
        ConnectionHandler conh = markushTable();
        try {
            insert(conh, benzeneR1("Cl", "OC"));
            insert(conh, benzeneR1("C", "O"));
            insert(conh, benzeneR1("[H]", "C"));
            // These plain rows get ids 4 (benzene), 5 (chlorobenzene) and 6 (bromobenzene), after
            // the three R-group rows.
            DatabaseSearchTest.insert(conh, "markush", "c1ccccc1", "Clc1ccccc1", "Brc1ccccc1");
            DatabaseSearch ds = search(conh, "Clc1ccccc1", SearchConstants.SUPERSTRUCTURE);
            // Row 1 hits through Cl, and row 3 through H, which gives benzene. Row 4 is benzene
            // and row 5 is the query itself. Row 2 gives toluene or phenol, which are not part of
            // chlorobenzene, and row 6 is bromobenzene.
            assertArrayEquals(new int[] {1, 3, 4, 5}, ds.getResults());
            // Five of the six rows are counted as screened.
            assertEquals(5, ds.getScreenedCount());
        } finally {
            conh.close();
        }
    }

    @Test
    public void aDuplicateQueryWithExplicitHydrogensFindsTheMember() throws Exception {
        ConnectionHandler conh = markushTable();
        try {
            insert(conh, benzeneR1("C", "O"));
            DatabaseSearchTest.insert(conh, "markush", "Oc1ccccc1", "c1ccccc1");
            // The explicit H still lets the query equal the OH member of row 1 and phenol in row
            // 2, while benzene (row 3) is not hit.
            assertArrayEquals(new int[] {1, 2}, search(conh, "[H]Oc1ccccc1", SearchConstants.DUPLICATE).getResults());
        } finally {
            conh.close();
        }
    }
}
