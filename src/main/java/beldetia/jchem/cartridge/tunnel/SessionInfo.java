package beldetia.jchem.cartridge.tunnel;

/**
 * The database session a request comes from: its user and the schema that owns the cartridge.
 */
public class SessionInfo extends UserInfo {

    private static final long serialVersionUID = 1L;

    private final String jccOwner;

    public SessionInfo(String userName, String jccOwner) {
        super(userName);
        this.jccOwner = jccOwner;
    }

    public String getJccOwner() {
        return jccOwner;
    }

    public String toString() {
        return super.toString() + ", jccOwner=" + jccOwner;
    }
}
