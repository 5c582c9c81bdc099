package beldetia.jchem.db.index.columnwise.column.decorators;

import java.nio.ByteBuffer;

/**
 * Byte arrays of a fixed width as buffers, and back.
 */
public class ByteArrayToByteBufferTransformer implements ElementTransformer<byte[], ByteBuffer> {

    private final int width;

    public ByteArrayToByteBufferTransformer(int width) {
        this.width = width;
    }

    /** A buffer of width bytes: the array's, cut or padded with zeros. */
    public ByteBuffer transform(byte[] original) {
        return ByteBuffer.wrap(java.util.Arrays.copyOf(original, width));
    }

    public byte[] transformBack(ByteBuffer transformed) {
        byte[] b = new byte[width];
        transformed.duplicate().get(b);
        return b;
    }
}
