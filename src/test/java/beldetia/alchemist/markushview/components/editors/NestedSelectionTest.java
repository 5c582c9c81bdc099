package beldetia.alchemist.markushview.components.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.alchemist.markushview.MarkushViewAlchemistGuiTest;
import beldetia.formats.MolImporter;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.io.File;

import org.junit.Test;

/**
 * The preview of a nested R-group alone (R3, inside a member of R2): the parent member stands as
 * a pseudo atom "R2" between the scaffold and each R3 member, also where the members mark their
 * attachment point by attach bits (as the file readers give them), not by attachment point atoms.
 */
public class NestedSelectionTest {

    @Test
    public void parentPseudoAtomJoinsTheScaffoldToTheNestedMembers() throws Exception {
        RgMolecule rg = (RgMolecule) MolImporter.importMol(new String(
            java.nio.file.Files.readAllBytes(new File(MarkushViewAlchemistGuiTest.markushFile()).toPath()), "UTF-8"));
        MoleculeTreeDataProvider provider = new MoleculeTreeDataProvider();
        MoleculeTree tree = new MoleculeTree(provider);
        provider.setMarkushMolecule(rg);
        tree.expandRow(2);
        tree.setSelectionPath(tree.getPathForRow(3));
        assertPseudoBetween(tree.getSeletionTruncatedMolecule());

        // the editor's list selection: the first member of R3
        FragmentModel model = new FragmentModel();
        model.setMarkushMolecule(rg);
        model.selection.put(3, new int[] {0});
        assertPseudoBetween(model.getSeletionTruncatedMolecule());
    }

    private static void assertPseudoBetween(RgMolecule truncated) throws Exception {
        MarkushEnumerationPlugin plugin = new MarkushEnumerationPlugin();
        plugin.setMolecule(truncated);
        plugin.run();
        Molecule first = plugin.getNextStructure();
        MolAtom pseudo = null;
        for (MolAtom a : first.getAtomArray()) {
            pseudo = a.getAtno() == MolAtom.PSEUDO ? a : pseudo;
        }
        assertEquals("R2", pseudo.getAliasstr());
        assertEquals(2, pseudo.getBondCount());
        // the scaffold's ring carbon and the member's nitrogen
        String ligands = pseudo.getLigand(0).getSymbol() + pseudo.getLigand(1).getSymbol();
        assertTrue(ligands, ligands.equals("CN") || ligands.equals("NC"));
    }
}
