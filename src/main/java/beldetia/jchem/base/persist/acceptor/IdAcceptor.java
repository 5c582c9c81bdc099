package beldetia.jchem.base.persist.acceptor;

import java.io.Serializable;

/**
 * Extends Serializable, so every implementation's fields must be serializable as well.
 */
public interface IdAcceptor extends Serializable {
    
    boolean isAccepted(long id);
    
    /**
     * Determines whether this acceptor accepts everything.
     * 
     * @return true if it accepts any id, false otherwise.
     */
    boolean isEverythingAccepted();
}
