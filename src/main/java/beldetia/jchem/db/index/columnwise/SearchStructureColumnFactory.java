/*
 * Builds a column of structures with their format on top of a lazily filled byte array column.
 * Writes store only the bytes, compressing CXSMILES ones when the flag is on. Reads take the
 * format from the separate flags column and undo the compression according to that format. The
 * type given to set is not kept here, so the flags at the same index must carry the same format.
 * Otherwise get reports another type and applies or skips decompression wrongly.
 */
package beldetia.jchem.db.index.columnwise;

import beldetia.jchem.base.persister.PersistedFormatType;
import beldetia.jchem.db.StructureFlagSet;
import beldetia.jchem.db.index.columnwise.column.ByteArrayColumn;
import beldetia.jchem.db.index.columnwise.column.IndexColumn;
import beldetia.jchem.db.index.columnwise.column.decorators.LazyColumn;
import beldetia.jchem.db.index.columnwise.column.decorators.SmilesCompressorElementTransformer;

/**
 * Makes the search structure column: the structure bytes, CXSMILES compressed when asked; the
 * form is read back from the flags column.
 */
final class SearchStructureColumnFactory {

    private SearchStructureColumnFactory() {
    }

    static IndexColumn<SearchStructureWithType> createColumn(final boolean useSmilesCompressor,
            final IndexColumn<StructureFlagSet> flagsColumn) {
        // LazyColumn leaves the byte array column empty, and its estimated size zero, while only
        // nulls are written.
        final IndexColumn<byte[]> bytes = new LazyColumn<byte[]>(new ByteArrayColumn());
        // One compressor instance serves both directions for every entry.
        final SmilesCompressorElementTransformer compressor = new SmilesCompressorElementTransformer();
        return new IndexColumn<SearchStructureWithType>() {
            public void set(int index, SearchStructureWithType value) {
                byte[] b = value == null ? null : value.getStructure();
                if (useSmilesCompressor && value != null && value.getType() == PersistedFormatType.CXSMILES) {
                    b = compressor.transform(b);
                }
                bytes.set(index, b);
            }

            public SearchStructureWithType get(int index) {
                PersistedFormatType type = PersistedFormatType.fromStructureFlagSet(flagsColumn.get(index));
                byte[] b = bytes.get(index);
                if (useSmilesCompressor && type == PersistedFormatType.CXSMILES) {
                    b = compressor.transformBack(b);
                }
                return new SearchStructureWithType(type, b);
            }

            public long getEstimatedSize() {
                return bytes.getEstimatedSize();
            }
        };
    }
}
