package beldetia.sss.search;

import beldetia.sss.SearchConstants;
import beldetia.sss.screen.HashCode;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;

import org.openscience.cdk.isomorphism.Pattern;

/**
 * Substructure search of a query molecule in a target molecule. Molecules are compared as given
 * (no aromatization here). A hit gives, for each query atom, the index of its target atom.
 */
public class MolSearch extends StructureSearch {

    private Pattern pattern;
    private java.util.List<int[]> hits;
    private java.util.Iterator<int[]> mappings;
    private int hitIndex;
    private boolean subgraphSearch = true;
    private boolean hitIncludesRNodes;
    private SearchOptions searchOptions;
    private int[] excludedTargetAtoms;
    private int[] queryRoles;
    private int[] targetRoles;

    @Override
    public void setQuery(Molecule query) {
        super.setQuery(query);
        pattern = null;
        hits = null;
    }

    @Override
    public void setTarget(Molecule target) {
        setTarget(target, null);
    }

    /** Sets the target; hits that use an excluded target atom are left out. */
    public void setTarget(Molecule target, int[] excludedTargetAtoms) {
        super.setTarget(target);
        this.excludedTargetAtoms = excludedTargetAtoms;
        hits = null;
    }

    /**
     * The search options; the search here is substructure search whatever the type, but an exact
     * duplicate search also asks for the same stereo and isotopes.
     */
    public void setSearchOptions(SearchOptions options) {
        searchOptions = options;
    }

    /** False: exact search, the query must match the whole target. */
    public void setSubgraphSearch(boolean subgraphSearch) {
        this.subgraphSearch = subgraphSearch;
        hits = null;
    }

    public boolean isSubgraphSearch() {
        return subgraphSearch;
    }

    /** R-group atoms of the query are matched as any atom and stay in the hit. */
    public void setHitIncludesRNodes(boolean b) {
        hitIncludesRNodes = b;
    }

    /** The hits found so far, at least n of them where there are as many (CDK's mappings are read lazily). */
    private java.util.List<int[]> hits(int n) throws SearchException {
        if (query == null || target == null) {
            throw new SearchException("Query or target is not set.");
        }
        if (hits == null && isMarkushTarget()) {
            hits = markushHits();
            hitIndex = 0;
        }
        if (hits == null) {
            if (pattern == null) {
                pattern = createPattern(query);
            }
            prepareComparators();
            mappings = sameStereoAndIsotopes() ? match(pattern, query, target, subgraphSearch).iterator()
                    : java.util.Collections.<int[]>emptyIterator();
            hits = new java.util.ArrayList<int[]>();
            hitIndex = 0;
            queryRoles = query.isReaction() && target.isReaction() ? roles(query) : null;
            targetRoles = queryRoles != null ? roles(target) : null;
        }
        while (hits.size() < n && mappings.hasNext()) {
            int[] h = mappings.next();
            if (!usesExcluded(h) && acceptHit(h) && sameRoles(h)) {
                hits.add(h);
            }
        }
        return hits;
    }

    /**
     * Whether a duplicate is not excluded by stereo or isotopes (CDK's stereo and isotope hash; of
     * two reactions, of their reactants, products and agents each).
     */
    private boolean sameStereoAndIsotopes() {
        if (subgraphSearch || searchOptions == null || searchOptions.getSearchType() != SearchConstants.DUPLICATE) {
            return true;
        }
        boolean reactions = query.isReaction() && target.isReaction();
        for (int t = 0; t < (reactions ? 3 : 1); t++) {
            if (new HashCode().getHashCode(reactions ? side(query, t) : query)
                    != new HashCode().getHashCode(reactions ? side(target, t) : target)) {
                return false;
            }
        }
        return true;
    }

    /** The components of a reaction of the type (RxnMolecule.REACTANTS ...) as one molecule. */
    private static Molecule side(Molecule rxn, int type) {
        Molecule m = new Molecule();
        for (int i = 0; i < ((RxnMolecule) rxn).getComponentCount(type); i++) {
            m.fuse(((RxnMolecule) rxn).getComponent(type, i).cloneMolecule());
        }
        return m;
    }

