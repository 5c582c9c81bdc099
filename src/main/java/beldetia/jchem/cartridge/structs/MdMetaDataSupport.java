/*
 * Provides static lookups of an index's molecular descriptors. The screen-parameter method reads a
 * descriptor name from the options, maps it to its value table through the properties, and packs
 * both with the screen configuration option.
 */
package beldetia.jchem.cartridge.structs;

import beldetia.jchem.cartridge.oresident.JccConfigConstants;
import beldetia.jchem.cartridge.tunnel.MdMetaData;
import beldetia.jchem.cartridge.tunnel.search.MdScreenParams;
import beldetia.util.CxOptions;

/**
 * Finds the molecular descriptors of an index by name.
 */
public class MdMetaDataSupport {

    private MdMetaDataSupport() {
    }

    public static String getMdTableNameByMdName(MdMetaData[] mdMetaData, String mdName) {
        // Names match ignoring case, and the first match wins. A null array is treated like an
        // empty one. A null or unknown name ends in the IllegalArgumentException below.
        for (int i = 0; mdMetaData != null && i < mdMetaData.length; i++) {
            if (mdMetaData[i].name.equalsIgnoreCase(mdName)) {
                return mdMetaData[i].tableName;
            }
        }
        throw new IllegalArgumentException("No molecular descriptor " + mdName);
    }

    /** The descriptor named by the option "descriptorName", with its screen configuration. */
    public static MdScreenParams getMdScreenParams(JChemProperties jp, CxOptions cxOptions) throws Exception {
        // A name missing from the options, or not among the index's descriptors, makes the lookup
        // throw IllegalArgumentException.
        String mdName = cxOptions.getStringValue("descriptorName");
        return new MdScreenParams(mdName, getMdTableNameByMdName(jp.getAllMdMetaData(), mdName),
                cxOptions.getStringValue(JccConfigConstants.MDSCREENCONFIG_OPTNAME));
    }
}
