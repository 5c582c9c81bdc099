package beldetia.jchem.cartridge.servlets.indexing.operations;

import beldetia.jchem.cartridge.servlets.indexing.structhandlers.IndexDataQueueProcessor;
import beldetia.jchem.cartridge.servlets.indexing.structhandlers.IndexingWorker;
import beldetia.jchem.cartridge.servlets.indexing.structhandlers.StructHandler;
import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.util.ConnectionHandler;
import beldetia.util.concurrent.workunitmgmt.WorkUnitManager;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds index rows in parallel: one result set of (rowid, structure) is shared by the given
 * number of {@link IndexingWorker}s, each with its own {@link StructHandler}, plus the queue
 * processor that inserts what the handlers queue, when one is given. The first error stops all
 * of them; the deferred errors (structures that could not be indexed) are summed and handled by
 * the error mode: "true" stops at the first error (the handlers throw), "false" fails at the end,
 * "never" only logs.
 */
public abstract class ConcurrentIndexBuilder {

    private static final Logger logger = Logger.getLogger(ConcurrentIndexBuilder.class.getName());

    private static final long POLL_MILLIS = 50;

    private final String user;
    private final int threadCount;
    private final String errorMode;

    /**
     * @param user the user the build runs for
     * @param threadCount the number of workers (at least one runs)
     * @param errorMode "true", "false" or "never"
     */
    public ConcurrentIndexBuilder(String user, int threadCount, String errorMode) {
        this.user = user;
        this.threadCount = Math.max(1, threadCount);
        this.errorMode = errorMode;
    }

    /**
     * @return a new handler for one worker
     */
    protected abstract StructHandler createStructIndexer() throws Exception;

    /**
     * Runs the build.
     * @param ch the connection to read the structures on
     * @param sql the query giving (rowid, structure)
     * @param queueProcessor the processor of the handlers' queue, or null
     * @param ii the indexing operation
     * @throws Exception the first error of a worker or of the queue processor, or, in error
     *         mode "false", one telling the number of structures that could not be indexed
     */
    public void build(ConnectionHandler ch, String sql, IndexDataQueueProcessor queueProcessor, IndexingInfo ii)
            throws Exception {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Building for " + user + " with " + threadCount + " thread(s): " + sql);
        }
        Statement stmt = ch.getConnection().createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sql);
            AtomicLong counter = new AtomicLong();
            List<StructHandler> handlers = new ArrayList<StructHandler>();
            try {
                for (int i = 0; i < threadCount; i++) {
                    handlers.add(createStructIndexer());
                }
            } catch (Exception e) {
                for (StructHandler h : handlers) {
                    h.close(false);
                }
                throw e;
            }
            List<IndexingWorker> workers = new ArrayList<IndexingWorker>();
            List<Unit> units = new ArrayList<Unit>();
            for (StructHandler h : handlers) {
                workers.add(new IndexingWorker(h, rs, counter));
            }
            Unit queueUnit = queueProcessor == null ? null : new Unit(queueProcessor);
            for (IndexingWorker w : workers) {
                units.add(new Unit(w));
            }
            int deferred = 0;
            Exception failure = null;
            try {
                deferred += waitFor(units, queueUnit);
            } catch (Exception e) {
                failure = e;
                for (IndexingWorker w : workers) {
                    w.cancel();
                }
                for (Unit u : units) {
                    u.stop();
                }
            }
            if (queueUnit != null) {
                if (failure == null) {
                    queueProcessor.closeQueue();
                    try {
                        deferred += queueUnit.future.get();
                    } catch (ExecutionException e) {
                        failure = cause(e);
                    }
                } else {
                    queueUnit.stop();
                }
            }
            if (failure != null) {
                throw failure;
            }
            if (deferred > 0) {
                String msg = deferred + " structure(s) could not be indexed (" + ii.getIndexName() + ")";
                if (IndexingInfo.ON_ERROR_FAIL_AT_COMPLETION.equals(errorMode)) {
                    throw new Exception(msg);
                }
                if (logger.isLoggable(Level.WARNING)) {
                    logger.warning(msg);
                }
            }
        } finally {
            stmt.close();
        }
    }

    /**
     * A work unit on the shared pool whose end can be awaited after it was stopped, so that
     * nothing of it runs on after the build.
     */
    private static final class Unit implements Callable<Integer> {

        private final Callable<Integer> work;
        private final Future<Integer> future;
        private boolean started;
        private boolean ended;
        private boolean stopped;

        Unit(Callable<Integer> work) {
            this.work = work;
            this.future = WorkUnitManager.getInstance().submit(this);
        }

        @Override
        public Integer call() throws Exception {
            synchronized (this) {
                if (stopped) {
                    return 0;
                }
                started = true;
            }
            try {
                return work.call();
            } finally {
                synchronized (this) {
                    ended = true;
                    notifyAll();
                }
            }
        }

        /** Interrupts the unit and waits until it has ended. */
        void stop() throws InterruptedException {
            synchronized (this) {
                stopped = true;
            }
            future.cancel(true);
            synchronized (this) {
                while (started && !ended) {
                    wait();
                }
            }
        }
    }

    /**
     * Waits until all workers end; the sum of their deferred errors. Throws the first error of a
     * worker, or of the queue processor if it ends before them.
     */
    private static int waitFor(List<Unit> units, Unit queueUnit) throws Exception {
        int deferred = 0;
        List<Unit> pending = new ArrayList<Unit>(units);
        while (!pending.isEmpty()) {
            for (int i = pending.size() - 1; i >= 0; i--) {
                Future<Integer> f = pending.get(i).future;
                if (f.isDone()) {
                    pending.remove(i);
                    try {
                        deferred += f.get();
                    } catch (ExecutionException e) {
                        throw cause(e);
                    }
                }
            }
            if (queueUnit != null && queueUnit.future.isDone() && !pending.isEmpty()) {
                try {
                    queueUnit.future.get();
                    throw new IllegalStateException("The index data queue processor ended early");
                } catch (ExecutionException e) {
                    throw cause(e);
                }
            }
            if (!pending.isEmpty()) {
                Thread.sleep(POLL_MILLIS);
            }
        }
        return deferred;
    }

    private static Exception cause(ExecutionException e) {
        Throwable c = e.getCause();
        return c instanceof Exception ? (Exception) c : new RuntimeException(c);
    }
}
