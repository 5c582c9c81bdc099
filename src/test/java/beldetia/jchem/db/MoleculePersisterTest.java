/*
 * Checks that MoleculePersister turns a molecule into a string plus flags, and that building a
 * persister from that string and those flags gives back an equivalent molecule. Ordinary SMILES
 * are flagged as Daylight format, and query molecules are flagged as SMARTS. It also checks that
 * the structure hash ignores atom order but tells isomers apart.
 */
package beldetia.jchem.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.jchem.base.persist.StructureCollectionType;
import beldetia.sss.screen.HashCode;
import beldetia.struc.Molecule;

import org.junit.Test;

public class MoleculePersisterTest {

    private static Molecule reread(String s) throws Exception {
        MoleculePersister p = new MoleculePersister(MolImporter.importMol(s, "smiles"));
        // Using the input string as the assertion message shows which SMILES gave no string.
        assertNotNull(s, p.getStringRepresentation());
        // The flags must go along with the string, because they record how the string has to be
        // read back.
        MoleculePersister back = new MoleculePersister(p.getStringRepresentation(), p.getFlags());
        return back.getMol();
    }

    @Test
    public void cxsmilesReadsBackEqual() throws Exception {
        HashCode hc = new HashCode();
        // Covers a plain chain, an aromatic acid, a tetrahedral stereo centre and a double-bond
        // stereo pair.
        for (String s : new String[] {"CCO", "OC(=O)c1ccccc1", "C[C@H](N)C(=O)O", "C/C=C/C"}) {
            Molecule mol = MolImporter.importMol(s, "smiles");
            MoleculePersister p = new MoleculePersister(mol);
            assertFalse(p.getFlags().isSmilesContainsSmarts());
            assertTrue(p.getFlags().isDaylightFormat());
            Molecule back = reread(s);
            // Equal hash codes and equal atom counts are taken as proof that the round trip kept
            // the structure.
            assertEquals(s, hc.getHashCode(mol), hc.getHashCode(back));
            assertEquals(s, mol.getAtomCount(), back.getAtomCount());
        }
    }

    @Test
    public void queryGivesSmartsAndEmptyGivesSpace() throws Exception {
        Molecule q = MolImporter.importMol("[C,N]CO", "smarts");
        MoleculePersister p = new MoleculePersister(q);
        assertTrue(p.getFlags().isSmilesContainsSmarts());
        Molecule back = new MoleculePersister(p.getStringRepresentation(), p.getFlags()).getMol();
        assertTrue(back.isQuery());
        assertEquals(3, back.getAtomCount());
        // An empty molecule is stored as one space, not as an empty string.
        assertEquals(" ", new MoleculePersister(new Molecule()).getStringRepresentation());
    }

    @Test
    public void hashIgnoresAtomOrderButNotIsomers() throws Exception {
        Molecule a = MolImporter.importMol("CCO", "smiles");
        Molecule b = MolImporter.importMol("OCC", "smiles");
        Molecule c = MolImporter.importMol("COC", "smiles");
        int ha = MoleculePersister.getHashCode(a, StructureCollectionType.MOLECULES);
        // "CCO" and "OCC" are the same ethanol with its atoms numbered in reverse order, so their
        // hashes must match.
        assertEquals(ha, MoleculePersister.getHashCode(b, StructureCollectionType.MOLECULES));
        // "COC" has the same formula as ethanol but is a different molecule (an ether).
        assertNotEquals(ha, MoleculePersister.getHashCode(c, StructureCollectionType.MOLECULES));
    }
}
