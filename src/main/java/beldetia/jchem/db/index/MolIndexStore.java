package beldetia.jchem.db.index;

import com.beldetia.search.util.IntSequence;

import java.io.IOException;
import java.util.Iterator;

/**
 * Stores the structure and various search-related information relating to the
 * search structure.
 */
public interface MolIndexStore {

    /**
     * Return the MolIndexEntry having the given index. The index of an entry is
     * the sequence number of the added record in the store. If for some reason
     * a record has been added more than once, then then the last added entry is
     * returned.
     *
     * @param index the sequence number of the added record.
     * @return the MolIndexEntry having the given index.
     */
    MolIndexEntry get(int index);

    /**
     * Set the entry with the given index to the provided MolIndexEntry.
     *
     * @param index the index of the added entry.
     * @param molIndexEntry the MolIndexEntry to store.
     *
     * @throws IOException
     */
    void set(int index, MolIndexEntry molIndexEntry) throws IOException;

    /**
     * Get the count of the entries stored in this MolIndexStore.
     *
     * @return the count of the entries stored in this MolIndexStore
     */
    int getEntryCount();

    /**
     * Approximate memory footprint of the store, cheaper to obtain than a deep measurement. The
     * columnwise store sums the estimates its own columns report, so the result follows the
     * columns' own accounting rather than a full walk of every referenced object.
     */
    long getEstimatedSize();

    /**
     * Mark the entry at the provided index as removed from the store. 
     *
     * @param index the index of the removed entry
     */
    void invalidate(int index);

    /**
     * Provides an iterator over a subset, given by <code>posSequence</code>, of entries in the store.
     * The elements of <code>posSequence</code> represent the position of entries to be returned,
     * the returned entries are not necessarily in the order of this sequence or follow any other order. 
     * 
     * @param posSequence the position of entries which are part of the returned iterator
     */
    Iterator<MolIndexEntry> iterator(IntSequence posSequence);

}
