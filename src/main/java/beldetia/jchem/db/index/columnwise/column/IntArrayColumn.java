/*
 * Keeps int arrays in a list padded with nulls up to each written index, with a running size
 * estimate that set keeps current.
 */
package beldetia.jchem.db.index.columnwise.column;

import com.beldetia.util.sizeinfo.SizeConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of int arrays (null allowed), each kept as given.
 */
public class IntArrayColumn implements IndexColumn<int[]> {

    private final List<int[]> values = new ArrayList<int[]>();
    private long size = SizeConstants.ARRAY_HEADER_SIZE;

    public void set(int index, int[] value) {
        while (values.size() <= index) {
            values.add(null);
            size += SizeConstants.REFERENCE_SIZE;
        }
        int[] old = values.set(index, value);
        // Arrays count 4 bytes per element plus the header, rounded; replacing subtracts the old
        // array's share, so a 3-int array swapped for null drops its whole amount.
        size += sizeOf(value) - sizeOf(old);
    }

    public int[] get(int index) {
        return values.get(index);
    }

    private static long sizeOf(int[] a) {
        return a == null ? 0 : SizeConstants.roundUp(SizeConstants.ARRAY_HEADER_SIZE + 4L * a.length);
    }

    public long getEstimatedSize() {
        return SizeConstants.roundUp(size);
    }
}
