package beldetia.util.concurrent.workunitmgmt;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the work units of the whole server on one shared pool of daemon threads.
 */
public final class WorkUnitManager {

    private static final WorkUnitManager INSTANCE = new WorkUnitManager();

    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "WorkUnit-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private WorkUnitManager() {
    }

    public static WorkUnitManager getInstance() {
        return INSTANCE;
    }

    /** Starts the work unit; its result or exception comes through the future. */
    public <T> Future<T> submit(Callable<T> unit) {
        return pool.submit(unit);
    }
}
