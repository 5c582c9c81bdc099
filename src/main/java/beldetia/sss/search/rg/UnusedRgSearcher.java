/*
 * Matches only the root structure of an R-group query against a target, leaving the R-group
 * definitions out of the search: the constructor sets up one MolSearch with the query root, target
 * and options, and both interface methods forward to it.
 */
package beldetia.sss.search.rg;

import beldetia.sss.search.MolSearch;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

public class UnusedRgSearcher implements RgSearcher {

    private MolSearch rootSearcher;

    public UnusedRgSearcher(RgMolecule query, Molecule target, MolSearchOptions searchOptions) {
        rootSearcher = new MolSearch();
        rootSearcher.setTarget(target);
        rootSearcher.setQuery(query.getRoot());
        rootSearcher.setSearchOptions(searchOptions);
    }

    @Override
    public SearchHit findNext() throws SearchException {
        return rootSearcher.findNextHit();
    }

    @Override
    public void setTarget(Molecule target, int[] excludedTargetAtoms) {
        // Swaps the target on the same searcher and passes the excluded target atoms through, so
        // later findNext calls run against the new target.
        rootSearcher.setTarget(target, excludedTargetAtoms);
    }
}
