package beldetia.jchem.cartridge.servlets.indexing.structhandlers;

import beldetia.descriptors.MDDBWriter;
import beldetia.formats.MolFormatException;
import beldetia.jchem.cartridge.dbsession.ClientSideSession;
import beldetia.jchem.cartridge.rmi.DuplicateStructureException;
import beldetia.jchem.cartridge.rmi.StructureFormatException;
import beldetia.jchem.cartridge.servlets.JccConnectionManager;
import beldetia.jchem.cartridge.servlets.indexing.errorhandling.impl.IndexErrorImpl;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.jchem.cartridge.util.JccConfig;
import beldetia.struc.Molecule;
import beldetia.util.ConnectionHandler;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The {@code MdCreationHandler} class implements the
 * {@code StructHandler} interface.<br>
 * This class is responsible for filling up the molecule descriptor table
 * during the molecule descriptor table creation. 
 */
public class MdCreationHandler implements StructHandler {

    private static final Logger logger = Logger.getLogger(MdCreationHandler.class.getName());
    private ConnectionHandler ch;
    private MDDBWriter writer;
    protected AtomicInteger rowCounter;
    protected long commitInterval;
    private IndexingInfo molDescInfo;
    
    /**
     * Allocates a new {@code MdCreationHandler} object.
     *
     * @param molDescInfo the indexing environment descriptor object
     * @param mdNames names of the molecule descriptors to write
     * @param rowCounter object for commiting column row counting
     * @throws Exception
     */
    public MdCreationHandler(IndexingInfo molDescInfo, String[] mdNames, AtomicInteger rowCounter)
            throws Exception {
        ch = JccConnectionManager.getInstance().getConnectionHandler(molDescInfo);
        try {
            writer = new MDDBWriter(!JCartIndexDescriptor.get(new ClientSideSession(ch.getConnection()), molDescInfo)
                    .isJChemTable());
            writer.setStructureTable(molDescInfo.getIndexTableQName());
            writer.setMDNames(mdNames);
            writer.setUpdateMode(false);
            writer.setConnectionHandler(ch);
        } catch (Exception e) {
            JccConnectionManager.getInstance().close(ch);
            throw e;
        }
        this.rowCounter = rowCounter;
        // Defaults to 1000 rows per commit; 0 or a negative value turns off periodic commits,
        // leaving only the commit in close.
        this.commitInterval = 
                JccConfig.getInstance().getLong("idx.commit.interval", 1000);
        this.molDescInfo = molDescInfo;
    }
    
    /**
     * Commits or rolls back, closes the writer and releases the connection.
     *
     * @param commit whether to commit or roll back
     * @throws Exception
     */
    public void close(boolean commit) throws Exception {
        // Nothing to do when no connection is held.
        if (ch == null) {
            return;
        }
        // Failures in rollback or writer close are only logged; a failed commit is logged and
        // rethrown. The writer is always closed and the connection always handed back in finally.
        boolean committed = false;
        try {
            try {
                if (commit) {
                    ch.getConnection().commit();
                    committed = true;
                } else {
                    ch.getConnection().rollback();
                }
            } finally {
                writer.close();
            }
        } catch (Throwable tbl) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "error", tbl);
            }
            if (commit && !committed) {
                throw tbl;
            }
        } finally {
            JccConnectionManager.getInstance().close(ch);
        }
    }
    
    /**
     * Handle the {@code Exception} that occurs during indexing
     *
     * @param rowid
     * @param structure
     * @param exception
     * @param ii the indexing environment descriptor object
     * @return {@code true} if the error handling mode is "false"
     * @throws Exception
     */
    public boolean handleException(String rowid, byte[] structure, Exception exception, IndexingInfo ii) throws Exception {
        // For example "Error while processing ROWID=7: bad atom, <null>" when the structure is
        // null.
        String message = "Error while processing ROWID=" + rowid + ": "
                + (exception.getMessage() == null ? "" : exception.getMessage()) + ", "
                + (structure == null ? "<null>" : new String(structure));
        // Mode "true" aborts: MolFormatException becomes StructureFormatException, a duplicate is
        // rethrown with the full message, and anything else becomes a plain Exception. Other modes
        // record the error and return true only for "false".
        if (ii.getErrorHandlingMode().equals("true")) {
            if (exception instanceof MolFormatException) {
                throw new StructureFormatException(exception);
            } else if (exception instanceof DuplicateStructureException) {
                throw new DuplicateStructureException(message);
            } else {
                throw new Exception(message);
            }
        } else {
            IndexErrorImpl.instance().addError(ii, rowid, message, logger);
            return ii.getErrorHandlingMode().equals("false");
        }
    }    
    
    /**
     * Processes a structure. It inserts the appropriate molecule descriptor for
     * the molecule into the molecule descriptor table.
     *
     * @param structure in byte[] format
     * @param rowid
     * @return {@code false} if an error was handled
     * @throws Exception
     */
     public boolean index(String rowid, byte[] structure)
             throws Exception {
        boolean retValue = true;
        // The ROWID here must be an integer id; a non-numeric value throws before the try and so
        // is not handled as an indexing error.
        int id = Integer.parseInt(rowid);
        try {
            if (structure == null) {
                // A null structure is written as an empty molecule so every id still gets a row.
                writer.put(new Molecule(), id);
            } else {
                writer.put(new String(structure, "US-ASCII"), id);
            }
        } catch (Exception exception) {
            // After a failure an empty molecule is written under the same id. retValue becomes
            // false only when handleException returns true, and the &= keeps it false once set.
            retValue = !handleException(rowid, structure, exception, molDescInfo);
            try {
                writer.put(new Molecule(), id);
            } catch (Exception retryException) {
                retValue &= !handleException(rowid, null, retryException, molDescInfo);
            }
        }
        // Runs for every row, including failed ones, so commits follow rows processed, not rows
        // written.
        commitMayBe();
        return retValue;
    }

    protected void commitMayBe() throws SQLException {
        // The counter is shared. With an interval of 1000, whichever handler draws 1000, 2000 and
        // so on commits, and it commits only its own connection.
        int rowCount = rowCounter.incrementAndGet();
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("commitInterval=" + commitInterval + ", rowCount=" + rowCount);
        }
        if (commitInterval > 0 && rowCount % commitInterval == 0) {
            ch.getConnection().commit();
            if (logger.isLoggable(Level.FINEST)) {
                logger.finer("Committed");
            }
        }
    }
}
