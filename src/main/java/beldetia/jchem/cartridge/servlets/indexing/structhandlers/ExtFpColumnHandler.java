package beldetia.jchem.cartridge.servlets.indexing.structhandlers;

import beldetia.jchem.base.persist.impl.sql.SqlStructureCollectionMetaData;
import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;

import java.sql.PreparedStatement;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Indexes a column that holds fingerprints (the fingerprint subtype of the index): the column's
 * bit string ('0' and '1', bit i of the string is bit i%32 of int i/32) becomes the row's
 * fingerprint columns. A value that is no such string is an indexing error; its row is stored
 * with an empty fingerprint, marked invalid.
 */
public class ExtFpColumnHandler extends CalculateInsertHandler {

    private int fpCount;
    private String insertSql;

    public ExtFpColumnHandler(IndexingInfo ii, AtomicInteger cdIdCounter) throws Exception {
        super(ii, cdIdCounter);
    }

    @Override
    public boolean index(String rowid, byte[] structure) throws Exception {
        if (uh == null) {
            setUpUpdateHandler();
            fpCount = new SqlStructureCollectionMetaData(ch, true, ii.getIndexTableQName())
                    .getNumberOfChemicalHashedFPColumns();
            StringBuilder cols = new StringBuilder("cd_id, rid, cd_hash, cd_invalid");
            StringBuilder marks = new StringBuilder("?, ?, 0, ?");
            for (int i = 1; i <= fpCount; i++) {
                cols.append(", cd_fp").append(i);
                marks.append(", ?");
            }
            insertSql = "INSERT INTO " + ii.getIndexTableQName() + " (" + cols + ") VALUES (" + marks + ")";
        }
        boolean valid = true;
        int[] fp;
        try {
            fp = toInts(structure == null ? "" : new String(structure, "US-ASCII").trim(), fpCount);
        } catch (IllegalArgumentException e) {
            handleException(rowid, structure, e, ii);
            valid = false;
            fp = new int[fpCount];
        }
        PreparedStatement ps = ch.getConnection().prepareStatement(insertSql);
        try {
            ps.setInt(1, cdIdCounter.incrementAndGet());
            ps.setString(2, rowid);
            ps.setInt(3, valid ? 0 : 1);
            for (int i = 0; i < fpCount; i++) {
                ps.setInt(4 + i, fp[i]);
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        commitMayBe();
        return valid;
    }

    /** The bit string as ints. */
    static int[] toInts(String bits, int count) {
        if (bits.length() > count * 32) {
            throw new IllegalArgumentException("Fingerprint longer than " + (count * 32) + " bits");
        }
        int[] fp = new int[count];
        for (int i = 0; i < bits.length(); i++) {
            char c = bits.charAt(i);
            if (c == '1') {
                fp[i / 32] |= 1 << (i % 32);
            } else if (c != '0') {
                throw new IllegalArgumentException("Not a fingerprint bit string: " + bits);
            }
        }
        return fp;
    }
}
