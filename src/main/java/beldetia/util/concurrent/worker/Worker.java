package beldetia.util.concurrent.worker;

import java.util.concurrent.Callable;

/**
 * A unit of work that can be submitted to an executor and cancelled cooperatively: subclasses do
 * their job in {@link #work()} and look at {@link #isCancelled()} between steps.
 *
 * @param <T> the result of the work
 */
public abstract class Worker<T> implements Callable<T> {

    private volatile boolean cancelled;

    /**
     * Does the work.
     * @return the result
     */
    public abstract T work() throws Exception;

    @Override
    public T call() throws Exception {
        return work();
    }

    /** Asks the worker to stop at its next check. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
