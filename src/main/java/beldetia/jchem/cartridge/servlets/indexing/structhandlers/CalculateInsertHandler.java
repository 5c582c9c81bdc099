/*
 * Inserts each structure handed over by the indexing framework into the index table through an
 * UpdateHandler, one row per index call. The connection and UpdateHandler are created lazily on
 * the first call and kept until close, which commits or rolls back and releases the connection.
 * Each call runs prepare to load id, ROWID, structure and extra column values, then execute to
 * insert without committing, then commitMayBe to commit periodically. Depending on the error
 * handling mode, a row that cannot be stored is either rethrown, or recorded and replaced by an
 * empty structure marked invalid.
 */
package beldetia.jchem.cartridge.servlets.indexing.structhandlers;

import beldetia.formats.MolFormatException;
import beldetia.jchem.cartridge.JCartDml;
import beldetia.jchem.cartridge.rmi.DuplicateStructureException;
import beldetia.jchem.cartridge.rmi.StructureFormatException;
import beldetia.jchem.cartridge.servlets.JccConnectionManager;
import beldetia.jchem.cartridge.servlets.indexing.errorhandling.impl.IndexErrorImpl;
import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.jchem.cartridge.util.JccConfig;
import beldetia.jchem.db.TableInfo;
import beldetia.jchem.db.UpdateHandler;
import beldetia.util.ConnectionHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CalculateInsertHandler implements StructHandler {

    private static Logger logger = Logger.getLogger(CalculateInsertHandler.class.getName());

    protected IndexingInfo ii;
    
    protected ConnectionHandler ch;
    protected UpdateHandler uh;

    /**
     * The row currently being indexed; set at the start of each index call and read by prepare,
     * execute and the log messages.
     */
    protected String rowid;
    protected byte[] structure;

    /**
     * Read from "idx.commit.interval" with a default of 1000; zero or less disables the periodic
     * commits in commitMayBe.
     */
    protected long commitInterval;
  
    protected AtomicInteger cdIdCounter;

    
    /** 
     * @param cdIdCounter source of new cd_id values, or null to let the update handler assign them
     */
    public CalculateInsertHandler(IndexingInfo ii, AtomicInteger cdIdCounter) throws Exception {
        this.ii = ii;
        this.cdIdCounter = cdIdCounter;
        commitInterval = JccConfig.getInstance().getLong(
        		"idx.commit.interval", 1000L);
    }
    

    /**
     * Called from index while uh is still null.
     */
    protected void setUpUpdateHandler() throws Exception {
        
        try {
            ch = JccConnectionManager.getInstance().getConnectionHandler(ii); 
        
            // With a counter, prepare takes ids from it; without one, the UpdateHandler assigns
            // them itself.
            int uhMode = UpdateHandler.INSERT_WITH_ID; 
            if (cdIdCounter == null) {	
                uhMode = UpdateHandler.INSERT;
            }
            
            uh = new UpdateHandler(ch,
                    uhMode, // mode
                    ii.getIndexTableQName(), // destTableName
                    "cd_invalid,cd_structure", // destColumnName
                    ii.getBaseSchemaName() + "." + ii.getBaseTableName(),
                    ii.getIndexedColumn());
                    
            uh.setEmptyStructuresAllowed(true);
            uh.setIgnoreChemicalTermsExceptions(ii.isSkipAutoCalcCt());
            uh.setLoggingEnabled(false);
            // Additional column 1 defaults to 0; the error paths set it to 1 for rows stored as
            // invalid.
            uh.setValueForAdditionalColumn(1, Integer.valueOf(0), 2);
            
            // SQL tracing stays on for this connection until close turns it off.
            JccConnectionManager.setSqlTrace(ch.getConnection(), true);
        } catch (Exception e) {
        	// On failure the connection is closed directly and ch cleared so close(boolean)
        	// returns early; while uh is still null, the next index call retries the setup.
        	ConnectionHandler tmp = ch;
        	ch = null;
        	if (tmp != null) {
        		tmp.close();
        	}
        	throw e;
        }
    }



    @Override
    public boolean index(String rowid, byte[] structure) throws Exception {
        this.rowid = rowid;
        this.structure = structure;
        
        boolean retValue = true;
        
        if (uh == null) {
        		setUpUpdateHandler();
        }
        
        try {
            prepare();
        } catch (MolFormatException molFormatException) {
            // handleException rethrows in mode "true" and returns true only in mode "false", which
            // makes retValue false; only then is the row swapped for an empty structure with
            // column 1 set to 1 and column 2 cleared. In other modes retValue stays true and
            // execution goes on with the values prepare had already set.
            retValue = !handleException(rowid, structure, molFormatException, ii);
            if (!retValue) {
                // the structure is treated as invalid:
                // it is marked, and an empty structure
                // is inserted instead
                uh.setRowData(uh.createRowData(TableInfo.EMPTY_STRUCTURE_AS_BYTES));
                uh.setValueForAdditionalColumn(1, Integer.valueOf(1), 2);
                uh.setValueForAdditionalColumn(2, null);
            }
            
        }
        
        try
        {
            execute();
            commitMayBe();
            
            return retValue;
        }
        catch (Exception e)
        {
          if (logger.isLoggable(Level.FINE)) { 
             logger.log(Level.FINE,  "error ", e);
          }
        
            // &= keeps a false from the format-error path; unless handleException threw, an empty
            // structure marked invalid is then inserted in place of the failed row.
            retValue &= !handleException(rowid, structure, e, ii);
            
            try
            {
                // store an empty structure marked as invalid instead
                uh.setRowData(uh.createRowData(TableInfo.EMPTY_STRUCTURE_AS_BYTES));
                uh.setValueForAdditionalColumn(1, Integer.valueOf(1), 2);
                uh.setValueForAdditionalColumn(2, null);
                uh.execute();
            }
            catch (Exception e2)
            {
                // null is passed so the message shows "<null>" instead of the original structure.
                retValue &= !handleException(rowid, null, e2, ii);
            }
        }
        return retValue;
    }

    /**
     * With no counter, cdId stays 0 and 0 % commitInterval is 0, so every insert is committed;
     * with a counter and an interval of 1000, commits happen when it reads 1000, 2000 and so on.
     */
    protected void commitMayBe() throws SQLException {
        int cdId;
        if (cdIdCounter != null) {		
            cdId = cdIdCounter.get();
        } else {				
            cdId = 0;
        }
        if (logger.isLoggable(Level.FINEST)) {
        	logger.finest("commitInterval=" + commitInterval + ", cdId=" + cdId);
        }
        if (commitInterval > 0L && cdId % commitInterval == 0L) {	
        			ch.getConnection().commit();
        			if (logger.isLoggable(Level.FINEST)) {
        				logger.finer("Committed");
        			}
        }
    }
    
  protected void prepare() throws Exception
  {
	  if (cdIdCounter != null) {		
          // incrementAndGet runs before use, so the first id is one above the counter's starting
          // value.
          uh.setID(cdIdCounter.incrementAndGet());
      }
      uh.setROWID(rowid);
      uh.setStructure(structure);
      uh.setValueForAdditionalColumn(1, Integer.valueOf(0), 2);
      // structures longer than 2000 bytes are also stored in the second additional column
      if (structure != null && structure.length > 2000) {
              uh.setValueForAdditionalColumn(2, structure);
      } else {
         uh.setValueForAdditionalColumn(2, null);
      }
      uh.setDuplicateFiltering(ii.isDuplicateFiltering());
  }



/** 
 * Records or rethrows an indexing error depending on the error handling mode.
 * @return true if the error handling mode is "false"
 */
    protected static boolean handleException(String rowid, byte[] structure, Exception exception, IndexingInfo ii) throws Exception {

        // The raw structure bytes are decoded with the platform charset for the message, or shown
        // as "<null>".
        String message = "Error while processing ROWID=" + rowid + ": " +
                (exception.getMessage() == null ? "" : exception.getMessage()) +
                ", " + (structure == null ? "<null>" : new String(structure)); 
        
        // In mode "true" every error becomes an exception: format errors a
        // StructureFormatException, duplicates a DuplicateStructureException with the new message,
        // and anything else a plain Exception.
        if (ii.getErrorHandlingMode().equals("true")) {
            if (exception instanceof MolFormatException) {
                throw new StructureFormatException(exception);
            } else if (exception instanceof DuplicateStructureException) {
                throw new DuplicateStructureException(message);
            } else {
                throw new Exception(message);
            }
        }
        
        // Any other mode records the error and lets indexing continue.
        IndexErrorImpl.instance().addError(ii, rowid, message, logger);
        
        return ii.getErrorHandlingMode().equals("false");
    }
    
    
    /**
     * Executes the prepared insert without committing. An ORA-00604 error caused by
     * ORA-00942 is retried a limited number of times.
     *
     * @throws InterruptedException if interrupted while waiting for a retry
     * @throws SQLException if the insert fails or the retries are used up
     * @throws DuplicateStructureException
     */
    protected void execute() throws SQLException, InterruptedException, DuplicateStructureException {
        // Up to six attempts in all: the first and five retries, each after a one-second sleep;
        // the sixth failure is rethrown.
        int maxRetries = 5;
        int retryCount = 0;
        
        int cdId;
        do {
            try {
                cdId = uh.execute(false); // no commit
                // A negative result marks a duplicate of the row whose cd_id is its absolute
                // value; e.g. -42 looks up the rid of cd_id 42 to build the exception.
                if (cdId < 0) {
                    throw (DuplicateStructureException) JCartDml.createDupStructExceptionRowid(getRowidForCdId(-cdId));
                }
                
                if (logger.isLoggable(Level.FINEST)) {
                	logger.finest("Structure executed: " + (structure == null ? "<null>" : new String(structure)));
                }
                
                break;
            } catch (SQLException sqlException) {
                // Only error 604 whose message mentions ORA-00942, or whose chained exception has
                // code 942, is retried; every other SQL error is rethrown at once.
                if (sqlException.getErrorCode() == 604 && (
                		sqlException.getMessage().indexOf("ORA-00942") != -1 ||
                				(sqlException.getNextException() != null && 
                					sqlException.getNextException().getErrorCode() == 942))) {

                    retryCount++;
                    if (retryCount > maxRetries) {
                        throw sqlException;
                    }
                    if (logger.isLoggable(Level.SEVERE)) {
                    	logger.log(Level.SEVERE,
                                retryCount + "th attempt to recover with cdIdCounter="
                                + (cdIdCounter == null ? "<null>" : String.valueOf(cdIdCounter.get())) + " after " +
                                sqlException.getMessage(), sqlException);
                    }

                    Thread.sleep(1000);
                } else { 
                	throw sqlException;
                }
            }
        } while (true);
    }
    
    @Override
    public void close(boolean commit) throws SQLException {
		// Nothing to release if setup never succeeded or close has already run.
		if (ch == null) {
			return;
		}
        // The nested finally blocks run each step even if the one before throws: close the
        // UpdateHandler, commit or roll back, switch tracing off, return the connection.
        try {
  	        uh.close();
  	    } finally { 
  	    	try {
	          	if (commit) {
            			ch.getConnection().commit();
    				} else {
    					ch.getConnection().rollback();
    				}
  	    	} finally {
      	        try {
      	        		JccConnectionManager.setSqlTrace(ch.getConnection(), false);
    	        } finally {
    	            if (ch != null) {
    	                JccConnectionManager.getInstance().close(ch);
    	                // Clearing ch turns a second close into a no-op.
    	                ch = null;
    	            }
    	        }
  	    	}
  	    } 
    }

    /**
     * Looks up the ROWID stored for the given cd_id in the index table
     * @param cdId the cd_id to look up
     * @return the stored ROWID
     * @throws SQLException
     */
    protected String getRowidForCdId(int cdId) throws SQLException {
        String sql = "select rid from " + this.ii.getIndexTableQName() + " where cd_id = " + cdId;
        ResultSet rs = null;
        Statement stmt = ch.getConnection().createStatement();
        try {
            rs = stmt.executeQuery(sql);
            // Assumes a row with this cd_id exists; only its first rid is read.
            rs.next();
            return rs.getString(1);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        }
    }
}
