package beldetia.jchem.db;

import beldetia.common.util.IntVector;
import beldetia.jchem.db.status.incidentsets.JCSIncidents;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects the structures that pass the screens, as cd_id and cache index pairs in the order
 * they come, and reports each to the search's incidents.
 */
class ScreenedQueueHandler {

    private final IntVector ids = new IntVector();
    private final IntVector indices = new IntVector();
    private final Set<Integer> seen = new HashSet<Integer>();
    private final JCSIncidents incidents;
    private boolean closed;

    ScreenedQueueHandler(JCSIncidents incidents) {
        this.incidents = incidents;
    }

    /** Adds a screened structure; with checkDuplicates one already added is skipped. */
    synchronized void put(int cdId, int index, boolean checkDuplicates) {
        if (!seen.add(cdId) && checkDuplicates) {
            return;
        }
        ids.add(cdId);
        indices.add(index);
        incidents.report(incidents.getScreenedPositiveIncident());
    }

    /** Adds the pairs of the two parallel lists. */
    synchronized void put(IntVector cdIds, IntVector cacheIndices, boolean checkDuplicates) {
        for (int i = 0; i < cdIds.size(); i++) {
            put(cdIds.get(i), cacheIndices.get(i), checkDuplicates);
        }
    }

    /** Everything put is already collected. */
    void flush() {
    }

    /** Screening has ended. */
    synchronized void close() {
        closed = true;
    }

    synchronized boolean isClosed() {
        return closed;
    }

    synchronized int getScreenedCount() {
        return ids.size();
    }

    synchronized IntVector getIds() {
        return ids;
    }

    synchronized IntVector getIndices() {
        return indices;
    }
}
