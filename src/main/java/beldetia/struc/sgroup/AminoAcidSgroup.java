package beldetia.struc.sgroup;

/**
 * A superatom sgroup of an amino acid residue: its class is "AA".
 */
public class AminoAcidSgroup extends SuperatomSgroup {
    private static final long serialVersionUID = 1L;

    public AminoAcidSgroup(String name) {
        super(name);
        setSuperatomClass("AA");
    }
}
