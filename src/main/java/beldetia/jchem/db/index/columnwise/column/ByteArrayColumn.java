/*
 * Keeps byte arrays in a list grown up to each written index, and keeps a running size estimate so
 * getEstimatedSize needs no scan.
 */
package beldetia.jchem.db.index.columnwise.column;

import com.beldetia.util.sizeinfo.SizeConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of byte arrays (null allowed), each kept as given.
 */
public class ByteArrayColumn implements IndexColumn<byte[]> {

    private final List<byte[]> values = new ArrayList<byte[]>();
    private long size = SizeConstants.ARRAY_HEADER_SIZE;

    public void set(int index, byte[] value) {
        // Writing past the end pads with nulls, and each new slot adds one reference to the
        // estimate.
        while (values.size() <= index) {
            values.add(null);
            size += SizeConstants.REFERENCE_SIZE;
        }
        byte[] old = values.set(index, value);
        // Replacing adjusts the estimate by the difference, so overwriting a 10-byte array with
        // null removes that array's rounded size.
        size += sizeOf(value) - sizeOf(old);
    }

    public byte[] get(int index) {
        return values.get(index);
    }

    private static long sizeOf(byte[] b) {
        return b == null ? 0 : SizeConstants.roundUp(SizeConstants.ARRAY_HEADER_SIZE + b.length);
    }

    public long getEstimatedSize() {
        return SizeConstants.roundUp(size);
    }
}
