package beldetia.jchem.cartridge.tunnel;

import java.io.Serializable;

/**
 * The database user on whose behalf the cartridge server works.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userName;

    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String toString() {
        return "user=" + userName;
    }
}
