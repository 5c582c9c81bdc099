/*
 * Looks up duplicate structures in the index table. It selects the rows with the given cd_hash in
 * cd_id order and keeps those whose stored SMILES, or SMARTS for a query index,
 * DuplicateSearcher.sameStructure matches. When no SMILES or SMARTS was given, it keeps every row
 * of the hash. The first getNextHits returns all the hits at once, and each later call returns
 * null.
 */
package beldetia.jchem.cartridge.jcservcli;

import beldetia.jchem.cartridge.JFunctions;
import beldetia.jchem.cartridge.rmi.TableScan;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.db.DuplicateSearcher;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the table that hold the same structure, found in the session: rows of the hash
 * whose stored SMILES (or SMARTS) is the same structure as the one given
 * ({@link DuplicateSearcher#sameStructure}); all in the first batch.
 */
public class LocalPerfectSearchResult implements TableScan {

    private final JCartIndexDescriptor idxDescriptor;

    private final String smilesOrSmarts;

    private final int maxHits;

    private final int hashCode;

    /**
     * Set before the query runs, so a query that throws still ends the scan.
     */
    private boolean done;

    /**
     * structure, genericTautomer and termTime are accepted but not stored.
     */
    public LocalPerfectSearchResult(JCartIndexDescriptor idxDescriptor, String structure, String smilesOrSmarts,
            int maxHits, String genericTautomer, Long termTime, int hashCode) {
        this.idxDescriptor = idxDescriptor;
        this.smilesOrSmarts = smilesOrSmarts;
        this.maxHits = maxHits;
        this.hashCode = hashCode;
    }

    public int[] getNextHits() throws Exception {
        if (done) {
            return null;
        }
        done = true;
        String column = idxDescriptor.isQueryIndex() ? "cd_smarts" : "cd_smiles";
        PreparedStatement ps = idxDescriptor.getDbSession().prepareStatementNoCache("SELECT cd_id, " + column
                + " FROM " + idxDescriptor.getIdxTableQName() + " WHERE cd_hash = ? ORDER BY cd_id");
        List<Integer> ids = new ArrayList<Integer>();
        try {
            ps.setInt(1, hashCode);
            ResultSet rs = ps.executeQuery();
            // The size check caps the hits at maxHits. With maxHits of 0 or less, the result is an
            // empty array.
            while (rs.next() && ids.size() < maxHits) {
                if (smilesOrSmarts == null
                        || DuplicateSearcher.sameStructure(smilesOrSmarts, JFunctions.readString(rs, 2))) {
                    ids.add(Integer.valueOf(rs.getInt(1)));
                }
            }
        } finally {
            // Runs even when the query or a comparison throws.
            ps.close();
        }
        int[] hits = new int[ids.size()];
        for (int i = 0; i < hits.length; i++) {
            hits[i] = ids.get(i).intValue();
        }
        return hits;
    }

    public void dispose() {
    }
}
