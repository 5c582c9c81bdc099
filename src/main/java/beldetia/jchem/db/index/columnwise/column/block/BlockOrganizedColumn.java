/*
 * Maps each index to a page and an offset within it, leaving the making of pages to a
 * BlockAllocator and the encoding of one value to a BlockElementAccessor. The size estimate grows
 * by one reference plus the allocator's block size per page, and never shrinks.
 */
package beldetia.jchem.db.index.columnwise.column.block;

import beldetia.jchem.db.index.columnwise.column.IndexColumn;

import com.beldetia.util.sizeinfo.SizeConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Values of a fixed size (in block units) stored back to back in pages (blocks) of a number of
 * elements each.
 */
public class BlockOrganizedColumn<T, B> implements IndexColumn<T> {

    private final int elementSize;
    private final int elementsPerPage;
    private final BlockAllocator<B> allocator;
    private final BlockElementAccessor<T, B> accessor;
    private final List<B> pages = new ArrayList<B>();
    private long size = SizeConstants.ARRAY_HEADER_SIZE;

    public BlockOrganizedColumn(int elementSize, int elementsPerPage, BlockAllocator<B> allocator,
            BlockElementAccessor<T, B> accessor) {
        this.elementSize = elementSize;
        this.elementsPerPage = elementsPerPage;
        this.allocator = allocator;
        this.accessor = accessor;
    }

    public void set(int index, T value) {
        // Pages are added in order up to the one holding index, skipped ones included; reading an
        // index in a page never created throws from the list.
        while (pages.size() <= index / elementsPerPage) {
            B page = allocator.allocate(elementSize * elementsPerPage);
            pages.add(page);
            size += SizeConstants.REFERENCE_SIZE + allocator.getSizeInBytes(page);
        }
        // With 4 units per element and 1024 elements per page, index 2050 goes to page 2 at offset
        // 8.
        accessor.write(pages.get(index / elementsPerPage), index % elementsPerPage * elementSize, value);
    }

    public T get(int index) {
        return accessor.read(pages.get(index / elementsPerPage), index % elementsPerPage * elementSize);
    }

    public long getEstimatedSize() {
        return SizeConstants.roundUp(size);
    }
}
