package beldetia.jchem.db.status;

import beldetia.jchem.db.status.incident.Incident;

/**
 * Receives the incidents that a search reports, those it is enabled for.
 */
public interface StatusObserver {

    boolean isEnabled(Incident i);

    void report(Incident i);

    void report(Incident i, Throwable cause);
}
