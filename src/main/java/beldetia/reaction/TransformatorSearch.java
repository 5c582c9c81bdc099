/*
 * Runs substructure searches of a query, or the first matching query of a set, against one or
 * several target molecules and turns the hits into per-atom map arrays. Callers step through
 * targets with next(), then call findAll() or findMultiple(). Both go through findHits() and fill
 * the shared am array, which findHits also borrows as a fragment-to-target index table during
 * exact searches. The getters return am and malist only while the last find call succeeded.
 */
package beldetia.reaction;

import beldetia.sss.search.MolSearch;
import beldetia.sss.search.SearchException;
import beldetia.struc.CGraph;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.Arrays;

public class TransformatorSearch extends SearchProcessor{
    
    private Molecule[] targets = null;
    private Molecule[] queries = null;
    private int targetIndex = -1;
    private Molecule target = null;
    private Molecule query = null;    
    private MolSearch searcher = null;
    
    /**
     * Set true by findAll and findMultiple and left true only when at least one hit was found.
     */
    private boolean more = false;
    
    /**
     * One entry per target atom, with -1 meaning unassigned. After findAll it holds the hit index.
     * After findMultiple it holds 1024 * accepted hit number + map number.
     */
    private int[] am = null;
    private int[] ap = null;
    /**
     * Indexed by atom map number. Each row lists target atoms by accepted hit number and ends with
     * -1.
     */
    private int[][] malist = null;
    
    public TransformatorSearch() {
        allocate();
    }
    
    private void allocate() {
        searcher = new MolSearch();
        searcher.setHitIncludesRNodes(true);
        // The 1024 rows match the 1024 stride used to encode map numbers in setMultipleMapArrays.
        malist = new int[1024][];
    }

    public void allocate(int m) {        
        this.am = new int[m];
        ap = new int[m];
        for (int i = 0; i < malist.length; i++) {
            malist[i] = new int[m + 1];
            malist[i][0] = -1;
        }
    }    
    
    protected void setTargets(Molecule[] targets) {
        this.targets = targets;
        // Starts at -1 so that the first next() call moves to index 0.
        targetIndex = -1;
    }
    
    protected void setQueries(Molecule[] queries) {
        if (queries.length == 1) {
            setQuery(queries[0]);
        } else {
            this.queries = queries;
            this.query = null;
        }
    }
    
    protected void setTarget(Molecule target) throws RxnException {
        if (target == null)
            throw new RxnException("Target is null.");
        if (target instanceof RxnMolecule)
            throw new RxnException("Target is a reaction molecule.");
        this.target = target;
    }
    
    protected void setQuery(Molecule query) {
        this.query = query;
        this.queries = null;
        searcher.setQuery(query);
    }
    
    protected void setExact(boolean exact) {
        searcher.setSubgraphSearch(!exact);
    }
    
    /**
     * Sizes am and ap for the largest molecule in the target set, or for the single target when no
     * set is given, so a target must exist first. The arrays only grow, and are reset to -1 and 0.
     */
    private void init() {
        int n = 0;        
        if (targets == null) {
            n = target.getAtomCount();
        } else {
            for (int i = 0; i < targets.length; i++) {
                n = Math.max(targets[i].getAtomCount(), n);
            }
        }
        if (am == null || am.length < n) {
            am = new int[n];
            ap = new int[n];
        }
        Arrays.fill(am, -1);
        Arrays.fill(ap, 0);
    }
        
    protected boolean next() throws RxnException {
        if (targets == null) return false;
        if (++targetIndex >= targets.length) return false;
        setTarget(targets[targetIndex]);
        return true;
    }    
    
    public int getTargetCount() {
        return targets == null ? 0 : targets.length;
    }
    
    protected int[] getAtom2Parity() {
        return ap;
    }
    
    protected int[] getAtom2Map() {
        return more ? am : null;
    }
    
    protected int[][] getMap2AtomList() {
        return more ? malist : null;
    }
    
    protected Molecule getTarget() {
        return target;
    }
    
    private int[] findHit() throws SearchException {
        int[] hit = searcher.findFirst();
        if (hit != null) {
            for (int j = 0; j < hit.length; j++) {
                // At this point am maps fragment atom indices to target indices, so each matched
                // entry is rewritten in place. Negative entries mark unmatched query atoms and are
                // kept.
                if (hit[j] < 0 || hit[j] == -Integer.MAX_VALUE)
                    continue;
                hit[j] = am[hit[j]];
            }    
        }
        return hit;
    }
    
