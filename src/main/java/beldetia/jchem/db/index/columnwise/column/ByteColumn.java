/*
 * Stores bytes in a primitive array that grows on demand; the size estimate follows the capacity,
 * not the number of entries set.
 */
package beldetia.jchem.db.index.columnwise.column;

import com.beldetia.util.sizeinfo.SizeConstants;

import java.util.Arrays;

/**
 * A column of bytes in one growing array (unset entries read 0).
 */
public class ByteColumn implements IndexColumn<Byte> {

    private byte[] values = new byte[16];

    public void set(int index, Byte value) {
        if (index >= values.length) {
            // Grows to at least 1.5 times the old length: from 16 slots, index 20 gives 24 slots
            // and index 100 gives 101.
            values = Arrays.copyOf(values, Math.max(index + 1, values.length * 3 / 2));
        }
        values[index] = value;
    }

    public Byte get(int index) {
        return values[index];
    }

    public long getEstimatedSize() {
        return SizeConstants.roundUp(SizeConstants.ARRAY_HEADER_SIZE + values.length);
    }
}
