/*
 * Runs DbStandardizer.standardize_JCS2 on the query "[H]OC" with a standardizer whose only action
 * removes explicit hydrogens, and checks which search type and table type pairs let that action
 * run. The query starts with 3 atoms (H, O and C), so a count of 2 means the H was removed and a
 * count of 3 means it was kept.
 */
package beldetia.jchem.db;

import static org.junit.Assert.assertEquals;

import beldetia.formats.MolImporter;
import beldetia.reaction.Standardizer;
import beldetia.sss.SearchConstants;
import beldetia.struc.Molecule;

import org.junit.Test;

public class DbStandardizerTest {

    private static int atomsAfter(int searchType, int tableType) throws Exception {
        // A fresh standardizer and query are built on each call, so no earlier call can leave the
        // query already stripped.
        Standardizer std = new Standardizer("<Standardizer><Actions>"
                + "<Action ID=\"removeexplicith\" Act=\"dehydrogenize\"/></Actions></Standardizer>");
        Molecule query = MolImporter.importMol("[H]OC");
        DbStandardizer.standardize_JCS2(query, std, searchType, tableType);
        return query.getAtomCount();
    }

    @Test
    public void explicitHydrogensOfTheQueryGoByTableAndSearchType() throws Exception {
        assertEquals(2, atomsAfter(SearchConstants.DUPLICATE, 0));
        assertEquals(2, atomsAfter(SearchConstants.SUPERSTRUCTURE, 0));
        // With table type 0, only the substructure search keeps the hydrogen; duplicate and
        // superstructure searches drop it.
        assertEquals(3, atomsAfter(SearchConstants.SUBSTRUCTURE, 0));
        assertEquals(2, atomsAfter(SearchConstants.SUPERSTRUCTURE, 4));
        // With table types 4 and 3, a duplicate search keeps the hydrogen, while a superstructure
        // search on type 4 still drops it.
        assertEquals(3, atomsAfter(SearchConstants.DUPLICATE, 4));
        assertEquals(3, atomsAfter(SearchConstants.DUPLICATE, 3));
    }
}
