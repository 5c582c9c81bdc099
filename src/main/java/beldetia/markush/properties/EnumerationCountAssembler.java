/*
 * Counts in BigInteger, so large combinatorial products do not overflow. count() walks a fragment
 * in three passes: non-polymer repeating units, then R-group bridges, then every atom not yet
 * handled. Atoms covered by the first two passes go into inUnits so the last pass does not
 * multiply them again. atomCount() gives a single atom's count and recurses into count() for
 * R-group members, with a path set of R-group ids catching circular references. For example, a
 * root with R1 (members counting 2 and 3) and a four-element atom list gives (2+3)*4 = 20.
 */
package beldetia.markush.properties;

import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.enumeration.homology.HomologyConstants;
import beldetia.markush.graph.UnsupportedMarkushException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.util.IntRange;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

/**
 * Counts the structures a Markush structure enumerates: an R-atom multiplies by the summed
 * counts of its R-group's members (recursively), an atom list by its size; a link node or a
 * repeating unit with a frequency range counts c^n summed over its range, c being the count of
 * its atoms. Homology groups have no count.
 */
public class EnumerationCountAssembler {

    /** Whether a homology group counts as one structure (it stays as it is) instead of failing. */
    private final boolean homologyAsOne;

    /**
     * By default a homology group makes the count fail.
     */
    public EnumerationCountAssembler() {
        this(false);
    }

    public EnumerationCountAssembler(boolean homologyAsOne) {
        this.homologyAsOne = homologyAsOne;
    }

    public BigInteger calculate(Molecule m) throws UnsupportedMarkushException {
        // For a plain Molecule, rg is null, so every R-atom counts as 1.
        RgMolecule rg = m instanceof RgMolecule ? (RgMolecule) m : null;
        return count(rg != null ? rg.getRoot() : m, rg, new HashSet<Integer>());
    }

    private BigInteger count(Molecule f, RgMolecule rg, Set<Integer> path) throws UnsupportedMarkushException {
        // Product identity: a fragment with no variable atoms counts as one structure.
        BigInteger total = BigInteger.ONE;
        Set<MolAtom> inUnits = new HashSet<MolAtom>();
        for (Sgroup sg : f.getSgroupArray()) {
            // Polymer S-groups are skipped here, so their atoms are counted one by one in the last
            // pass.
            if (sg instanceof RepeatingUnitSgroup && !PolymerUtil.isPolymerSgroup(sg)) {
                BigInteger c = BigInteger.ONE;
                // c is the number of variants of one repeat: the product of its atoms' counts.
                for (int i = 0; i < sg.getAtomCount(); i++) {
                    c = c.multiply(atomCount(sg.getAtom(i), rg, path));
                    inUnits.add(sg.getAtom(i));
                }
                // For example, c = 2 with a range of 1-3 gives 2 + 4 + 8 = 14.
                IntRange r = new IntRange(sg.getSubscript());
                total = total.multiply(powerSum(c, r.min(), r.max()));
            }
        }
        for (int b = 0; rg != null && b < rg.getRgroupBridgeCount(); b++) {
            // a bridge is one more choice for its two R-atoms together
            MolAtom a1 = findRAtom(f, rg.getRgroupBridgeId(b).getRgroupId1(), inUnits);
            MolAtom a2 = findRAtom(f, rg.getRgroupBridgeId(b).getRgroupId2(), inUnits);
            // If either R-atom is missing, or is already used by a repeating unit or an earlier
            // bridge, the bridge is ignored and its atoms are counted in the last pass.
            if (a1 != null && a2 != null) {
                // The separate choices of both R-atoms plus each bridge member: with 3 and 2
                // choices and one member counting 1, the result is 3*2 + 1 = 7.
                BigInteger c = atomCount(a1, rg, path).multiply(atomCount(a2, rg, path));
                for (int j = 0; j < rg.getRgroupBridgeMemberCount(b); j++) {
                    c = c.add(count(rg.getRgroupBridgeMember(b, j), rg, path));
                }
                total = total.multiply(c);
                // Both atoms are marked so the last pass does not count them again.
                inUnits.add(a1);
                inUnits.add(a2);
            }
        }
        for (MolAtom a : f.getAtomArray()) {
            if (!inUnits.contains(a)) {
                BigInteger c = atomCount(a, rg, path);
                // Only link nodes with a maximum above 1 are expanded: c = 2 with repetitions 1-2
                // gives 2 + 4 = 6.
                if (a.getMaxRepetitions() > 1) {
                    c = powerSum(c, a.getMinRepetitions(), a.getMaxRepetitions());
                }
                total = total.multiply(c);
            }
        }
        return total;
    }

    /**
     * Returns the first matching atom in atom order that is not in skip.
     */
    private static MolAtom findRAtom(Molecule f, int id, Set<MolAtom> skip) {
        for (MolAtom a : f.getAtomArray()) {
            if (a.getAtno() == MolAtom.RGROUP && a.getRgroup() == id && !skip.contains(a)) {
                return a;
            }
        }
        return null;
    }

    /** c^min + ... + c^max */
    private static BigInteger powerSum(BigInteger c, int min, int max) {
        // An empty range (min > max) gives 0; n = 0 adds c^0 = 1, counting zero repetitions as one
        // structure.
        BigInteger s = BigInteger.ZERO;
        for (int n = min; n <= max; n++) {
            s = s.add(c.pow(n));
        }
        return s;
    }

    private BigInteger atomCount(MolAtom a, RgMolecule rg, Set<Integer> path) throws UnsupportedMarkushException {
        // A list with a null element array falls through to the later checks.
        if (a.getAtno() == MolAtom.LIST && a.getList() != null) {
            return BigInteger.valueOf(a.getList().length);
        }
        if (a.isPseudo() && a.getAliasstr() != null && HomologyConstants.isHomology(a.getAliasstr())) {
            if (homologyAsOne) {
                return BigInteger.ONE;
            }
            throw new UnsupportedMarkushException("Homology group " + a.getAliasstr() + " has no count.");
        }
        // With rg null, index is -1, so the || below returns before rg is dereferenced.
        int index = a.getAtno() == MolAtom.RGROUP && rg != null ? rg.findRgroupIndex(a.getRgroup()) : -1;
        if (index < 0 || rg.getRgroupMemberCount(index) == 0) {
            return BigInteger.ONE;
        }
        // add returns false when this group is already being counted higher up the same call
        // chain.
        if (!path.add(a.getRgroup())) {
            throw new UnsupportedMarkushException("Circular reference of R" + a.getRgroup() + ".");
        }
        // Members are alternatives, so their counts are added rather than multiplied.
        BigInteger sum = BigInteger.ZERO;
        for (int j = 0; j < rg.getRgroupMemberCount(index); j++) {
            sum = sum.add(count(rg.getRgroupMember(index, j), rg, path));
        }
        // Removed so later R-atoms of the same group are not taken as circular.
        path.remove(a.getRgroup());
        return sum;
    }
}
