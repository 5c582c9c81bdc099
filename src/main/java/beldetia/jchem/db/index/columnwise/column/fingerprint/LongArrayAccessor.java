/*
 * Encodes fingerprints into a fixed number of longs per element at a block offset and decodes them
 * as live views, so overwriting that slot changes fingerprints read from it earlier.
 */
package beldetia.jchem.db.index.columnwise.column.fingerprint;

import beldetia.jchem.db.index.columnwise.column.block.BlockElementAccessor;
import beldetia.jchem.db.model.AbstractFingerprint;
import beldetia.jchem.db.model.Fingerprint;

/**
 * Fingerprints in blocks of longs: two ints a long (the first in the high half); read back as a
 * view of the block.
 */
public class LongArrayAccessor implements BlockElementAccessor<Fingerprint, long[]> {

    private final int longs;

    public LongArrayAccessor(int longsPerFingerprint) {
        longs = longsPerFingerprint;
    }

    public void write(long[] block, int offset, Fingerprint fp) {
        for (int i = 0; i < longs; i++) {
            // Ints beyond the fingerprint's size are written as 0, and ints past 2*longs are
            // dropped.
            long hi = 2 * i < fp.size() ? fp.get(2 * i) : 0;
            long lo = 2 * i + 1 < fp.size() ? fp.get(2 * i + 1) : 0;
            // The mask stops a negative low int from sign-extending over the high half: hi 1 and
            // lo -1 give 0x00000001FFFFFFFF.
            block[offset + i] = hi << 32 | (lo & 0xffffffffL);
        }
    }

    public Fingerprint read(final long[] block, final int offset) {
        return new AbstractFingerprint() {
            public int size() {
                return 2 * longs;
            }

            public int get(int index) {
                long v = block[offset + index / 2];
                return (int) (index % 2 == 0 ? v >>> 32 : v);
            }
        };
    }
}
