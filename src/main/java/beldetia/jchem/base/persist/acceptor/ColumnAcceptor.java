package beldetia.jchem.base.persist.acceptor;

public interface ColumnAcceptor {

    /** Returns the name of the column. */
    String getColumnName();

    /**
     * The acceptor deciding which ids are accepted for this column.
     */
    IdAcceptor getIdAcceptor();
}
