package beldetia.jchem.db;

/**
 * A property that a table needs is not in the property table.
 */
public class PropertyNotSetException extends Exception {
    private static final long serialVersionUID = 1L;

    public PropertyNotSetException(String msg) {
        super(msg);
    }
}
