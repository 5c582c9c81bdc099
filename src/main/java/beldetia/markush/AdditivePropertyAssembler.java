/*
 * Computes a Markush structure's property recursively, starting from the root. For one fragment
 * (the root or an R-group member), value() builds a standalone part molecule and registers the
 * part's atom index map with MarkushDataProvider. It then has the calculator compute the part's
 * value and, for each R-atom, ANDs that value with the OR of the values of its R-group's members.
 * The same MarkushDataProvider instance and graph union are passed down every call. A set of
 * R-group ids on the current recursion path detects cycles.
 */
package beldetia.markush;

import beldetia.markush.graph.UnsupportedMarkushException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Assembles an additive property of a Markush structure: the root's value ANDed, once per
 * R-atom, with the OR over the R-group's members, recursively. The parts handed to the
 * calculator show R-atoms and the members' attachment points as attachment atoms (138) bonded
 * where they stand.
 */
public class AdditivePropertyAssembler<T> {

    private final PropertyCalculator<T> calculator;
    private final PropertyAggregator<T> aggregator;
    private final MarkushDataProvider mdp = new MarkushDataProvider();

    public AdditivePropertyAssembler(PropertyCalculator<T> calculator, PropertyAggregator<T> aggregator) {
        this.calculator = calculator;
        this.aggregator = aggregator;
    }

    /** @throws UnsupportedMarkushException for circular R-group references */
    public T calculate(RgMolecule rg) throws UnsupportedMarkushException {
        // The graph union is used only to look up each original atom's index; the path starts
        // empty.
        return value(rg.getRoot(), rg, rg.getGraphUnion(), new HashSet<Integer>());
    }

    private T value(Molecule f, RgMolecule rg, MoleculeGraph whole, Set<Integer> path)
            throws UnsupportedMarkushException {
        Molecule part = new Molecule();
        Map<MolAtom, MolAtom> copies = new HashMap<MolAtom, MolAtom>();
        int n = f.getAtomCount();
        int attachments = 0;
        for (int i = 0; i < n; i++) {
            attachments += Integer.bitCount(f.getAtom(i).getAttach());
        }
        // One slot per cloned atom plus one per set attachment bit, since each bit becomes an
        // extra atom added after the clones.
        int[] map = new int[n + attachments];
        for (int i = 0; i < n; i++) {
            MolAtom a = f.getAtom(i);
            // R-atoms become attachment atoms; the copies map lets bonds be re-created between the
            // clones.
            MolAtom c = a.getAtno() == MolAtom.RGROUP ? new MolAtom(MolAtom.ATTACHMENT) : a.cloneAtom();
            copies.put(a, c);
            part.add(c);
            map[i] = whole.indexOf(a);
        }
        for (int k = 0; k < f.getBondCount(); k++) {
            MolBond b = f.getBond(k);
            part.add(b.cloneBond(copies.get(b.getAtom1()), copies.get(b.getAtom2())));
        }
        // next starts at n because the extra attachment atoms are added after the n clones, in
        // this same order, so map[next] lines up with them.
        for (int i = 0, next = n; i < n; i++) {
            // bits &= bits - 1 clears the lowest set bit, so the loop runs once per set bit: an
            // attach value of 5 (binary 101) adds two attachment atoms.
            for (int bits = f.getAtom(i).getAttach(); bits != 0; bits &= bits - 1) {
                MolAtom ap = new MolAtom(MolAtom.ATTACHMENT);
                part.add(ap);
                part.add(new MolBond(copies.get(f.getAtom(i)), ap));
                map[next++] = -1;
            }
        }
        // Must be registered before calculate so the calculator can read it through
        // getAtomIndexMap(part).
        MarkushDataProvider.setAtomIndexMap(part, map);
        T result = calculator.calculate(new CalculatorDataProvider(part), mdp);
        for (int i = 0; i < n; i++) {
            MolAtom r = f.getAtom(i);
            int index = r.getAtno() == MolAtom.RGROUP ? rg.findRgroupIndex(r.getRgroup()) : -1;
            // Non-R atoms, R-atoms whose group is not found and groups without members leave
            // result unchanged.
            if (index < 0 || rg.getRgroupMemberCount(index) == 0) {
                continue;
            }
            // add returns false when this group is already being expanded higher up the same call
            // chain.
            if (!path.add(r.getRgroup())) {
                throw new UnsupportedMarkushException("Circular reference of R" + r.getRgroup() + ".");
            }
            // Null until the first member, whose value is taken as is; the member-count check
            // above ensures it is set before the AND.
            T alternatives = null;
            for (int j = 0; j < rg.getRgroupMemberCount(index); j++) {
                T v = value(rg.getRgroupMember(index, j), rg, whole, path);
                alternatives = alternatives == null ? v : aggregator.or(alternatives, v);
            }
            // Removed again so sibling R-atoms of the same group are not flagged as circular; two
            // R1 atoms each AND their own alternatives in.
            path.remove(r.getRgroup());
            result = aggregator.and(result, alternatives);
        }
        return result;
    }
}
