package beldetia.jchem.cartridge.tunnel;

/**
 * A fingerprint given as a bit string, for an index of the fingerprint subtype.
 */
public class InsertFpReqData extends InsertReqData {

    private static final long serialVersionUID = 1L;

    public String fpAsBitString;
}
