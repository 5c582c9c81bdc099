package beldetia.jchem.cartridge.servlets.indexing.structhandlers;

import beldetia.jchem.cartridge.JCartDml;
import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.jchem.db.TableInfo;
import beldetia.jchem.db.UpdateHandler;

import java.sql.SQLException;
import java.sql.Types;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Inserter that uses an {@code UpdateHandler}
 * 
 */
public class IndexDataInserter extends CalculateInsertHandler {

    /**
     * Allocates a new {@code IndexDataInserter} object
     * @param ii indexing environment descriptor object
     * @param cdIdCounter object for cd_id generation
     * @throws Exception
     */
    public IndexDataInserter(IndexingInfo ii, AtomicInteger cdIdCounter) throws Exception {
        super(ii, cdIdCounter);
    }

    /**
     * Does the indexing (actually, the data insert into the index table) for a chemical structure
     * @param rowid ROWID of the source row
     * @param rowData actual data to be inserted by the {@code UpdateHandler}, contains structure, descriptors, fingerprints...
     * @param invalid specifies if the structure is valid or invalid
     * @return {@code true} if the data was inserted, {@code false} if an error was handled
     * @throws Exception
     */
    public boolean insert(String rowid, UpdateHandler.RowData rowData, boolean invalid) throws Exception {
        // The handler is created on the first insert, and duplicate filtering is set once, right
        // after setup.
        if (uh == null) {
            setUpUpdateHandler();
            uh.setDuplicateFiltering(ii.isDuplicateFiltering());
        }
        try {
            if (cdIdCounter != null) {
                commitMayBe();
                // Ids come from a counter that may be shared, so each row gets a distinct cd_id
                // one higher than the counter held; a counter starting at 0 gives 1 first.
                uh.setID(cdIdCounter.incrementAndGet());
            }
            uh.setROWID(rowid);
            uh.setRowData(rowData);
            uh.setValueForAdditionalColumn(1, (invalid ? 1 : 0), Types.NUMERIC);
            // Only structures longer than 2000 are also stored in additional column 2; shorter
            // ones clear it to null so no value is left over from the previous row.
            if (rowData.molString != null && rowData.molString.length > 2000) {
                uh.setValueForAdditionalColumn(2, rowData.molString);
            } else {
                uh.setValueForAdditionalColumn(2, null);
            }
            int cdId = uh.execute(false);
            // A negative result names the existing row: -42 means cd_id 42 already holds this
            // structure.
            if (cdId < 0) {    // duplicate structure found
                String firstRowid = getRowidForCdId(-1 * cdId);
                throw JCartDml.createDupStructExceptionRowid(firstRowid);   
            }
        } catch (Exception exception) {
            // If handleException returns, an empty structure marked invalid is inserted for the
            // same ROWID, and false is returned even when that insert succeeds.
            handleException(rowid, rowData.molString, exception, this.ii);
            // try to insert empty structure
            try {
                uh.setRowData(uh.createRowData(TableInfo.EMPTY_STRUCTURE_AS_BYTES));
                uh.setValueForAdditionalColumn(1, 1, Types.NUMERIC); // invalid ==> 1
                uh.setValueForAdditionalColumn(2, null);
                uh.execute(false);
            } catch (Exception retryException) {
                handleException(rowid, null, retryException, this.ii);
            }
            return false;
        }
        return true;
    }
}
