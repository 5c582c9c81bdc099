package beldetia.jchem.db;

import beldetia.common.util.IntVector;
import beldetia.descriptors.MarkushDescriptor;
import beldetia.sss.SearchConstants;
import beldetia.sss.screen.DefaultMarkushScreenOptions;
import beldetia.sss.screen.MarkushScreenOptions;
import beldetia.sss.search.JChemSearchOptions;
import beldetia.sss.search.options.HomologyTranslationOption;
import beldetia.sss.search.options.MarkushScreeningType;
import beldetia.struc.Molecule;
import beldetia.util.ConnectionHandler;

import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Cache that keeps the parsed Markush descriptors of each structure next to its fingerprints and
 * raw Markush data. markushDescriptors is parallel to cd_id, so row i belongs to the structure at
 * cache index i.
 */
final class MarkushFPObjectCache extends MarkushCacheBase {

    private MarkushDescriptor[][] markushDescriptors;

    /**
     * Creates a new object cache for Markush screening.
     * @param conh an object representing a database connection, and containing additional properties
     * @param tableName Name of the database table containing the chemical structures.
     * This parameter determines the table from where the structures (and indexes!)
     * have to be read.
     * @param cacheHashKey the hash key that distinguishes the cache from other caches
     * @param columnsToCache fingerprint column flags for cached structures
     * @param initialCapacity the initial capacity of the created cache
     * @param indexTable column flag for indexing the table before data loading
     * @param cachePool the cache pool that keeps track of the individual caches
     * @param timeStamp the time stamp that identifies the version of the table
     * contents
     * @param jcoImpl observer object for process control
     * @throws SQLException if a JDBC error occurs
     * @throws DatabaseSearchException if a generic error occurs
     */
    public MarkushFPObjectCache(ConnectionHandler conh, String tableName, String cacheHashKey,
                          int columnsToCache, int initialCapacity, boolean indexTable,
                          CachePool cachePool, String timeStamp, JChemObserverImpl jcoImpl)
                          throws SQLException, DatabaseSearchException {
        super(conh, tableName, cacheHashKey, columnsToCache, initialCapacity, indexTable,
              cachePool, timeStamp, jcoImpl);
        // markushDescriptors stays null until this runs, and ensureCapacity and addStructure read
        // it.
        resetCache();
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("\nMarkush(fingerprint, raw data) cache created.\n"
                         + "** Cache ID: " + cacheID + "\n"
                         + "** Table name: " + tableName + "\n"
                         + "** Logtable name: " + logTableName + "\n"
                         + "** Cache hash key: " + cacheHashKey);
        }
    }

    /**
     * Screens the candidate structures with fingerprints and Markush descriptors
     * and puts the ones passing the screen into the queue. If <code>nonHits</code>
     * is given, the IDs of the screened-out structures are added to it.
     */
    @Override
    protected void putMarkushScreenedToQueue(final int[] fp, final int[] fp_noRing,
                                             final Molecule query, final JChemSearchOptions searchOptions,
                                             final IntVector candidates, boolean isIndices,
                                             final ScreenedQueueHandler sqh,
                                             final IntVector nonHits)
                                             throws DatabaseSearchException {
        // One query descriptor is built per descriptor name. Index k here matches index k in each
        // target's row of stored descriptors.
        final int descLength = markushDescriptorNames.length;
        final MarkushDescriptor[] queryDesc = new MarkushDescriptor[descLength];
        for (int descIndex = 0; descIndex < descLength; descIndex++) {
            try {
                queryDesc[descIndex] = createMarkushDescriptor(descIndex);
                MarkushScreenOptions screenOptions = new DefaultMarkushScreenOptions(searchOptions);
                queryDesc[descIndex].generateQueryDescriptor(query, screenOptions);
            } catch (Exception e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("Error in first phase of Markush screening: "+e.getMessage());
                }

                // If any query descriptor cannot be built, nothing can be rejected. Every
                // candidate is passed to the queue before the error is rethrown.
                acceptAllScreenCandidates(candidates, isIndices, sqh, false);
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("Markush screening finished");
                }
                throw new DatabaseSearchException(e);
            }
        }
        // if the nonHits vector is defined, then we have to certainly record the
        // IDs of non-hits
        final boolean notScreenedIsNeeded = (nonHits != null);
        // is the fingerprint screening of Markush structures suitable with the
        // given JChem Base search options?
        // This is done here before the loop in order to avoid repeated costly
        // calls of the loop
        boolean useFingerprints =
                    (searchOptions.getHomologyBroadTranslation() == HomologyTranslationOption.NONE) &&
                    (searchOptions.getHomologyNarrowTranslation() == HomologyTranslationOption.NONE);
        // Fingerprint screening is used only when neither homology translation is active and the
        // fingerprint screening type is enabled.
        useFingerprints &= searchOptions.getMarkushScreeningType(MarkushScreeningType.FINGERPRINT);
        final boolean useAtomstat = searchOptions.getMarkushScreeningType(MarkushScreeningType.ATOMSTAT);
        int size = candidates.size();
        for (int i = 0; i < size; i++) {
            // isIndices tells getIndex how to read the candidate value.
            int index = getIndex(candidates.get(i), isIndices);
            boolean match = true;
            if (useFingerprints) {
                // a superstructure search swaps the roles in the fingerprint subset test
                match = acceptMarkushTarget(index, fp, fp_noRing,
                                      searchOptions.getSearchType() == SearchConstants.SUPERSTRUCTURE);
            }
            if (useAtomstat) {
                // Stops at the first descriptor that rejects the target. A null stored descriptor
                // never rejects.
                for (int k = 0; k < descLength && match; k++) {
                    if (markushDescriptors[index][k] != null) {
                        match = queryDesc[k].acceptTarget(markushDescriptors[index][k]);
                    }
                }
            }
            if (!match) {
                // Non-hits are recorded only when the caller supplied a vector; otherwise rejected
                // candidates are simply dropped.
                if (notScreenedIsNeeded) {
                    nonHits.addElement(cd_id[index]);
                }
            } else {
                sqh.put(cd_id[index], index, false);
            }
        }
    }


    /**
     * Adds fingerprint and raw data columns of a new structure to the cache.
     * @param cd_id ID field of the structure
     * @param intFP current fingerprint type
     * @param markushData raw data for the structure
     * @param markushDescriptorData serialized Markush descriptors of the structure
     * @return false if there was a low-memory condition and the CachePool could
     * not provide more memory
     */
    @Override
    protected boolean addStructure(final int cd_id, final int[] intFP, final StructureFlags flags,
                                   final byte[] markushData, byte[][] markushDescriptorData) {
        // The memory check runs only every 2000 additions, starting with the first one at
        // itemCount 0. If the pool cannot free memory, the structure is not added and itemCount is
        // unchanged.
        if ((itemCount % 2000) == 0) {
            if (!cachePool.freeMemoryIfNecessary(this)) {
                return false;
            }
        }
        // Grows all parallel arrays before any slot at itemCount is written.
        ensureCapacity(itemCount + 1);
        this.cd_id[itemCount] = cd_id;
        addFlags(flags);
        addData(intFP);
        // block and pos are read after addData has stored this fingerprint. The stored position is
        // pos minus fpColumnCount, narrowed to short.
        this.blockIndex[itemCount] = block;
        this.positionInBlock[itemCount] = (short) (pos - fpColumnCount);
        this.markushData[itemCount] = markushData;

        final int descLength = markushDescriptorData.length;
        MarkushDescriptor[] markushDescriptors = new MarkushDescriptor[descLength];
        for (int descIndex = 0; descIndex < descLength; descIndex++) {
            // A null serialized descriptor stays null, and the screening loop treats that as
            // passing this descriptor.
            if (markushDescriptorData[descIndex] != null) {
                markushDescriptors[descIndex] = createMarkushDescriptor(descIndex);
                markushDescriptors[descIndex].fromData(markushDescriptorData[descIndex]);
            } else {
                markushDescriptors[descIndex] = null;
            }
        }
        this.markushDescriptors[itemCount] = markushDescriptors;

        // Incremented last, so a row counts only once all its parallel slots are filled.
        itemCount++;
        return true;
    }

    @Override
    protected void ensureCapacity(final int newCapacity) {
        super.ensureCapacity(newCapacity);
        // Follows cd_id's new length so the descriptor rows are indexed the same as the base
        // arrays. Slots past the old length start null.
        if (markushDescriptors.length < cd_id.length) {
            MarkushDescriptor[][] newMarkushDescriptors = new MarkushDescriptor[cd_id.length][];
            System.arraycopy(markushDescriptors, 0,
                             newMarkushDescriptors, 0, markushDescriptors.length);
            markushDescriptors = newMarkushDescriptors;
        }
    }

    @Override
    protected void resetCache() {
        super.resetCache();
        // Rows are allocated per structure in addStructure.
        markushDescriptors = new MarkushDescriptor[initialCapacity][];
    }

    /**
     * Determines memory usage
     * @return By default, the fingerprints are stored as a two dimensional int
     * array of 32K block size.
     */
    @Override
    public long getSize() {
        long result = super.getSize();
        if (data != null) {
            // Each data row is counted as a full 32768-int block, plus 4 bytes per row reference
            // and 16 per array header. For 3 rows that is 28 + 393232 bytes.
            result += 4L * data.length + 16;
            result += 4L * data.length * 32768L + 16;
        }

        if (blockIndex != null) {
            result += 4L * blockIndex.length + 16;
        }
        if (positionInBlock != null) {
            result += 2L * positionInBlock.length + 16; // 2 means short
        }
        if (markushData != null) {
            result += 4L * markushData.length + 16;
            for (int x = 0; x < markushData.length; x++) {
                byte[] markush = markushData[x];
                if (markush != null) {
                    result += markush.length + 16;
                }
            }
        }

        if (markushDescriptors != null) {
            result += 4L * markushDescriptors.length + 16;   // 4: 4 bytes for the reference, 16 from the array
            // Only the first itemCount rows are walked, because later slots hold no descriptor
            // row.
            for (int i = 0; i < itemCount; i++) {
                result += 4 * markushDescriptors[i].length + 16;
                for (int j = 0; j < markushDescriptors[i].length; j++) {
                    if (markushDescriptors[i][j] != null) {
                        result += markushDescriptors[i][j].getDataSize() + 100;
                        // 100 is a rough estimate of the descriptor's overhead
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected void swap(final int i1, final int i2) {
        // Descriptor rows move together with the base arrays, so each index still refers to one
        // structure.
        super.swap(i1, i2);
        final MarkushDescriptor[] dtmp = markushDescriptors[i1];
        markushDescriptors[i1] = markushDescriptors[i2];
        markushDescriptors[i2] = dtmp;
    }

}
