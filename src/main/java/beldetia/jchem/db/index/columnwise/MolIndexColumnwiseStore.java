/*
 * Stores molecule index entries column by column: each field of an entry goes into its own typed
 * column, addressed by the same integer index, instead of one object per entry. set spreads an
 * entry across all columns and advances the entry count. get returns an entry object bound to this
 * store and index, and iterator walks a caller-given sequence of indexes through get. Each field
 * gets its own column type, wrapped where needed in lazy, null-filtering, transforming,
 * fixed-width or block-organized layers. Size is reported as the sum of the columns' own estimates
 * or by a deep walk of the object graph, and the store registers itself as a management bean when
 * built.
 */
package beldetia.jchem.db.index.columnwise;

import beldetia.jchem.base.persister.PersistedFormatType;
import beldetia.jchem.db.StructureFlag;
import beldetia.jchem.db.StructureFlagSet;
import beldetia.jchem.db.index.MolIndexEntry;
import beldetia.jchem.db.index.MolIndexStore;
import beldetia.jchem.db.index.columnwise.column.ByteArrayColumn;
import beldetia.jchem.db.index.columnwise.column.ByteColumn;
import beldetia.jchem.db.index.columnwise.column.Column;
import beldetia.jchem.db.index.columnwise.column.HasEstimatedSize;
import beldetia.jchem.db.index.columnwise.column.IndexColumn;
import beldetia.jchem.db.index.columnwise.column.IntArrayColumn;
import beldetia.jchem.db.index.columnwise.column.IntColumn;
import beldetia.jchem.db.index.columnwise.column.NIOFixedWidthColumn;
import beldetia.jchem.db.index.columnwise.column.block.BlockOrganizedColumn;
import beldetia.jchem.db.index.columnwise.column.decorators.ByteArrayToByteBufferTransformer;
import beldetia.jchem.db.index.columnwise.column.decorators.LazyColumn;
import beldetia.jchem.db.index.columnwise.column.decorators.NullFilteringColumn;
import beldetia.jchem.db.index.columnwise.column.decorators.StructureFlagSetToByteTransformer;
import beldetia.jchem.db.index.columnwise.column.decorators.TransformingColumn;
import beldetia.jchem.db.index.columnwise.column.fingerprint.LongArrayAccessor;
import beldetia.jchem.db.index.columnwise.column.fingerprint.LongArrayBlockAllocator;
import beldetia.jchem.db.jmx.MBeanManager;
import beldetia.jchem.db.model.Fingerprint;

