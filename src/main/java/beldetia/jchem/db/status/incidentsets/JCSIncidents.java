package beldetia.jchem.db.status.incidentsets;

import beldetia.jchem.db.status.StatusObserver;
import beldetia.jchem.db.status.StatusObserverFactory;
import beldetia.jchem.db.status.incident.Incident;

import java.util.ArrayList;
import java.util.List;

/**
 * The incidents of a database search and the observers they are reported to.
 */
public class JCSIncidents {

    private final Incident screenedPositive = new Incident("jcs.screened.positive");
    private final List<StatusObserver> observers = new ArrayList<StatusObserver>();

    /** A structure passed the screens. */
    public Incident getScreenedPositiveIncident() {
        return screenedPositive;
    }

    /** Adds an observer made by the factory for this set and returns it. */
    public StatusObserver addObserver(StatusObserverFactory<JCSIncidents> factory) {
        StatusObserver o = factory.createObserver(this);
        observers.add(o);
        return o;
    }

    /** Reports the incident to each observer enabled for it. */
    public void report(Incident i) {
        for (StatusObserver o : observers) {
            if (o.isEnabled(i)) {
                o.report(i);
            }
        }
    }
}
