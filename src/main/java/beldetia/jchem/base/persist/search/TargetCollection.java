/*
 * Read-side contract of a searchable structure collection: its metadata, ID traversal, raw source
 * fetches, similarity descriptors, index entries and per-search contexts. Hit IDs come back
 * through HitIterator, a primitive int cursor with its own close. IndexLimits reports the minimum
 * and maximum of a range. NEEDED_DATA names which data a cache should hold before a search.
 */
package beldetia.jchem.base.persist.search;

import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.util.CloseableExIterator;
import beldetia.jchem.base.search.context.ConfigurationContext;
import beldetia.jchem.base.search.context.SearchContext;
import beldetia.jchem.db.index.MolIndexEntry;

import java.util.List;

public interface TargetCollection {

    TargetCollectionMetaData getMetaData();

    /**
     * @deprecated Use {@link #getAllDataWithMd(java.lang.String)}.
     */
    @Deprecated
    OriginalStructure getOriginalStructureInBytes(int id) throws PersistenceException;

    int getID(int previousId) throws PersistenceException;

    byte[][] fetchSources(int[] targetIDs, List<String> fields, List<Object[]> fieldsDetails,
            boolean[] isMarkush, boolean getSupergraph) throws PersistenceException;

    AutocalcCtValueFilter createAutocalcCtValueFilter(int[] autocalculated) throws PersistenceException;

    IndexLimits getIndexLimits() throws PersistenceException;

    HitIterator getAllIDs() throws PersistenceException;

    int[] getSimilarityDescriptor(int id) throws PersistenceException;

    CloseableExIterator<DataWithId, PersistenceException> getAllDataWithMd(String searchName) throws PersistenceException;

    MolIndexEntry getIndexEntry(int id) throws PersistenceException;

    public List<SearchContext> createSearchContexts(ConfigurationContext configurationContext) throws PersistenceException;

    /**
     * A CurrentTargetCollection receives one of these in updateBeforeSearchIfNeeded to choose how
     * much data to load. MD_DATA pairs with getAllDataWithMd and its DataWithId results.
     */
    enum NEEDED_DATA {

        ALL,
        MD_DATA,
        /**
         * Data needed for finding out whether cache is up-to-date, or for
         * populating up-to-date cache and calculating filter conditions.
         */
        HASH_AND_ORIGINAL_STRUCTURE
    }

    /**
     * Stands in for java.util.Iterator so that each step can throw the checked
     * PersistenceException and IDs stay unboxed ints. TargetCollectionBase passes the one it gets
     * from screenByHash on to getResultFromScreen.
     */
    interface HitIterator {

        boolean hasNext() throws PersistenceException;

        int next() throws PersistenceException;

        void close() throws PersistenceException;
    }

    interface IndexLimits {

        int getMin();

        int getMax();
    }

    interface DataWithId {

        int getId();

        MolIndexEntry getMdMolIndexEntry() throws PersistenceException;
    }
}
