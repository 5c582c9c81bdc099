/*
 * An IdAcceptor singleton that accepts every id, negative and zero included, and reports this
 * through isEverythingAccepted.
 */
package beldetia.jchem.base.persist.acceptor;

public enum AllAcceptor implements IdAcceptor {
    
    INSTANCE;

    @Override
    public boolean isAccepted(long id) {
        return true;
    }

    @Override
    public boolean isEverythingAccepted() {
        return true;
    }

    @Override
    public String toString() {
        // Gives "AllAcceptor", since enum constants here have no bodies of their own.
        return getClass().getSimpleName();
    }
    
}
