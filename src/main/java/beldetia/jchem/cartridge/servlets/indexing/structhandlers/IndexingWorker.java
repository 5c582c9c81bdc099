package beldetia.jchem.cartridge.servlets.indexing.structhandlers;

import beldetia.util.DatabaseTools;
import beldetia.util.concurrent.worker.Worker;

import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@code Worker} implementation for parallel indexing
 * Processed structures are counted in an {@code AtomicLong} object passed to the worker
 */
public class IndexingWorker extends Worker<Integer> {

    private static Logger logger = Logger.getLogger(IndexingWorker.class.getName());

    protected ResultSet rs;
    protected StructHandler iHandler;
    protected Throwable exception;
    private int deferredErrorCount;
    private AtomicLong indexCounter;
    private int processedCount;

    /**
     * Allocates a new {@code IndexingWorker} object
     * @param handler object to perform the insertion
     * @param rs table/cursor iterator
     * @param indexCounter job wide statistics for the processed entries
     * @throws Exception
     */
    public IndexingWorker(StructHandler handler, ResultSet rs, AtomicLong indexCounter) throws Exception {
        super();
        this.rs = rs;
        this.iHandler = handler;
        this.indexCounter = indexCounter;
    }

    /**
     * Runs the indexing, then closes the handler
     * @return the number of deferred errors
     */
    public Integer work() throws Exception {
        // Commit only if work0 returns normally, which includes stopping early on interrupt or
        // cancel.
        boolean commit = false;
        try {
            try {
                work0();
                commit = true;
            } catch (Throwable tbl) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "error", tbl);
                }

                // Checked and runtime exceptions are rethrown unchanged; Errors are wrapped.
                if (tbl instanceof Exception) {
                    throw (Exception) tbl;
                } else {
                    throw new RuntimeException(tbl);
                }
            }
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Returning " + this.deferredErrorCount + "...");
            }
            return new Integer(this.deferredErrorCount);
        } finally {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Finishing...");
            }
            // A failure while closing is printed and kept in exception (only the first one); it is
            // thrown only after work0 ended normally, so it never hides the error from work0.
            try {
                iHandler.close(commit);
            } catch (Throwable tbl) {
                tbl.printStackTrace();
                if (this.exception == null) {
                    this.exception = tbl;
                }
                if (commit) {
                    throw tbl instanceof Exception ? (Exception) tbl : new RuntimeException(tbl);
                }
            } finally {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Finished");
                }
            }
        }
    }

    /**
     * Performs the indexing
     * @throws Exception
     */
    public void work0() throws Exception {

        String rowid = null;
        byte[] structure = null;

        while (!Thread.currentThread().isInterrupted() && !isCancelled()) {

            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("Processed: " + processedCount);
            }

            // The result set is shared by all workers, so advancing it and reading both columns
            // happen under one lock; otherwise a worker could pair one row's ROWID with another
            // row's structure.
            synchronized (this.rs) {
                if (!this.rs.next()) {
                    break;
                }
                rowid = this.rs.getString(1);
                structure = DatabaseTools.readBytes(this.rs, 2);
            }

            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("About to process structure "
                        + (structure == null ? "<null>" : new String(structure))
                        + " [" + rowid + "]");
            }
            
            // An error the handler absorbed counts as deferred; the row still counts as processed.
            if (!iHandler.index(rowid, structure)) {
                ++this.deferredErrorCount;
            }
            ++processedCount;
            // The counter is job-wide, so the progress line fires on every 100th structure across
            // all workers, not per worker.
            long count = indexCounter.incrementAndGet();
            if (count % 100 == 0 && logger.isLoggable(Level.FINE) && indexCounter != null) {
                logger.fine(count + " structure(s) indexed");
            }

        }
    }

}
