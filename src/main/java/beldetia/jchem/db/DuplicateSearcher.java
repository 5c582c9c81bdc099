package beldetia.jchem.db;

import beldetia.struc.Molecule;
import beldetia.util.ConnectionHandler;

/**
 * Tells whether a structure table holds a duplicate of a molecule (duplicate search).
 */
public class DuplicateSearcher {

    private final ConnectionHandler conh;
    private final String table;

    public DuplicateSearcher(ConnectionHandler conh, String table) {
        this.conh = conh;
        this.table = table;
    }

    /** Whether a row other than the id (null: any row) is a duplicate of the molecule. */
    public boolean hasDuplicate(Molecule mol, Long id) throws Exception {
        DatabaseSearch ds = new DatabaseSearch(mol, conh, table, 5);
        ds.search();
        if (ds.getError() != null) {
            throw new DatabaseSearchException(ds.getError());
        }
        for (int hit : ds.getResults()) {
            if (id == null || hit != id.longValue()) {
                return true;
            }
        }
        return false;
    }
}
