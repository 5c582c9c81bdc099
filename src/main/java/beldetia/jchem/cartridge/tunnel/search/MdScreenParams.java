/*
 * Holds a descriptor's name, the table holding its values, and an option string. All three are
 * final and set only by the constructor, and none is checked.
 */
package beldetia.jchem.cartridge.tunnel.search;

import java.io.Serializable;

/**
 * The molecular descriptor a screen or a descriptor similarity uses, with its settings.
 */
public class MdScreenParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String descriptorName;

    private final String mdTableName;

    private final String options;

    /**
     * When built by MdMetaDataSupport, the table name is the one whose descriptor matched the
     * name, ignoring case.
     */
    public MdScreenParams(String descriptorName, String mdTableName, String options) {
        this.descriptorName = descriptorName;
        this.mdTableName = mdTableName;
        this.options = options;
    }

    public String getDescriptorName() {
        return descriptorName;
    }

    public String getMdTableName() {
        return mdTableName;
    }

    public String getOptions() {
        return options;
    }
}
