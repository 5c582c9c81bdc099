package beldetia.jchem.cartridge.structs;

import beldetia.jchem.cartridge.dbsession.DbSession;

/**
 * The settings that apply where no table names its own: structures given to the operators
 * directly, and the defaults of a new index.
 */
public class JCartDefaultProperties extends JChemProperties {

    protected JCartDefaultProperties(DbSession dbSession) {
        super(dbSession);
    }

    public static JCartDefaultProperties getInstance(DbSession dbSession) {
        return new JCartDefaultProperties(dbSession);
    }
}
