package beldetia.util;

import beldetia.common.util.IntVector;
import beldetia.jchem.db.DatabaseSearchException;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hand-over buffer between a producer adding hits and consumers taking them. hitArray and
 * hitExtraInformation grow in step, so index i in both belongs to the same hit. Every method
 * synchronizes on this, and wait/notifyAll use that monitor.
 */
public class BlockingIntArrayQueue {

    private static final Logger logger = Logger.getLogger(BlockingIntArrayQueue.class.getName());
    
    private static final int INITIAL_CAPACITY = 10*1024;
            
    private IntVector hitArray;
    private List<byte[]> hitExtraInformation = new ArrayList<byte[]>();
    private boolean running;
    /**
     * -1 makes add notify on every hit. Otherwise add notifies only when the hit count equals this
     * threshold exactly.
     */
    private int nextNotifArraySize = -1;
    
    /**
     * Creates a queue.
     */
    public BlockingIntArrayQueue() {
        hitArray = new IntVector(INITIAL_CAPACITY);
    }
    
    /**
     * Clears the queue and marks the search as running.
     */
    public synchronized void start() {
        // Clears both buffers, so hits from an earlier run that were never read are lost.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Starting");
        }
        hitArray.clear();
        hitExtraInformation.clear();
        nextNotifArraySize = -1;
        running = true;
    }
    
    public synchronized void add(int cdId, byte[] extraInformation) {
        hitArray.add(cdId);
        hitExtraInformation.add(extraInformation);
        
        if (nextNotifArraySize == -1 || hitArray.size() == nextNotifArraySize) {
            notifyAll();
        }
    }
    
    public int[] getAvailableNewHits(int arraySize) throws DatabaseSearchException, InterruptedException {
        return getAvailableNewHitArray(arraySize).toArray();
    }
    
    /**
     * Waits until the requested number of hits is available or the search is stopped.
     * @return Currently found compound IDs which are not yet returned (the size might be less
     * than requested). Never returns null.
     * {@link #hasMoreHits()} or {@link #waitUntilSearchComplete()} loop can be used together
     * with this method.
     * @throws InterruptedException if the calling thread is interrupted
     */
    public synchronized IntVector getAvailableNewHitArray(int arraySize) throws DatabaseSearchException, InterruptedException {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("arraySize=" + arraySize);
        }
        // Publishes the threshold before waiting, so add wakes this thread once enough hits exist.
        // stop() also wakes it.
        nextNotifArraySize = arraySize;
        
        // The loop re-checks after every wake-up. After stop it returns whatever is buffered,
        // possibly an empty vector.
        while (running && hitArray.size() < nextNotifArraySize) {        
            wait();
        }
        if (logger.isLoggable(Level.FINER)) {
            if (!running) {
                logger.finer("search is stopped");
            }
            logger.finer("hitArray.size="+hitArray.size());
        }
        // Both buffers are replaced together so they stay the same length. The extra information
        // of the returned hits is dropped.
        IntVector old = hitArray;
        hitArray = new IntVector(INITIAL_CAPACITY);
        hitExtraInformation = new ArrayList<byte[]>(INITIAL_CAPACITY);
        return old;
    }
    
    
    /**
     * Waits until the requested number of entries is available or the search is stopped.
     * @return Currently found extra information entries which are not yet returned (the size
     * might be less than requested). Never returns null.
     * {@link #hasMoreHits()} or {@link #waitUntilSearchComplete()} loop can be used together
     * with this method.
     * @throws InterruptedException if the calling thread is interrupted
     */
    public synchronized List<byte[]> getAvailableNewExtraInformationArray(int arraySize) throws DatabaseSearchException, InterruptedException {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("arraySize=" + arraySize);
        }
        nextNotifArraySize = arraySize;
        
        while (running && hitExtraInformation.size() < nextNotifArraySize) {        
            wait();
        }
        if (logger.isLoggable(Level.FINER)) {
            if (!running) {
                logger.finer("search is stopped");
            }
            logger.finer("hitExtraInformation.size="+hitExtraInformation.size());
        }
        // Mirror of the hit-array variant: the returned entries' hit IDs are dropped, which keeps
        // both lists aligned.
        List<byte[]> old = hitExtraInformation;
        hitExtraInformation = new ArrayList<byte[]>(INITIAL_CAPACITY);
        hitArray = new IntVector(INITIAL_CAPACITY);
        return old;
    }
    
    /**
     * Blocks until a hit is available or the search is stopped.
     * @return false if the search is stopped and no hits are left
     * @throws InterruptedException if the calling thread is interrupted
     */
    public synchronized boolean hasMoreHits() throws InterruptedException {
        // Resets to -1 so that any single add wakes this waiter.
        nextNotifArraySize = -1;
        boolean hasMore = true;
        // Returns true while any hit is buffered, even after stop. It returns false only once the
        // search is stopped and the buffer is empty.
        while (hitArray.size() == 0) {
            if (logger.isLoggable(Level.FINER)) {
                if (!running) {
                    logger.finer("search is stopped");
                }
                logger.finer("hitArray.size="+hitArray.size());
            }
            if (!running) {
                hasMore = false;
                break;
            }
            wait();
        }
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("Returning " + hasMore + "...");
        }
        return hasMore;
    }
    
    /**
     * Removes and returns the first available hit.
     * @throws InterruptedException if the calling thread is interrupted
     */
    public synchronized int getNextHit()  throws InterruptedException {
        // hasMoreHits runs under the same reentrant monitor, so the check and both removals happen
        // atomically.
        if (!hasMoreHits()) {
            throw new NoSuchElementException();
        }
        // Removing from both lists keeps their indexes aligned.
        hitExtraInformation.remove(0);
        return hitArray.remove(0);
    }

    /**
     * Removes and returns the last available hit.
     * @throws InterruptedException if the calling thread is interrupted
     */
    public synchronized int getLastAvailableHit()  throws InterruptedException {
        if (!hasMoreHits()) {
            throw new NoSuchElementException();
        }
        hitExtraInformation.remove(hitExtraInformation.size()-1);
        return hitArray.removeLast();
    }

    /**
     * Blocks until {@link #stop()} is called.
     * 
     * @throws InterruptedException if the calling thread is interrupted
     */
    public synchronized void waitUntilSearchComplete() throws InterruptedException {
        while (running) {
            wait();
        }
        
    }

    public synchronized void stop() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Stopping");
        }
        // notifyAll wakes every waiting loop so each can re-check running.
        running = false;
        notifyAll();
    }
        
}
