package beldetia.jchem.db.status.incident;

/**
 * Something that happens during a search, known by its ID.
 */
public class Incident {

    private final String id;

    public Incident(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }
}
