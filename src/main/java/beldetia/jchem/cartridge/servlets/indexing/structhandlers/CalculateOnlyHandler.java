/*
 * Turns each structure into UpdateHandler row data and puts it on a blocking queue as
 * IndexDataQueueProcessor.IndexData, leaving the database write to whoever drains the queue. The
 * handler holds a connection only while the UpdateHandler is built in the constructor. A structure
 * that fails conversion is reported, and row data for an empty structure is queued in its place.
 */
package beldetia.jchem.cartridge.servlets.indexing.structhandlers;

import beldetia.jchem.cartridge.servlets.JccConnectionManager;
import beldetia.jchem.cartridge.servlets.indexing.errorhandling.impl.IndexErrorImpl;
import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.jchem.db.TableInfo;
import beldetia.jchem.db.UpdateHandler;
import beldetia.util.ConnectionHandler;

import java.sql.SQLException;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Logger;

public class CalculateOnlyHandler implements StructHandler {

    private static Logger logger = Logger.getLogger(CalculateOnlyHandler.class.getName());

    private IndexingInfo ii;
    private UpdateHandler uh;
 
    private BlockingQueue<IndexDataQueueProcessor.IndexData> rowDataQueue;

    public CalculateOnlyHandler(
            IndexingInfo ii, BlockingQueue<IndexDataQueueProcessor.IndexData> rowDataQueue) throws Exception {
        this.ii = ii;
        this.rowDataQueue = rowDataQueue;
        setupUpdateHandler();
    }

    private void setupUpdateHandler() throws Exception {
        // The connection is needed only to construct the UpdateHandler; finally releases it even
        // on success, so this handler holds no connection afterwards.
        ConnectionHandler ch = JccConnectionManager.getInstance().getConnectionHandler(ii);
        try {
            uh = new UpdateHandler(ch,
                    UpdateHandler.INSERT_WITH_ID, // mode
                    ii.getIndexTableQName(), // destTableName
                    "cd_invalid,cd_structure", // destColumnName
                    ii.getBaseSchemaName() + "." + ii.getBaseTableName(),
                    ii.getIndexedColumn());
            uh.setEmptyStructuresAllowed(true);
            uh.setIgnoreChemicalTermsExceptions(ii.isSkipAutoCalcCt());
        } finally {
            JccConnectionManager.getInstance().close(ch);
        }
    }

    @Override
    public boolean index(String rowid, byte[] structure) throws Exception {
        UpdateHandler.RowData rd;
        try {
            rd = uh.createRowData(structure);
            // put blocks while the queue is full, so a slow consumer holds back indexing.
            rowDataQueue.put(new IndexDataQueueProcessor.IndexData(rowid, rd, false));
            return true;
        } catch (InterruptedException interrupted) {
            // Restores the interrupt flag before rethrowing, so callers further up still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw interrupted;
        } catch (Exception exception) {
            // In mode "true" this throws, and the method exits without queuing a replacement.
            handleException(exception, structure, rowid);
            try {

                rd = uh.createRowData(TableInfo.EMPTY_STRUCTURE_AS_BYTES);
                // The third argument is true here and false for normally converted rows.
                rowDataQueue.put(new IndexDataQueueProcessor.IndexData(rowid, rd, true));
            } catch (Exception exception2) {
                handleException(exception2, null, rowid);
            }
            return false;
        }
    }

    protected void handleException(Exception exception, byte[] structure, String rowid) throws Exception {
        String message = exception.getMessage() + ": ROWID=" + rowid + ", "
                + (structure == null ? "<null>" : new String(structure));
    
        if (ii.getErrorHandlingMode().equals("true")) {
            throw new Exception(exception);
        } 
        IndexErrorImpl.instance().addError(ii, rowid, message, logger);
    }


    @Override
    public void close(boolean commit) throws SQLException {
        // The commit flag is ignored: no connection is held, so only the UpdateHandler is closed.
        uh.close();
    }
}