    private int[][] findHits() throws SearchException {
        init();
        
        // Subgraph mode searches the whole target at once and returns hits already in target
        // indices.
        if (searcher.isSubgraphSearch()) {
            searcher.setTarget(target);
            return searcher.findAll();
        }
                
        Molecule m = target.clone();
        int count = m.getAtomCount();
        ArrayList atoms = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            atoms.add(m.getAtom(i));
        }
        
        ArrayList hits = new ArrayList();
        // Exact mode matches each disconnected fragment separately, so a query must equal a whole
        // fragment.
        CGraph[] frags = m.findFrags(m.getClass());
        for (int i = 0; i < frags.length; i++) {
            Molecule frag = (Molecule)frags[i];
            int n = frag.getAtomCount();
            for (int j = 0; j < n; j++) {    
                // The position of each fragment atom in the clone's atom list gives its target
                // index, which findHit uses.
                am[j] = atoms.indexOf(frag.getAtom(j));
            }
            
            int[] hit = null;
            searcher.setTarget(frag);
            if (query != null) {
                hit = findHit();
            } else {
                // The first query that matches this fragment wins, so there is at most one hit per
                // fragment.
                for (int j = 0; j < queries.length && hit == null; j++) {
                    searcher.setQuery(queries[j]);
                    hit = findHit();
                }
            }
            if (hit != null) {
                hits.add(hit);
            }
        }
        // Clears the temporary index table so that the callers start from an all -1 am.
        Arrays.fill(am, -1);
        
        if (hits.isEmpty()) {
            return null;
        } else {
            int[][] hitset = new int[hits.size()][];
            hits.toArray(hitset);
            return hitset;
        }
    }

    /**
     * Uses the single query, so query must be non-null. Each accepted hit writes base + map for
     * its mapped query atoms, and base grows by 1024 per accepted hit. A hit touching an already
     * claimed atom is rejected, and its entries, all at or above base, are cleared. For example,
     * if the second accepted hit maps map 3 onto target atom 7, am[7] becomes 1027, which decodes
     * to map 3 and index 1, so malist[3][1] = 7.
     */
    private void setMultipleMapArrays(int[][] hitset) {
        int n = target.getAtomCount();
        int size = 0;
        int base = 0;
        boolean skip = false;
        
        for (int i = 0; i < hitset.length; i++) {
            int[] hit = hitset[i];
            skip = false;
            
            for (int j = 0; j < hit.length; j++) {
                MolAtom atom = query.getAtom(j);
                int map = atom.getAtomMap();
                if (map == 0) {
                    continue;
                }
                int a = hit[j];
                if (a < 0 || a == -Integer.MAX_VALUE) {
                    continue;
                }
                if (am[a] != -1) {
                    skip = true;
                    break;
                }
                am[a] = base + map;
            }
            if (skip) {
                for (int k = 0; k < n; k++) {
                    if (am[k] >= base) {
                        am[k] = -1;    
                    }
                }
            } else {
                base += 1024;
                size++;
            }   
        }
        for (int k = 0; k < n; k++) {
            if (am[k] == -1)
                continue;
            int map = am[k] % 1024;
            int index = am[k] / 1024;
            if (malist[map] == null || malist[map].length < size + 1) {
                malist[map] = new int[size + 1];
            }
            malist[map][index] = k;
            // Writes the terminator after the last accepted hit. A row is reallocated when it is
            // shorter than size + 1.
            malist[map][size] = -1;
        }
    }
    
    protected boolean findMultiple() throws SearchException {
        more = true;
        // Empties rows left from an earlier call by resetting their first slot.
        for (int i = 0; i < malist.length; i++) {
            if (malist[i] != null)
                malist[i][0] = -1;
        }
        int[][] hitset = findHits();
        if (hitset == null) {
            more = false;
        } else {
            setMultipleMapArrays(hitset);
        }
        return more;
    }

    private void setHits(int[][] hitset) {    
        for (int i = 0; i < hitset.length; i++) {
            int[] hit = hitset[i];
            for (int j = 0; j < hit.length; j++) {
                if (hit[j] < 0 || hit[j] == -Integer.MAX_VALUE)
                    continue;
                // query atom 'j' a targetbeli 'hit[j]'-re kepzodott
                if (am[hit[j]] != -1) {
                    // On an overlap, this hit releases the atoms it already claimed and the rest
                    // of it is dropped. Atoms claimed by earlier hits are kept.
                    for (int k = 0; k < j; k++) {
                        if (hit[k] < 0)
                            continue;
                        am[hit[k]] = -1;
                    }    
                    break;
                }
                am[hit[j]] = i;
            }
        }
    }
    
    protected boolean findAll() throws SearchException {
        more = true;
        int[][] hitset = findHits();
        if (hitset == null) {
            more = false;
        } else {
            setHits(hitset);
        }
        return more;
    }
    
}
