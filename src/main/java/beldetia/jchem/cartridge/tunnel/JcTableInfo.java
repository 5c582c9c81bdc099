package beldetia.jchem.cartridge.tunnel;

import java.io.Serializable;

/**
 * An operation on a JChem structure table.
 */
public class JcTableInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Operation: regenerate the table. */
    public static final int REGENERATE_TABLE = 2;

    public String tableName;

    public String jcPropTableName;

    public SessionInfo sessionInfo;

    public int operation;
}