import com.beldetia.search.util.IntSequence;
import com.beldetia.util.sizeinfo.SizeInfo;
import com.beldetia.util.sizeinfo.SizeInfoFactory;
import com.google.common.base.Preconditions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MolIndexColumnwiseStore implements MolIndexStore, MolIndexColumnwiseStoreMXBean {

    /**
     * Page size shared by the block-organized fingerprint column and the fixed-width screen
     * descriptor column.
     */
    private static final int ELEMENTS_PER_PAGE = 1024;

    static {
        // The flags column keeps one byte per entry, so class initialization fails with an error
        // once StructureFlag has more than 8 constants.
        if (StructureFlag.values().length > 8) {
            throw new IllegalArgumentException("Flags column should store int values instead of bytes.");            
        }
    }

    @Column
    IntColumn cdIdColumn;

    @Column
    IndexColumn<byte[]> origStructureColumn;

    @Column
    IndexColumn<SearchStructureWithType> searchStructureColumn;

    @Column
    IndexColumn<StructureFlagSet> flagsColumn;

    @Column
    IndexColumn<Fingerprint> fpColumn;

    @Column
    IntColumn hashColumn;

    @Column
    IntColumn tautomerHashColumn;

    @Column
    IndexColumn<int[]> tautomerFragHashColumn;

    @Column
    IndexColumn<byte[]> screenDescriptorColumn;

    @Column
    IndexColumn<byte[]> mdColumn;

    @Column
    IndexColumn<byte[]> extraInformationColumn;

    /**
     * Holds the column objects found by reflection; only getEstimatedSize reads it.
     */
    private Collection<HasEstimatedSize> columnsList = Collections.emptyList();

    /**
     * One past the highest index ever set; invalidate does not lower it.
     */
    private int entryCount;

    public MolIndexColumnwiseStore(int fingerprintIntCount, int screenDescriptorByteCount, boolean useSmilesCompressor) {
        cdIdColumn = new IntColumn();
        origStructureColumn = new LazyColumn<byte[]>(new ByteArrayColumn());
        // Built before the search structure column, which receives it in its factory call.
        flagsColumn = new TransformingColumn<StructureFlagSet,Byte>(new ByteColumn(), 
                new StructureFlagSetToByteTransformer());
        searchStructureColumn = SearchStructureColumnFactory.createColumn(useSmilesCompressor, flagsColumn);
        // splitting integer count to long-s
        final int fpSizeInLong = (fingerprintIntCount / 2) + (fingerprintIntCount & 1);
        fpColumn = new BlockOrganizedColumn<Fingerprint,long[]>(
                fpSizeInLong, ELEMENTS_PER_PAGE, new LongArrayBlockAllocator(), new LongArrayAccessor(fpSizeInLong));
        hashColumn = new IntColumn();
        tautomerHashColumn = new IntColumn();
        tautomerFragHashColumn = new LazyColumn<int[]>(new IntArrayColumn());
        screenDescriptorColumn = new LazyColumn<byte[]>(
                new NullFilteringColumn<byte[]>(new TransformingColumn<>(
                        new NIOFixedWidthColumn(screenDescriptorByteCount, ELEMENTS_PER_PAGE), 
                        new ByteArrayToByteBufferTransformer(screenDescriptorByteCount))));
        mdColumn = new LazyColumn<byte[]>(new ByteArrayColumn());
        extraInformationColumn = new LazyColumn<byte[]>(new ByteArrayColumn());

        // Must run after every column is assigned, since it captures the field values at that
        // moment.
        columnsList = collectColumns();

        // Registered last, once the columns and their list are in place.
        MBeanManager.register(this);
    }

    private Collection<HasEstimatedSize> collectColumns() {
        List<HasEstimatedSize> result = new ArrayList<HasEstimatedSize>();
        for (Field field : this.getClass().getDeclaredFields()) {
            if (field.getAnnotation(Column.class) != null) {
                // A marked field whose type is not a HasEstimatedSize makes construction fail with
                // IllegalStateException; a value that cannot be read is left out of the list.
                Preconditions.checkState(HasEstimatedSize.class.isAssignableFrom(field.getType()), 
                        "Column '" + field + "' must implement '" + HasEstimatedSize.class.getName() + "' interface.");
                try {
                    result.add((HasEstimatedSize) field.get(this));                    
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    @Override
    public MolIndexEntry get(int index) {
        if (index < 0 || index >= entryCount) {
            throw new IndexOutOfBoundsException("Invalid index " + index + " , entry count: " + entryCount);
        }
        // Makes a new entry object on each call from this store and the index; no column value is
        // read here.
        return new ColumnwiseStoreIndexEntry(this, index);
    }

    @Override
    public int getEntryCount() {
        return entryCount;
    }

    /**
     * Walks the whole object graph through SizeInfo, unlike getEstimatedSize, which only sums what
     * each column reports.
     */
    public long getCalculatedSize() {
        SizeInfo si = SizeInfoFactory.newCalculatedInstance();
        return si.deepSizeOf(this);
    }

    @Override
    public long getEstimatedSize() {
        long totalSize = 0;
        for (HasEstimatedSize col : columnsList) {
            totalSize += col.getEstimatedSize();
        }
        return totalSize;
    }

    @Override
    public void set(int idx, MolIndexEntry molIndexEntry) {
        cdIdColumn.set(idx, molIndexEntry.getCdId());
        origStructureColumn.set(idx, molIndexEntry.getOriginalStructure());
        // The persisted format type is derived from the entry's flags, so the search structure is
        // stored together with the format it is encoded in.
        searchStructureColumn.set(idx, new SearchStructureWithType(PersistedFormatType.fromStructureFlagSet(
                molIndexEntry.getFlags()),
                molIndexEntry.getSearchStructure()));
        flagsColumn.set(idx, molIndexEntry.getFlags());
        fpColumn.set(idx, molIndexEntry.getFingerprint());
        hashColumn.set(idx, molIndexEntry.getHash());
        tautomerHashColumn.set(idx, molIndexEntry.getTautomerHash());
        int[] tautomerFragmentHash = molIndexEntry.getTautomerFragmentHash();
        // A one-element tautomer fragment hash array is stored as null, the same as a missing one.
        if (tautomerFragmentHash != null && tautomerFragmentHash.length == 1) {
            tautomerFragmentHash = null;
        }
        tautomerFragHashColumn.set(idx, tautomerFragmentHash);
        screenDescriptorColumn.set(idx, molIndexEntry.getScreenDescriptor());
        mdColumn.set(idx, molIndexEntry.getMdData());
        extraInformationColumn.set(idx, molIndexEntry.getExtraInformation());

        // Indexes can be set out of order or with gaps: set(9) on an empty store makes entryCount
        // 10, and slots 0 to 8 are counted although they were never written.
        if (idx >= entryCount) {
            entryCount = idx + 1;
        }
    }

    @Override
    public void invalidate(int index) {
        // Only the cd id becomes -1; the other columns and entryCount stay, so get still returns
        // an entry for this index.
        cdIdColumn.set(index, -1);
    }

    @Override
    public Iterator<MolIndexEntry> iterator(final IntSequence entryIndexes) {
        // Returns entries in the order of entryIndexes; each next goes through get, so an index
        // outside 0 to entryCount - 1 throws IndexOutOfBoundsException.
        return new Iterator<MolIndexEntry>() {

            int currIndexInEntryIndexes = 0;

            @Override
            public boolean hasNext() {
                return currIndexInEntryIndexes < entryIndexes.size();
            }

            @Override
            public MolIndexEntry next() {
                if (hasNext()) {
                    return MolIndexColumnwiseStore.this.get(entryIndexes.get(currIndexInEntryIndexes++));
                }
                // Calling next past the end throws IllegalArgumentException rather than
                // NoSuchElementException.
                throw new IllegalArgumentException("you are at the end of this iterator...you should call hasNext more frequently ;)");
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("not implemented");
            }
        };
    }
}
