package beldetia.jchem.db.index.columnwise.column;

import com.beldetia.util.sizeinfo.SizeConstants;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A column of values of a fixed byte width in pages of direct buffers (outside the heap).
 */
public class NIOFixedWidthColumn implements IndexColumn<ByteBuffer> {

    private final int width;
    private final int elementsPerPage;
    private final List<ByteBuffer> pages = new ArrayList<ByteBuffer>();

    public NIOFixedWidthColumn(int width, int elementsPerPage) {
        this.width = width;
        this.elementsPerPage = elementsPerPage;
    }

    /** Stores the value's bytes from its position (width bytes). */
    public void set(int index, ByteBuffer value) {
        while (pages.size() <= index / elementsPerPage) {
            pages.add(ByteBuffer.allocateDirect(width * elementsPerPage));
        }
        ByteBuffer page = pages.get(index / elementsPerPage).duplicate();
        page.position(index % elementsPerPage * width);
        ByteBuffer v = value.duplicate();
        v.limit(v.position() + width);
        page.put(v);
    }

    /** A read-only view of the value's bytes. */
    public ByteBuffer get(int index) {
        ByteBuffer page = pages.get(index / elementsPerPage).asReadOnlyBuffer();
        page.position(index % elementsPerPage * width);
        page.limit(page.position() + width);
        return page.slice();
    }

    public long getEstimatedSize() {
        return SizeConstants.roundUp(SizeConstants.ARRAY_HEADER_SIZE
                + (long) pages.size() * (SizeConstants.REFERENCE_SIZE + 64 + (long) width * elementsPerPage));
    }
}
