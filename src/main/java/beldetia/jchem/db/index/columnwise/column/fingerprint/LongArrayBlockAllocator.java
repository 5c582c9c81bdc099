/*
 * Allocates blocks as long arrays of the given number of units, sized as the array header plus 8
 * bytes per long, rounded up.
 */
package beldetia.jchem.db.index.columnwise.column.fingerprint;

import beldetia.jchem.db.index.columnwise.column.block.BlockAllocator;

import com.beldetia.util.sizeinfo.SizeConstants;

/**
 * Blocks of longs.
 */
public class LongArrayBlockAllocator implements BlockAllocator<long[]> {

    public long[] allocate(int units) {
        return new long[units];
    }

    public long getSizeInBytes(long[] block) {
        return SizeConstants.roundUp(SizeConstants.ARRAY_HEADER_SIZE + 8L * block.length);
    }
}
