package beldetia.jchem.cartridge.servlets.indexing.structhandlers;

import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.jchem.cartridge.util.JccConfig;
import beldetia.jchem.db.UpdateHandler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@code Callable} processor of a {@code BlockingQueue} of entries to be inserted into the index table
 * (set up only if duplicate filtering is ON or there is a single insert session)
 */
public class IndexDataQueueProcessor implements Callable<Integer> {

    /**
     * This class is a container for data required for insertion into the index table
     */
    public static class IndexData {

        String rowid;
        UpdateHandler.RowData rowData;
        boolean invalid;

        public IndexData(String rowid, UpdateHandler.RowData rowData, boolean invalid) {
            this.rowid = rowid;
            this.rowData = rowData;
            this.invalid = invalid;
        }

    } // class IndexData

    private static final Logger logger = Logger.getLogger(IndexDataQueueProcessor.class.getName());

    /**
     * Sentinel (End of queue insert requests)
     */
    public static final IndexData POISON = new IndexData(null, null, false);
    
    private BlockingQueue<IndexData> indexDataQueue;
    private IndexDataInserter indexDataInserter;
    private int deferredErrorCount;
    private volatile boolean aborted;
    
    /**
     * Allocates a new {@code IndexDataQueueProcessor} object
     * @param ii indexing environment descriptor object
     * @param cdIdCounter object for cd_id generation
     * @throws Exception
     */
    public IndexDataQueueProcessor(IndexingInfo ii, AtomicInteger cdIdCounter) throws Exception {
        // With neither duplicate filtering nor a single insert session, the queue and inserter
        // stay null: closeQueue does nothing and getIndexDataQueue returns null.
        if (ii.isDuplicateFiltering() || ii.getInsertSessionCount() == 1) {
            int indexQueueCapacity = JccConfig.getInstance().getIndexQueueCapacity();
            // Bounded queue, so producers block in put while it holds indexQueueCapacity entries.
            indexDataQueue = new ArrayBlockingQueue<IndexData>(indexQueueCapacity);
            indexDataInserter = new IndexDataInserter(ii, cdIdCounter);
        }
    }

    /**
     * Call to close the {@code IndexDataQueueProcessor}<br>
     * It puts POISON to the queue
     */
    public void closeQueue() {
        if (indexDataQueue != null && !aborted) {
            // retries until the sentinel is queued, then restores the interrupt status
            boolean interrupted = false;
            while (true) {
                try {           
                    indexDataQueue.put(POISON);
                    break;
                } catch (InterruptedException ie) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
    
    /**
     * Performs the queue polling + inserting of data
     */
    public Integer call() throws Exception {
        boolean commit = false;
        long insertCount;
        try {
            insertCount = 0;
            IndexData rqDataUnit = indexDataQueue.take();
            // POISON is matched by identity, so an entry built with the same null fields does not
            // end the loop.
            while (rqDataUnit != POISON) {
                if (!indexDataInserter.insert(rqDataUnit.rowid, rqDataUnit.rowData, rqDataUnit.invalid)) {
                    ++deferredErrorCount;
                } else {
                    // Post-increment, so the log fires on successful inserts 1, 10001, 20001 and
                    // so on, and shows the count already increased. Failed inserts are counted
                    // only in deferredErrorCount.
                    if ((insertCount++ % 10000) == 0) {
                        if (logger.isLoggable(Level.FINEST)) {
                            logger.finest("insertCount=" + insertCount + ", queue size=" + indexDataQueue.size());
                        }
                    }
                }
                rqDataUnit = indexDataQueue.take();
            }
            // Commit only after POISON is taken; any failure, including an interrupted take,
            // closes the inserter with rollback and is rethrown wrapped in a RuntimeException.
            commit = true;
            return new Integer(deferredErrorCount);
        } catch (Throwable tbl) {
            throw new RuntimeException(tbl);
        } finally {
            if (!commit) {
                aborted = true;
                indexDataQueue.clear();
            }
            indexDataInserter.close(commit);
        }
    }

    public BlockingQueue<IndexData> getIndexDataQueue() {
        return indexDataQueue;
    }
    
}
