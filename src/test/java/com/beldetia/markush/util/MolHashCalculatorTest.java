package com.beldetia.markush.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import org.junit.Test;

/** Job 8: the order-independent hash. */
public class MolHashCalculatorTest {

    @Test
    public void hashFollowsTheStructureNotTheAtomOrder() throws Exception {
        MolHashCalculator calc = new MolHashCalculator();
        int h = calc.calculateHashCode(MolImporter.importMol("OCC(N)C=O"));
        assertEquals(h, calc.calculateHashCode(MolImporter.importMol("O=CC(N)CO")));
        Molecule charged = MolImporter.importMol("OCC(N)C=O");
        charged.getAtom(3).setCharge(1);
        assertNotEquals(h, calc.calculateHashCode(charged));
    }

    @Test
    public void rgroupIdsCountUnlessIgnored() throws Exception {
        Molecule r1 = MolImporter.importMol("[*:1]CC");
        Molecule r2 = MolImporter.importMol("[*:1]CC");
        r1.getAtom(0).setRgroup(1);
        r2.getAtom(0).setRgroup(2);
        MolHashCalculator calc = new MolHashCalculator();
        assertNotEquals(calc.calculateHashCode(r1), calc.calculateHashCode(r2));
        calc.ignoreRGroupIds();
        assertEquals(calc.calculateHashCode(r1), calc.calculateHashCode(r2));
    }
}
