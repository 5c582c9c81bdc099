package beldetia.calculations.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import org.junit.Test;

public class CleanerTest {

    @Test
    public void rgroupDefinitionsStandInRowsRightOfTheRoot() throws Exception {
        RgMolecule rg = new RgMolecule();
        rg.setRoot(MolImporter.importMol("C1CC([*])CC1[*]"));
        rg.getRoot().getAtom(3).setAtno(MolAtom.RGROUP);
        rg.getRoot().getAtom(3).setRgroup(1);
        rg.getRoot().getAtom(6).setAtno(MolAtom.RGROUP);
        rg.getRoot().getAtom(6).setRgroup(2);
        for (String s : new String[] {"CCC", "c1ccccc1"}) {
            Molecule member = MolImporter.importMol(s);
            member.getAtom(0).setAttach(1);
            rg.addRgroup(1, member);
        }
        rg.addRgroup(2, MolImporter.importMol("OCC"));
        Cleaner.clean(rg, 2);

        Molecule root = rg.getRoot(), propyl = rg.getRgroupMember(0, 0), phenyl = rg.getRgroupMember(0, 1);
        Molecule r2 = rg.getRgroupMember(1, 0);
        assertEquals(2, propyl.getAtom(0).getImplicitHcount());
        assertTrue(min(propyl, true) > max(root, true));
        assertTrue("members of one definition side by side", min(phenyl, true) > max(propyl, true));
        assertTrue("one row a definition", max(r2, false) < Math.min(min(propyl, false), min(phenyl, false)));
        assertEquals(max(root, false), Math.max(max(propyl, false), max(phenyl, false)), 1e-9);
    }

    private static double min(Molecule m, boolean x) {
        double v = Double.MAX_VALUE;
        for (MolAtom a : m.getAtomArray()) {
            v = Math.min(v, x ? a.getX() : a.getY());
        }
        return v;
    }

    private static double max(Molecule m, boolean x) {
        double v = -Double.MAX_VALUE;
        for (MolAtom a : m.getAtomArray()) {
            v = Math.max(v, x ? a.getX() : a.getY());
        }
        return v;
    }
}
