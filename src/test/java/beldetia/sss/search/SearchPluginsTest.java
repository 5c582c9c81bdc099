package beldetia.sss.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.marvin.calculations.MarkushEnumerationPluginTest;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.rg.UnusedRgSearcher;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgroupBridgeId;
import beldetia.struc.Sgroup;
import beldetia.util.MolHandler2;

import org.junit.Test;

public class SearchPluginsTest {

    /** "O.N" with O in component first and N in component second, both in one formulation. */
    private static Molecule formulation(String first, String second) throws Exception {
        Molecule m = MolImporter.importMol("O.N");
        Sgroup f = new Sgroup();
        f.setType(Sgroup.ST_FORMULATION);
        f.add(m.getAtom(0));
        f.add(m.getAtom(1));
        m.addSgroup(f);
        for (int i = 0; i < 2; i++) {
            Sgroup c = new Sgroup();
            c.setType(Sgroup.ST_COMPONENT);
            c.setSubscript(i == 0 ? first : second);
            c.add(m.getAtom(i));
            c.setParentSgroup(f);
            m.addSgroup(c);
        }
        return m;
    }

    @Test
    public void orderedComponentsKeepTheirOrder() throws Exception {
        MolSearch s = new MolSearch();
        s.addComparator(new MDLComponentComparator());
        s.setQuery(formulation("c1", "c2"));
        s.setTarget(formulation("c1", "c2"));
        assertNotNull(s.findFirst());
        s.setTarget(formulation("c2", "c1"));
        assertNull(s.findFirst());
        // without the comparator the order is not looked at
        MolSearch plain = new MolSearch();
        plain.setQuery(formulation("c1", "c2"));
        plain.setTarget(formulation("c2", "c1"));
        assertNotNull(plain.findFirst());
    }

    @Test
    public void unusedRgSearcherWalksRootHits() throws Exception {
        RgMolecule query = new RgMolecule();
        Molecule root = MolImporter.importMol("CO");
        MolAtom r = new MolAtom(MolAtom.RGROUP);
        r.setRgroup(1);
        root.add(r);
        root.add(new MolBond(root.getAtom(0), r));
        query.setRoot(root);
        query.addRgroup(1, MolImporter.importMol("C"));
        // the root O-C-R1 alone: R1 stands for any atom
        Molecule target = MolImporter.importMol("OCCO");
        UnusedRgSearcher s = new UnusedRgSearcher(query, target, new MolSearchOptions(1));
        assertArrayEquals(new int[] {1, 0, 2}, s.findNext().getSingleHit());
        assertArrayEquals(new int[] {2, 3, 1}, s.findNext().getSingleHit());
        assertNull(s.findNext());
        s.setTarget(target, new int[] {0});
        assertArrayEquals(new int[] {2, 3, 1}, s.findNext().getSingleHit());
        assertNull(s.findNext());
    }

    @Test(timeout = 10000)
    public void allHydrogenCholesterolMatchesItselfAtTheFirstHit() throws Exception {
        // more than ten million mappings: isMatching stops at the first
        MolHandler2 h = new MolHandler2(
                "CC(C)CCC[C@@H](C)[C@H]1CC[C@H]2[C@@H]3CC=C4C[C@@H](O)CC[C@]4(C)[C@H]3CC[C@]12C");
        h.addHydrogens();
        MolSearch s = new MolSearch();
        s.setQuery(h.getMolecule());
        s.setTarget(h.getMolecule());
        assertTrue(s.isMatching());
    }

    /**
     * A Markush target whose only variable part is a bridge stands for its enumerated structures: R1-CH2-O-CH2-R2 with the
     * R1-R2 bridge -CH2- holds oxetane as a whole duplicate and as a substructure, and no oxepane.
     * CH3-C(R1)(R2)-OCH3 with the bridge -(CH2)3- holds the cyclobutane, and the open chain that it gave only as a part of it.
     */
    @Test
    public void bridgeOnlyMarkushTargetIsSearchedThroughItsStructures() throws Exception {
        String[][] cases = {{"*COC*", "C", "C1COC1", "C1CCCOCC1", "false"}, {"CC(*)(*)OC", "CCC", "COC1(C)CCC1", "CCCC(C)OC", "true"}};
        for (String[] c : cases) {
            RgMolecule target = new RgMolecule();
            target.setRoot(MarkushEnumerationPluginTest.withRAtoms(c[0], 1, 2));
            target.addRgroupBridgeMember(new RgroupBridgeId(1, 2), MarkushEnumerationPluginTest.member(c[1]));
            target.getRgroupBridgeMember(0, 0).getAtom(c[1].length() - 1).setAttach(c[1].length() == 1 ? 3 : 2);
            for (int type : new int[] {SearchConstants.DUPLICATE, SearchConstants.SUBSTRUCTURE}) {
                for (int q = 2; q <= 3; q++) {
                    MolSearch s = new MolSearch();
                    s.setSearchOptions(new MolSearchOptions(type));
                    s.setSubgraphSearch(type == SearchConstants.SUBSTRUCTURE);
                    s.setQuery(MolImporter.importMol(c[q]));
                    s.setTarget(target);
                    assertEquals(c[q], q == 2 || type == SearchConstants.SUBSTRUCTURE && Boolean.parseBoolean(c[4]), s.isMatching());
                }
            }
        }
    }
}
