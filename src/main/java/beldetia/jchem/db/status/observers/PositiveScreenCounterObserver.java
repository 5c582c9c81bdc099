/*
 * Counts how many reported incidents carry the ID of the screened-positive incident taken from the
 * incident set given at creation, and shows the count through a getter and toString. The
 * constructor is private, so instances come from the factory, which builds one counter per
 * incident set.
 */
package beldetia.jchem.db.status.observers;

import beldetia.jchem.db.status.StatusObserver;
import beldetia.jchem.db.status.StatusObserverFactory;
import beldetia.jchem.db.status.incident.Incident;
import beldetia.jchem.db.status.incidentsets.JCSIncidents;

/**
 * Counts the reported incidents that mark a positively screened structure.
 */

@Deprecated
public class PositiveScreenCounterObserver implements StatusObserver {
    /**
     * ID of the screened-positive incident, read once at construction; every match below compares
     * against this string.
     */
    private final String id;

    private int positivelyScreeneds = 0;

    private PositiveScreenCounterObserver(final JCSIncidents incidents) {
        id = incidents.getScreenedPositiveIncident().getID();
    }

    public int getPositiveScreenCount() {
        return positivelyScreeneds;
    }

    @Override
    public boolean isEnabled(Incident i) {
        // Only that one incident ID is enabled; every other ID returns false.
        return i.getID().equals(id);
    }

    @Override
    public void report(Incident i) {
        // Each matching report adds one, so the same incident reported three times gives a count
        // of 3.
        if (i.getID().equals(id)) {
            positivelyScreeneds++;
        }
    }

    @Override
    public void report(Incident i, Throwable cause) {
        // The cause plays no part; a report with a throwable counts exactly like one without.
        if (i.getID().equals(id)) {
            positivelyScreeneds++;
        }
    }

    @Override
    public String toString() {
        final StringBuilder ret = new StringBuilder();
        ret.append("Positively screened count: ");
        ret.append(positivelyScreeneds);
        return ret.toString();
    }

    public static StatusObserverFactory<JCSIncidents> getFactory() {

        // Every call to createObserver gives a new counter with its own count, starting at zero.
        return new StatusObserverFactory<JCSIncidents>() {
            @Override
            public StatusObserver createObserver(
                JCSIncidents incidentsSetInstance
            ) {
                return new PositiveScreenCounterObserver(incidentsSetInstance);
            }
        };
    }

}
