package beldetia.jchem.cartridge.ctcol;

import beldetia.jchem.cartridge.JcMetaDataFunctions;
import beldetia.jchem.cartridge.dbsession.DbSession;

/**
 * The chemical terms that an index computes into columns of its table: the property
 * "autoCalcCts" (terms separated by ';') and, per term, "ctcol.TERM" naming its column.
 */
public class ChemTermColSupport {

    private final JcMetaDataFunctions metaData;

    public ChemTermColSupport(DbSession dbSession) {
        metaData = new JcMetaDataFunctions(dbSession);
    }

    public String[] getAutoCalcCts(String jcptName, String tableQName, boolean isJChemTable) throws Exception {
        String cts = metaData.getJChemPropertyForIndex(jcptName, tableQName, isJChemTable, "autoCalcCts");
        return cts == null || cts.length() == 0 ? new String[0] : cts.split(";");
    }

    public String getChemTermColumn(String jcptName, String tableQName, boolean isJChemTable, String chemTerm)
            throws Exception {
        return metaData.getJChemPropertyForIndex(jcptName, tableQName, isJChemTable, "ctcol." + chemTerm);
    }
}
