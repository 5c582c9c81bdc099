package beldetia.jchem.cartridge.rmi.impl;

import beldetia.jchem.cartridge.rmi.KilledTaskException;
import beldetia.jchem.cartridge.server.task.TimedResource;
import beldetia.jchem.cartridge.tunnel.SessionInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A task of the cartridge server that a database session started and later calls refer to by
 * its id. Live tasks are kept in a server-wide registry until they are disposed, which their
 * idle timeout also does (see {@link TimedResource}).
 */
public abstract class RemoteTask extends TimedResource {

    private static final AtomicLong lastId = new AtomicLong();

    private static final Map<Long, RemoteTask> tasks = new ConcurrentHashMap<Long, RemoteTask>();

    private final long id;
    private final SessionInfo sessionInfo;
    private final String userAssignedId;
    private final String description;
    private volatile boolean killed;

    /**
     * Registers a new task.
     * @param sessionInfo the session that started it
     * @param userAssignedId the id the user gave it, or null
     * @param description what it does
     * @param timeout idle timeout in seconds; -1 reads the configuration
     *        ("&lt;SimpleClassName&gt;.timeout", then "scanresult.timeout"), 0 or less: none
     */
    protected RemoteTask(SessionInfo sessionInfo, String userAssignedId, String description, int timeout)
            throws IOException {
        super(timeout);
        this.id = lastId.incrementAndGet();
        this.sessionInfo = sessionInfo;
        this.userAssignedId = userAssignedId;
        this.description = description;
        tasks.put(id, this);
    }

    /**
     * The live task of the id.
     * @throws IllegalStateException if there is no such task (it timed out or was disposed)
     */
    public static RemoteTask getTask(long id) {
        RemoteTask task = tasks.get(id);
        if (task == null) {
            throw new IllegalStateException("Results are already unavailable (possibly due to idle timeout)");
        }
        return task;
    }

    /** The live tasks. */
    public static List<RemoteTask> getTasks() {
        return new ArrayList<RemoteTask>(tasks.values());
    }

    /**
     * Restarts the idle countdown of the task.
     * @throws KilledTaskException if it was killed
     */
    public void access() throws KilledTaskException {
        if (killed) {
            throw new KilledTaskException("Task " + id + " (" + description + ") was killed");
        }
        touch();
    }

    /** Marks the task killed and wakes up those waiting on it: their next access throws. */
    public void kill() {
        killed = true;
        synchronized (this) {
            notifyAll();
        }
    }

    public boolean isKilled() {
        return killed;
    }

    /** Whether the task's work has ended; a task that has ended and stays is a zombie. */
    public boolean isEnded() {
        return false;
    }

    /** Leaves the registry and cancels the idle timer. */
    @Override
    public void dispose() throws Exception {
        tasks.remove(id);
        super.dispose();
    }

    public long getId() {
        return id;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public String getUserAssignedId() {
        return userAssignedId;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return the memory the task holds in bytes, or null if unknown
     */
    public abstract Long getMemoryUsage() throws Exception;
}
