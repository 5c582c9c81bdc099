package beldetia.util.search;

import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;

/**
 * A structure searcher; made by {@link MolSearcherFactory}.
 */
public interface MolSearcher {

    void setQuery(Molecule query);

    void setTarget(Molecule target);

    /** The first hit (target atom index per query atom), or null. */
    int[] findFirst() throws SearchException;
}
