package beldetia.sss.search.rg;

import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchHit;
import beldetia.struc.Molecule;

/**
 * Searches one part of an R-group query in targets, hit by hit.
 */
public interface RgSearcher {

    /** The next hit, or null when there is none left. */
    SearchHit findNext() throws SearchException;

    /** Sets the target; hits that use an excluded target atom are left out. */
    void setTarget(Molecule target, int[] excludedTargetAtoms);
}
