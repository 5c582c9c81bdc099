/*
 * Primitive int counterpart of ByteColumn, without boxing; it implements only HasEstimatedSize, so
 * it cannot stand where an IndexColumn is expected.
 */
package beldetia.jchem.db.index.columnwise.column;

import com.beldetia.util.sizeinfo.SizeConstants;

import java.util.Arrays;

/**
 * A column of ints in one growing array (unset entries read 0).
 */
public class IntColumn implements HasEstimatedSize {

    private int[] values = new int[16];

    public void set(int index, int value) {
        if (index >= values.length) {
            // Same growth as ByteColumn: 16 slots at first, then the larger of index+1 and 1.5
            // times the length.
            values = Arrays.copyOf(values, Math.max(index + 1, values.length * 3 / 2));
        }
        values[index] = value;
    }

    public int get(int index) {
        return values[index];
    }

    public long getEstimatedSize() {
        return SizeConstants.roundUp(SizeConstants.ARRAY_HEADER_SIZE + 4L * values.length);
    }
}
