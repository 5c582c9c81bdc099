/*
 * Holds three registration codes, two long and one String, as public mutable fields filled by the
 * constructor. It is Serializable so instances can go through Java serialization.
 */
package beldetia.jchem.base.persist;

import java.io.Serializable;

/**
 * Helper class for the obsolete registration codes
 **/
public class ObsoleteRegistrationCodes implements Serializable {

    //fields
    public long registrationCode;
    public long clusterRegistrationCode;
    public String cartridgeRegistrationCode;


    //constructor
    public ObsoleteRegistrationCodes(long code1, long code2, String code3) {
        // The arguments map in order: code1, then code2, then code3.
        this.registrationCode = code1;
        this.clusterRegistrationCode = code2;
        this.cartridgeRegistrationCode = code3;
    }

}
