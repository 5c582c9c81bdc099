package beldetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beldetia.common.util.TernaryBoolean;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import org.junit.Test;

public class RgMoleculeBondClassifierTest {

    @Test
    public void memberAtomsFollowTheRAtomsThatUseThem() throws Exception {
        // R1 closes a ring at atom 3 and sits in a chain at atom 5
        RgMolecule rg = new RgMolecule();
        rg.setRoot(MolImporter.importMol("C1CC*1.C*C"));
        for (int i : new int[] {3, 5}) {
            rg.getRoot().getAtom(i).setAtno(MolAtom.RGROUP);
            rg.getRoot().getAtom(i).setRgroup(1);
        }
        Molecule member = MolImporter.importMol("CCO");
        member.getAtom(0).setAttach(1);
        member.getAtom(1).setAttach(2);
        rg.addRgroup(1, member);

        RgMoleculeBondClassifier c = new RgMoleculeBondClassifier();
        c.classify(rg);
        assertTrue(c.isRingAtom(0));
        assertTrue(c.isRingAtom(3));
        assertFalse(c.isRingAtom(5));
        assertEquals(TernaryBoolean.FALSE, c.getRingmembershipOfAtom(9));
        assertEquals(TernaryBoolean.UNKNOWN, c.getRingmembershipOfAtom(7));
        assertEquals(TernaryBoolean.TRUE, c.getRingmembershipOfAtom(7, new int[] {3, 3, 7}));
        assertEquals(TernaryBoolean.FALSE, c.getRingmembershipOfAtom(7, new int[] {5, 7}));
        assertEquals(TernaryBoolean.UNKNOWN, c.getRingmembershipOfBond(7, 8));
        // a walk that ends at the larger atom is read for the smaller one
        assertEquals(TernaryBoolean.TRUE, c.getRingmembershipOfBond(8, 7, new int[] {3, 8}));
        assertTrue(c.isRingBond(0, 1));
        assertEquals(2, c.getParentRAtoms(8).length);

        // a plain molecule is classified as the root of an R-group molecule
        c.classify(MolImporter.importMol("C1CC1CC"));
        assertTrue(c.isRingBond(1, 2));
        assertFalse(c.isRingBond(2, 3));
    }
}
