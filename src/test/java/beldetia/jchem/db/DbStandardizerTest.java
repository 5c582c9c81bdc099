package beldetia.jchem.db;

import static org.junit.Assert.assertEquals;

import beldetia.formats.MolImporter;
import beldetia.reaction.Standardizer;
import beldetia.struc.Molecule;

import org.junit.Test;

public class DbStandardizerTest {

    private static int atomsAfter(int searchType, int tableType) throws Exception {
        Standardizer std = new Standardizer("<Standardizer><Actions>"
                + "<Action ID=\"removeexplicith\" Act=\"dehydrogenize\"/></Actions></Standardizer>");
        Molecule query = MolImporter.importMol("[H]OC");
        DbStandardizer.standardize_JCS2(query, std, searchType, tableType);
        return query.getAtomCount();
    }

    @Test
    public void explicitHydrogensOfTheQueryGoByTableAndSearchType() throws Exception {
        assertEquals(2, atomsAfter(5, 0));
        assertEquals(2, atomsAfter(6, 0));
        assertEquals(3, atomsAfter(2, 0));
        assertEquals(2, atomsAfter(6, 4));
        assertEquals(3, atomsAfter(5, 4));
        assertEquals(3, atomsAfter(5, 3));
    }
}
