package beldetia.jchem.cartridge.tunnel;

import java.io.Serializable;

/**
 * A molecular descriptor of an index: its name and the table holding its values.
 */
public class MdMetaData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public String tableName;
}
