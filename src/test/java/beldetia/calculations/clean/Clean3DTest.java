package beldetia.calculations.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import org.junit.Test;

/** The conformers stored with a structure, as the viewer reads them. */
public class Clean3DTest {

    private static final String CONFORMERS = "ENERGY 1.5\nC 0 0 0\nC 1.5 0 0\nO 2 1.4 0\n"
        + "ENERGY 2.5\nC 0 0 0\nC 1.5 0 0\nO 2 -1.4 0.5";

    private static Molecule stored() throws Exception {
        Molecule m = MolImporter.importMol("CCO");
        m.setProperty(Clean3D.CONFORMERS_PROPERTY, CONFORMERS);
        return m;
    }

    /** The property survives an SD file, and each conformer gets its coordinates and energy. */
    @Test
    public void readsTheConformersStoredInAnSdFile() throws Exception {
        Molecule m = MolImporter.importMol(MolExporter.exportToFormat(stored(), "sdf"));
        Molecule[] confs = new Clean3D().calcConformers(m);
        assertEquals(2, confs.length);
        assertEquals("2.5", confs[1].getProperty("ENERGY"));
        assertEquals(0.5, confs[1].getAtom(2).getZ(), 1e-9);
        assertEquals(3, confs[1].getDim());
    }

    /** Stored conformers that no longer fit the structure give null, but still count as present. */
    @Test
    public void aChangedStructureHasNoConformers() throws Exception {
        Clean3D c = new Clean3D();
        Molecule deleted = stored();
        deleted.removeAtom(deleted.getAtom(2));
        assertNull(c.calcConformers(deleted));
        assertTrue(c.checkDescriptorPresence(deleted));
        Molecule added = stored();
        added.add(new beldetia.struc.MolAtom(6));
        assertNull(c.calcConformers(added));
        Molecule element = stored();
        element.getAtom(2).setAtno(7);
        assertNull(c.calcConformers(element));
        Molecule none = MolImporter.importMol("CCO");
        assertNull(c.calcConformers(none));
        assertFalse(c.checkDescriptorPresence(none));
    }
}
