package beldetia.marvin.modules;

import beldetia.formats.CdkConverter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.isomorphism.UniversalIsomorphismTester;
import org.openscience.cdk.isomorphism.mcss.RMap;

/**
 * The common structure of a query and a target: the maximum common edge substructure (MCES mode,
 * CDK's UniversalIsomorphismTester) or whether the query is a substructure of the target (SSS
 * mode, CDK's Pattern). One mode at a time; MCES is the default.
 */
public class CommonStructureSearch {

    private Molecule query;
    private Molecule target;
    private boolean mces = true;
    private int minimumCommonSize = 1;
    private boolean fastSearch;
    /** For each query atom its target atom index, or -1. */
    private int[] result = new int[0];
    /** The query bonds of the result. */
    private final BitSet resultBonds = new BitSet();

    public void setMolecules(Molecule query, Molecule target) {
        this.query = query;
        this.target = target;
    }

    /** MCES mode when true, else SSS mode. */
    public void setMCESMode(boolean b) {
        mces = b;
    }

    /** SSS mode when true, else MCES mode. */
    public void setSSSMode(boolean b) {
        mces = !b;
    }

    /** The least number of common atoms for which {@link #search} succeeds. */
    public void setMinimumCommonSize(int n) {
        minimumCommonSize = n;
    }

    /** Takes the first common substructure found instead of the largest of all. */
    public void setFastSearch(boolean b) {
        fastSearch = b;
    }

    /**
     * @return in MCES mode whether the common structure has at least the minimum number of atoms,
     *         in SSS mode whether the query is a substructure of the target
     */
    public boolean search() {
        result = new int[query.getAtomCount()];
        java.util.Arrays.fill(result, -1);
        resultBonds.clear();
        IAtomContainer q = CdkConverter.toCdk(query);
        IAtomContainer t = CdkConverter.toCdk(target);
        if (!mces) {
            int[] m = Pattern.findSubstructure(q).match(t);
            if (m.length == 0) {
                return false;
            }
            result = m;
            resultBonds.set(0, query.getBondCount());
            return true;
        }
        List<RMap> best = null;
        try {
            List<List<RMap>> maps = new UniversalIsomorphismTester().search(q, t, new BitSet(), new BitSet(),
                    !fastSearch, false);
            for (List<RMap> bondMap : maps) {
                if (best == null || bondMap.size() > best.size()) {
                    best = bondMap;
                }
            }
        } catch (CDKException ex) {
            throw new IllegalArgumentException("Common structure search failed: " + ex.getMessage(), ex);
        }
        if (best == null || best.isEmpty()) {
            return false;
        }
        for (RMap m : best) {
            resultBonds.set(m.getId1());
        }
        int n = 0;
        for (RMap m : UniversalIsomorphismTester.makeAtomsMapOfBondsMap(best, q, t)) {
            result[m.getId1()] = m.getId2();
            n++;
        }
        return n >= minimumCommonSize;
    }

    public int[] getResult() {
        return result;
    }

    /** The matched atoms of the query with the matched bonds. */
    public Molecule getResultAsMolecule() {
        Molecule m = new Molecule();
        Map<MolAtom, MolAtom> map = new HashMap<MolAtom, MolAtom>();
        for (int i = 0; i < result.length; i++) {
            if (result[i] >= 0) {
                MolAtom a = query.getAtom(i).cloneAtom();
                map.put(query.getAtom(i), a);
                m.add(a);
            }
        }
        for (int k = 0; k < query.getBondCount(); k++) {
            MolBond b = query.getBond(k);
            MolAtom a1 = map.get(b.getAtom1()), a2 = map.get(b.getAtom2());
            if (a1 != null && a2 != null && resultBonds.get(k)) {
                m.add(b.cloneBond(a1, a2));
            }
        }
        for (int i = 0; i < m.getAtomCount(); i++) {
            m.getAtom(i).valenceCheck();
        }
        m.setDim(query.getDim());
        return m;
    }
}
