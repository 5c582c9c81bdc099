package beldetia.jchem.cartridge.oresident.dml;

import beldetia.jchem.cartridge.tunnel.InsertRespData;

/**
 * Writes the computed values of a structure to its index table row.
 */
public interface IndexTableDml {

    /** Inserts the row of the base table row; the new cd_id. */
    int insert(InsertRespData responseData, String rowid) throws Exception;

    void update(InsertRespData responseData, String rowid) throws Exception;

    void update(InsertRespData responseData, int cdId) throws Exception;
}
