/*
 * Holds Markush structures in memory and screens them against a query. The base class reads each
 * database row and passes it to addStructure, which stores the cd_id, flags, fingerprint ints
 * (packed into shared blocks by addData), raw Markush bytes and one byte array per descriptor
 * table. putMarkushScreenedToQueue builds query descriptors, then tests each candidate with
 * fingerprints, descriptors or both, sending hits to the queue and rejects to nonHits. The
 * per-item arrays are indexed by item position, and ensureCapacity, swap and resetCache keep them
 * the same length and order.
 */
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
 * Cache class for storing Markush structures with fuzzy fingerprints and Atom string or Markush descriptors data.
 * 
 */
final class MarkushFPDataCache extends MarkushCacheBase {

    /**
     * Outer index is the item index, parallel to cd_id; the inner array follows
     * markushDescriptorTables order, and an entry is null when the left outer join found no
     * descriptor row for that cd_id.
     */
    private byte[][][] markushDescriptorData;

    public MarkushFPDataCache(final ConnectionHandler conh, final String tableName, final String cacheHashKey, final int columnsToCache,
                              final int initialCapacity, final boolean indexTable, final CachePool cachePool, final String timeStamp,
                              final JChemObserverImpl jcoImpl) throws SQLException, DatabaseSearchException {
        super(conh, tableName, cacheHashKey, columnsToCache, initialCapacity, indexTable, cachePool, timeStamp, jcoImpl);
        // The arrays used by ensureCapacity, addData and swap are allocated by resetCache, so this
        // call must come before any row is added.
        resetCache();
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("\nMarkush(fingerprint, raw data) cache created.\n** Cache ID: " + this.cacheID + "\n** Table name: " + tableName + "\n** Logtable name: " + logTableName + "\n** Cache hash key: " + cacheHashKey);
        }
    }

    /**
     * Screens the Markush structures given by indices or cd_ids with fingerprints and
     * Markush descriptors and delivers the candidates passing the screening to the queue.
     * If the query descriptors cannot be generated, all candidates are delivered and a
     * <code>DatabaseSearchException</code> is thrown.
     *
     * @param  queryFPArray               the binary fingerprint array of the query
     * @param  queryFPArray_NoRing        the binary fingerprint array of the query, not taking
     *                                    ring bond info into account
     * @param  query                      query in structure (NOT IN QUERY STRING REPRESENTATION!)
     * @param  searchOptions              search options
     * @param  indicesOrCdIds             list of indices or cd_ids
     * @param  isIndices                  if <code>true</code>, indicesOrCdIds is a list of indices,
     *                                    otherwise cd_ids
     * @param  sqh                        <code>ScreenedQueueHandler</code> where screening hits
     *                                    are delivered
     * @param  nonHits                    list collecting the screened out ids, set to <tt>null</tt>
     *                                    if you do not care about non-hits
     * @throws DatabaseSearchException
     */
    @Override
    protected void putMarkushScreenedToQueue(final int[] queryFPArray, final int[] queryFPArray_NoRing, final Molecule query,
                                             final JChemSearchOptions searchOptions, final IntVector indicesOrCdIds,
                                             final boolean isIndices, final ScreenedQueueHandler sqh,
                                             final IntVector nonHits)
            throws DatabaseSearchException {
        // The base constructor empties markushDescriptorNames and markushDescriptorTables together
        // when a descriptor table cannot be queried, so descLength can be 0; then only
        // fingerprints screen, and the inner descriptor arrays are also empty.
        int descLength = markushDescriptorNames.length;
        MarkushDescriptor[] queryDesc = new MarkushDescriptor[descLength];
        MarkushDescriptor[] targetDescriptors = new MarkushDescriptor[descLength];
        int descIndex = 0;

        // Each descriptor gets a query descriptor generated from the query, plus one empty target
        // descriptor that is refilled through fromData for every candidate instead of being
        // created per row.
        while (descIndex < descLength) {
            try {
                queryDesc[descIndex] = createMarkushDescriptor(descIndex);
                MarkushScreenOptions screenOptions = new DefaultMarkushScreenOptions(searchOptions);
                queryDesc[descIndex].generateQueryDescriptor(query, screenOptions);
                targetDescriptors[descIndex] = createMarkushDescriptor(descIndex);
                descIndex++;
            } catch (Exception e) {
                // A failure for any descriptor stops screening: every candidate goes to the queue
                // unscreened, and the method still ends by throwing with the original cause.
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("Error in first phase of Markush screening: " + e.getMessage());
                }
                // the query descriptor could not be generated: pass all candidates on unscreened
                acceptAllScreenCandidates(indicesOrCdIds, isIndices, sqh, false);
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("Markush screening finished");
                }
                throw new DatabaseSearchException(e);
            }

        }
        boolean notScreenedIsNeeded = nonHits != null;
        // Fingerprints are compared only when both homology translations are NONE and fingerprint
        // screening is enabled; for example, a broad translation other than NONE disables them
        // even with FINGERPRINT on. Atom statistics are controlled separately.
        boolean useFingerprints = searchOptions.getHomologyBroadTranslation() == HomologyTranslationOption.NONE &&
                searchOptions.getHomologyNarrowTranslation() == HomologyTranslationOption.NONE;
        useFingerprints &= searchOptions.getMarkushScreeningType(MarkushScreeningType.FINGERPRINT);
        boolean useAtomstat = searchOptions.getMarkushScreeningType(MarkushScreeningType.ATOMSTAT);

        int size = indicesOrCdIds.size();
        int index;

        for (int i = 0; i < size; i++) {
            // Ids that getIndex cannot find (-1) are skipped and reach neither the queue nor
            // nonHits.
            if ((index = getIndex(indicesOrCdIds.get(i), isIndices)) != -1) {
                // Starting at true means that with both screenings off every cached candidate is
                // accepted.
                boolean match = true;
                if (useFingerprints) {
                    // Any search type other than SUPERSTRUCTURE is compared as a substructure
                    // search.
                    match = acceptMarkushTarget(index, queryFPArray, queryFPArray_NoRing,
                            searchOptions.getSearchType() == SearchConstants.SUPERSTRUCTURE);
                }
                if (useAtomstat) {
                    // Stops at the first descriptor that rejects; a null entry, meaning no stored
                    // descriptor, never rejects.
                    for (int descIndex1 = 0; descIndex1 < descLength && match; descIndex1++) {
                        if (markushDescriptorData[index][descIndex1] != null) {
                            targetDescriptors[descIndex1].fromData(markushDescriptorData[index][descIndex1]);
                            match = queryDesc[descIndex1].acceptTarget(targetDescriptors[descIndex1]);
                        }
                    }
                }
                if (!match) {
                    if (notScreenedIsNeeded ) {
                        nonHits.addElement(cd_id[index]);
                    }
                } else {
                    sqh.put(cd_id[index], index, false);
                }
            }
        }
    }

    @Override
    protected boolean addStructure(final int cd_id, final int[] fingerprintArray, final StructureFlags flags,
                                   final byte[] markushData, final byte[][] markushDescriptorData) {
        // Asks the pool to free memory at item counts 0, 2000, 4000 and so on; a false result
        // stops loading, because processResultSet returns this method's result.
        if ((itemCount % 2000) == 0) {
            if (!cachePool.freeMemoryIfNecessary(this)) {
                return false;
            }
        }
        // Grows every parallel array before anything is written at itemCount.
        ensureCapacity(itemCount + 1);
        this.cd_id[itemCount] = cd_id;
        addFlags(flags);
        // addData may start a new block and reset pos, so block and pos must be read after it.
        // With fpColumnCount 16 and pos at 32, pos becomes 48 and the stored start is 32; after a
        // new block, pos becomes 16 and the start is 0.
        addData(fingerprintArray);
        blockIndex[itemCount] = this.block;
        positionInBlock[itemCount] = (short) (pos - fpColumnCount);
        this.markushData[itemCount] = markushData;
        this.markushDescriptorData[itemCount] = markushDescriptorData;
        itemCount++;
        return true;
    }


    @Override
    protected void ensureCapacity(final int newCapacity) {
        super.ensureCapacity(newCapacity);
        // cd_id.length has already been grown by the superclass, so this array stays the same
        // length as the others.
        if (markushDescriptorData.length < cd_id.length) {
            byte[][][] newMarkushDescriptorData = new byte[cd_id.length][][];
            System.arraycopy(markushDescriptorData, 0, newMarkushDescriptorData, 0, markushDescriptorData.length);
            markushDescriptorData = newMarkushDescriptorData;
        }

    }

    @Override
    protected void resetCache() {
        super.resetCache();
        block = 0;
        pos = 0;
        // Sized like the other per-item arrays that the superclass resets to initialCapacity.
        markushDescriptorData = new byte[initialCapacity][][];
    }

    @Override
    public long getSize() {
        // Rough estimate: 16 bytes of overhead per array and 4 bytes per reference or int. Every
        // slot of data counts as a full block, so data.length 3 adds 3*32768*4+16 = 393232 bytes
        // on top of the slot array itself.
        long result = super.getSize();
        if (data != null) {
            result += data.length * 4L + 16L;
            result += data.length * (long) BLOCK_SIZE * 4L + 16L;
        }
        if (blockIndex != null) {
            result += blockIndex.length * 4L + 16L;
        }
        if (positionInBlock != null) {
            result += positionInBlock.length * 2L + 16L;
        }
        if (markushData != null) {
            result += markushData.length * 4L + 16L;
            for (int x = 0; x < markushData.length; x++) {
                byte[] markush = markushData[x];
                if (markush != null) {
                    result += markush.length + 16L;
                }
            }
        }
        if (markushDescriptorData != null) {
            result += markushDescriptorData.length * 4L + 16L;
            // Only the first itemCount rows are counted, since slots beyond that are unfilled.
            for (int i = 0; i < itemCount; i++) {
                result += markushDescriptorData[i].length * 4L + 16L;
                for (int j = 0; j < markushDescriptorData[i].length; j++) {
                    if (markushDescriptorData[i][j] != null) {
                        result += markushDescriptorData[i][j].length + 16L;
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void swap(final int index1, final int index2) {
        // Swapping the descriptor data as well keeps it paired with the cd_id, flags and
        // fingerprint that the superclass swaps.
        super.swap(index1, index2);

        byte[][] dtmp = markushDescriptorData[index1];
        markushDescriptorData[index1] = markushDescriptorData[index2];
        markushDescriptorData[index2] = dtmp;
    }

}
