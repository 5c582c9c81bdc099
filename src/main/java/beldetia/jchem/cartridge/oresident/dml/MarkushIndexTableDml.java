/*
 * Extends the base index-table insert and update with a Markush blob column. After the base class
 * writes the row, a non-null markushData is loaded into cd_markush. When markushData is null, the
 * SQL value for CD_MARKUSH is replaced with the text null instead. Misc column definitions come
 * from layout 3.
 */
package beldetia.jchem.cartridge.oresident.dml;

import beldetia.jchem.cartridge.ColumnDescriptor;
import beldetia.jchem.cartridge.IndexTableStruct;
import beldetia.jchem.cartridge.JCFunctionsBlob;
import beldetia.jchem.cartridge.dbsession.DbSession;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.InsertRespData;

import java.util.List;

/**
 * Insert/update for Markush index table
 */
public class MarkushIndexTableDml extends IndexTableDmlBase {

    public MarkushIndexTableDml(DbSession dbSession, JCartIndexDescriptor idxDescriptor) {
        super(dbSession, idxDescriptor);
    }

    /**
     * Inserting a new row to an index table or table function
     *
     * @return inserted row id
     * @throws Exception
     */
    @Override
    public int insert(InsertRespData responseData, String rowid) throws Exception {
        // The base insert returns the cd id. JChem tables key the blob load on that id, and other
        // tables key it on the rowid passed in.
        int cdId = super.insert(responseData, rowid);
        // No Markush payload means no blob load. The column value is then set to null by
        // getSqlValueList.
        if (responseData.markushData != null) {
            if (idxDescriptor.isJChemTable()) {
                JCFunctionsBlob.loadBlobContent(idxDescriptor.getIdxTableQName(), "cd_markush", responseData.markushData, cdId);
            } else {
                JCFunctionsBlob.loadBlobContent(idxDescriptor.getIdxTableQName(), "cd_markush", responseData.markushData, rowid);
            }
        }
        return cdId;
    }

    /**
     * Updating all columns of an entry.
     *
     * @throws Exception
     */
    @Override
    protected void update(InsertRespData responseData, String rowid, int cdId) throws Exception{
        super.update(responseData, rowid, cdId);
        if (responseData.markushData != null) {
            // A null rowid means the row can only be found by cdId. Otherwise rowid is preferred,
            // whatever the table kind.
            if (rowid == null) {
                JCFunctionsBlob.loadBlobContent(idxDescriptor.getIdxTableQName(), "cd_markush", responseData.markushData, cdId);
            } else {
                JCFunctionsBlob.loadBlobContent(idxDescriptor.getIdxTableQName(), "cd_markush", responseData.markushData, rowid);
            }
        }
    }

    @Override
    protected List getSqlValueList(InsertRespData responseData, List sqlColumnList) throws Exception {
        List valueList = super.getSqlValueList(responseData, sqlColumnList);
        if (responseData.markushData == null) {
            String cdMarkushColName = "CD_MARKUSH";
            // The lookup is case-sensitive and exact, so the column list must hold "CD_MARKUSH" in
            // upper case or the IllegalStateException is thrown.
            int cdMarkushColIdx = sqlColumnList.indexOf(cdMarkushColName);
            if (cdMarkushColIdx == -1) {
                throw new IllegalStateException("No such column in SQL column list: " + cdMarkushColName);
            }
            // Values line up with columns by position, so the entry at the same index as
            // CD_MARKUSH gets the text null.
            valueList.set(cdMarkushColIdx, "null");
        }
        return valueList;
    }

    @Override
    protected ColumnDescriptor[] getMiscColDefs(int structureColumnType) {
        // Layout 3 is passed as the table type, together with this index's structure column type
        // and JChem flag.
        return IndexTableStruct.getMiscColumnDefs(3, structureColumnType, idxDescriptor.isJChemTable());
    }

}
