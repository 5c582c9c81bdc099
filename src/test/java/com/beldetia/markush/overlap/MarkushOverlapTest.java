package com.beldetia.markush.overlap;

import static com.beldetia.markush.standardizer.MarkushDifferTest.markush;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.sss.search.SearchException;
import beldetia.struc.MolAtom;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.model.DefaultFragmentModel;
import com.beldetia.markush.model.FragmentModel;
import com.beldetia.markush.standardizer.MarkushDiffer;

import java.util.List;

import org.junit.Test;

/** The overlap ratio of two Markush structures, and the rules it rests on. */
public class MarkushOverlapTest {

    @Test
    public void overlapRatioOfOneScaffold() throws Exception {
        MarkushOverlapRatioCalculator calc = new MarkushOverlapRatioCalculator(markush("c1ccccc1[R1]", 1, "Cl", "Br"));
        assertEquals(0.5, calc.calculateOverlapRatio(markush("c1ccccc1[R1]", 1, "Cl", "I")), 1e-9);
        assertEquals(1.0, calc.calculateOverlapRatio(markush("c1ccccc1[R1]", 1, "Br", "Cl")), 1e-9);
        assertEquals(0.0, calc.calculateOverlapRatio(markush("C1CCCCC1[R1]", 1, "Cl", "Br")), 1e-9);
    }

    @Test
    public void symmetricScaffoldIsMatchedAtEveryPlace() throws Exception {
        // para places are alike: the target's O/N and F stand where the query has F/Cl and O/N
        MarkushOverlapRatioCalculator calc = new MarkushOverlapRatioCalculator(
                markush("[R1]c1ccc([R2])cc1", 1, "F", "Cl", 2, "O", "N"));
        assertEquals(0.5, calc.calculateOverlapRatio(markush("[R2]c1ccc([R1])cc1", 1, "F", 2, "O", "N")), 1e-9);
    }

    @Test
    public void recursiveQueryIsRefused() throws Exception {
        RgMolecule query = markush("c1ccccc1[R1]", 1, "Cl", "C[R1]");
        try {
            new MarkushOverlapRatioCalculator(query);
            fail();
        } catch (SearchException expected) {
        }
    }

    @Test
    public void enumerationSplitsTheScaffoldsAtomList() throws Exception {
        RgMolecule markush = markush("c1ccccc1C[R1]", 1, "Cl");
        markush.getRoot().getAtom(6).setList(new int[] {7, 6});
        markush.getRoot().getAtom(6).setAtno(MolAtom.LIST);
        List<FragmentModel> models = OverlapEnumeration.enumerate(new DefaultFragmentModel(markush));
        assertEquals(2, models.size());
        assertTrue(MarkushDiffer.equals(models.get(0).getMarkushMolecule(),
                new DefaultFragmentModel(markush("c1ccccc1N[R1]", 1, "Cl")).getMarkushMolecule()));
        assertEquals(1, models.get(1).getFragments(1).size());
    }

    @Test
    public void nestedMembersAreKeptByPlace() throws Exception {
        // the query's R2 hangs in an R1 member; the target names the same groups R5 and R6
        RgMolecule query = markush("c1ccccc1[R1]", 1, "C[R2]", "Cl", 2, "O", "N");
        MarkushOverlapRatioCalculator calc = new MarkushOverlapRatioCalculator(query);
        assertEquals(2.0 / 3, calc.calculateOverlapRatio(markush("c1ccccc1[R5]", 5, "C[R6]", 6, "N", "S", "O")), 1e-9);
        assertEquals(1.0 / 3, calc.calculateOverlapRatio(markush("c1ccccc1[R5]", 5, "Cl", "C[R6]", 6, "S")), 1e-9);
    }

    @Test
    public void membersBelowAFailedTargetMemberAreTriedAgain() throws Exception {
        // the first target member keeps only O for R4, then fails at R3 (Br); the second keeps O and S
        MarkushOverlapRatioCalculator calc = new MarkushOverlapRatioCalculator(
                markush("c1ccccc1[R1]", 1, "C(N[R2])[R3]", 2, "C[R4]", 3, "Cl", 4, "O", "S"));
        assertEquals(1.0, calc.calculateOverlapRatio(markush("c1ccccc1[R5]", 5, "C(N[R6])[R7]", "C(N[R9])[R11]",
                6, "C[R8]", 7, "Br", 8, "O", 9, "C[R10]", 10, "O", "S", 11, "Cl")), 1e-9);
    }

    @Test
    public void rGroupSharedByTwoMembersIsForked() throws Exception {
        // R2 hangs in both R1 members; the target keeps O and S under C, S alone under N
        MarkushOverlapRatioCalculator calc = new MarkushOverlapRatioCalculator(
                markush("c1ccccc1[R1]", 1, "C[R2]", "N[R2]", 2, "O", "S"));
        assertEquals(0.75, calc.calculateOverlapRatio(markush("c1ccccc1[R5]", 5, "C[R6]", "N[R7]", 6, "O", "S", 7, "S")), 1e-9);
        // the same at two places of the scaffold: R1 is forked too, and so are the members beside each fork
        calc = new MarkushOverlapRatioCalculator(markush("[R1]c1ccc([R1])cc1", 1, "C[R2]", "N[R2]", 2, "O", "S", "F"));
        assertEquals(3.0 / 36, calc.calculateOverlapRatio(markush("[R5]c1ccc([R6])cc1", 5, "C[R7]", "N[R8]", 6, "C[R9]",
                7, "O", 8, "S", "F", 9, "S")), 1e-9);
    }

    @Test
    public void rGroupSharedAtTwoPlacesIsForked() throws Exception {
        // R1 stands at two scaffold atoms; the target takes Cl at one and Br at the other: each
        // place gets an R-group of its own with the member kept there
        RgMolecule query = markush("[R1]c1ccc([R1])cc1", 1, "Cl", "Br");
        OverlapAnalyzer analyzer = new OverlapAnalyzer();
        analyzer.setQuery(query);
        analyzer.setTarget(markush("[R1]c1ccc([R2])cc1", 1, "Cl", 2, "Br"));
        analyzer.analyze();
        assertEquals(1, analyzer.getResults().size());
        RgMolecule result = analyzer.getResults().get(0);
        assertTrue(MarkushDiffer.equals(result, new DefaultFragmentModel(markush("[R3]c1ccc([R2])cc1", 3, "Cl", 2, "Br"))
                .getMarkushMolecule()));
    }

    @Test
    public void hitContainersEqualWhateverTheOrder() {
        OverlapHitContainer a = new OverlapHitContainer();
        a.addFragment(1, 2);
        a.addFragment(1, 3);
        OverlapHitContainer b = new OverlapHitContainer();
        b.addFragment(1, 3);
        b.addFragment(1, 2);
        b.addFragment(1, 3);
        assertEquals(a, b);
        b.addFragment(2, 0);
        assertFalse(a.equals(b));
        assertFalse(b.equals(a));
    }
}
