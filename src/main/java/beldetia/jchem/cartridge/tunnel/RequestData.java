package beldetia.jchem.cartridge.tunnel;

import java.io.Serializable;

/**
 * Base class of data transfer objects sent to the tunnel process.
 */
public class RequestData implements Serializable {

    /**
     * Contains session parameters.
     */
    public SessionInfo userInfo;

}
