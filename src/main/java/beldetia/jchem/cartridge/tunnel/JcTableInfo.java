package beldetia.jchem.cartridge.tunnel;

import java.io.Serializable;

/**
 * An operation on a JChem structure table (2: regenerate it).
 */
public class JcTableInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String tableName;

    public String jcPropTableName;

    public SessionInfo sessionInfo;

    public int operation;
}