    /** The component type of each atom of a reaction. */
    private static int[] roles(Molecule rxn) {
        MoleculeGraph u = rxn.getGraphUnion();
        int[] roles = new int[u.getAtomCount()];
        for (int i = 0; i < roles.length; i++) {
            roles[i] = (int) (((RxnMolecule) rxn).getComponentID(u.getAtom(i)) >> 32);
        }
        return roles;
    }

    /** Of two reactions, whether the hit maps reactants to reactants, products to products, agents to agents. */
    private boolean sameRoles(int[] hit) {
        for (int i = 0; queryRoles != null && i < hit.length; i++) {
            if (queryRoles[i] != targetRoles[hit[i]]) {
                return false;
            }
        }
        return true;
    }

    private boolean usesExcluded(int[] hit) {
        for (int i = 0; excludedTargetAtoms != null && i < excludedTargetAtoms.length; i++) {
            for (int t : hit) {
                if (t == excludedTargetAtoms[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The next hit as a SearchHit, or null. */
    public SearchHit findNextHit() throws SearchException {
        int[] h = findNext();
        return h == null ? null : new SearchHit(h);
    }

    /** The first hit, or null. */
    public int[] findFirst() throws SearchException {
        hits(1);
        hitIndex = 0;
        return findNext();
    }

    /** The next hit, or null when there is none left. */
    public int[] findNext() throws SearchException {
        java.util.List<int[]> h = hits(hitIndex + 1);
        return hitIndex < h.size() ? h.get(hitIndex++).clone() : null;
    }

    /** All hits, or null when there is none. */
    public int[][] findAll() throws SearchException {
        java.util.List<int[]> h = hits(Integer.MAX_VALUE);
        if (h.isEmpty()) {
            return null;
        }
        int[][] copy = new int[h.size()][];
        for (int i = 0; i < h.size(); i++) {
            copy[i] = h.get(i).clone();
        }
        return copy;
    }

    public boolean isMatching() throws SearchException {
        return !hits(1).isEmpty();
    }

    public int getMatchCount() throws SearchException {
        return hits(Integer.MAX_VALUE).size();
    }

    /** A target with R-group definitions, or with a bridge that has members. */
    private boolean isMarkushTarget() {
        if (!(target instanceof beldetia.struc.RgMolecule)) {
            return false;
        }
        beldetia.struc.RgMolecule markush = (beldetia.struc.RgMolecule) target;
        boolean bridged = false;
        for (int b = 0; b < markush.getRgroupBridgeCount(); b++) {
            bridged |= markush.getRgroupBridgeMemberCount(b) > 0;
        }
        return markush.getRgroupCount() > 0 || bridged;
    }

    /**
     * A Markush target stands for the structures it enumerates (aromatized; in a duplicate search without
     * explicit hydrogens, as the database's and the cartridge's duplicate searches compare a structure): the
     * hits are those in the first structure that the query matches (target atom indexes of that structure).
     */
    private java.util.List<int[]> markushHits() throws SearchException {
        Molecule markush = target;
        beldetia.marvin.calculations.MarkushEnumerationPlugin plugin = new beldetia.marvin.calculations.MarkushEnumerationPlugin();
        try {
            plugin.setAlignScaffold(true);
            plugin.setMolecule(markush);
            plugin.run();
            for (Molecule m = plugin.getNextStructure(); m != null; m = plugin.getNextStructure()) {
                m.aromatize();
                if (searchOptions != null && searchOptions.getSearchType() == SearchConstants.DUPLICATE) {
                    beldetia.calculations.hydrogenize.Hydrogenize.removeHAtoms(m, 0);
                }
                target = m;
                hits = null;
                java.util.List<int[]> h = hits(1);
                if (!h.isEmpty()) {
                    return h;
                }
            }
            mappings = java.util.Collections.<int[]>emptyIterator();
            return new java.util.ArrayList<int[]>();
        } catch (beldetia.marvin.plugin.PluginException ex) {
            throw new SearchException("Cannot enumerate the Markush target: " + ex.getMessage(), ex);
        } finally {
            target = markush;
            hits = null;
        }
    }
}
