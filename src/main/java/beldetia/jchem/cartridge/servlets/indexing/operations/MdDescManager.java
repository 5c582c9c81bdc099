/*
 * Manages molecular descriptor (MD) tables tied to a structure index table: it drops one or all of
 * them, creates them from default or supplied parameters and fills them, and adds or deletes named
 * MD configurations. Each public operation takes its own ConnectionHandler from the shared
 * JccConnectionManager and wraps an MDTableHandler around the index table name. It commits on
 * success, rolls back on failure and releases the connection in a finally block. Filling goes
 * through generateStoreMdData, which runs a ConcurrentIndexBuilder whose workers are
 * MdCreationHandler instances reading the rows selected by createStructureGetterSql. When filling
 * fails after tables were created, removeMdTables tries to drop those tables again.
 */
package beldetia.jchem.cartridge.servlets.indexing.operations;

import beldetia.jchem.cartridge.servlets.JccConnectionManager;
import beldetia.jchem.cartridge.servlets.indexing.MdParams;
import beldetia.jchem.cartridge.servlets.indexing.structhandlers.MdCreationHandler;
import beldetia.jchem.cartridge.servlets.indexing.structhandlers.StructHandler;
import beldetia.jchem.cartridge.tunnel.index.CreateMolDescInfo;
import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.jchem.cartridge.tunnel.index.MdManagementInfo;
import beldetia.jchem.db.DatabaseProperties;
import beldetia.jchem.db.MDTableHandler;
import beldetia.jchem.db.TableInfo;
import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MdDescManager {

    private static final Logger logger = Logger.getLogger(MdDescManager.class.getName());

    /**
     * Single access point to the connection manager; every method here fetches and releases its
     * connections through it.
     */
    public static JccConnectionManager cm() {
    	return JccConnectionManager.getInstance();
    }

    /**
     * Deletes the selected Molecular Descriptor Table from the database.
     */
    public static void delMdDesc(MdManagementInfo molDescInfo) throws Exception {
        String idxTableName = molDescInfo.getIndexTableQName();
        ConnectionHandler ch = cm().getConnectionHandler(molDescInfo);   
        try {
            // The last argument is true when the index belongs to a non-JChem table, the same flag
            // every method here derives from isJchemTable.
            MDTableHandler mdTableHandler = new MDTableHandler(ch, idxTableName, !molDescInfo.isJchemTable());
            // getData holds the name of the single descriptor table to drop.
            mdTableHandler.deleteMDTable(molDescInfo.getData());
            ch.getConnection().commit();
        } catch (Throwable e) {
        	ch.getConnection().rollback();
            if (e instanceof Exception) {
                throw (Exception)e;
            } else {
                throw new Exception(e);
            }
        } finally {
            // Runs on both paths, so the connection goes back to the manager even after a rethrow.
            cm().close(ch);
        }
    }


    /**
     * Deletes all Molecular Descriptor Table from the database.
     */
    public static void delAllMdDesc(MdManagementInfo molDescInfo) throws Exception {
        String idxTableName = molDescInfo.getIndexTableQName();
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Deleting all molecular descriptor tables for " + idxTableName + "...");
        }

    	ConnectionHandler ch = cm().getConnectionHandler(molDescInfo);
        try {
            MDTableHandler mdTableHandler = new MDTableHandler(ch, idxTableName, !molDescInfo.isJchemTable());
            String[] mdNames = mdTableHandler.getMolecularDescriptors();
            // A failure on one descriptor is logged and skipped, so the remaining ones are still
            // dropped and the batch is committed.
            for (int i=0; i<mdNames.length; i++) {
                String mdName = mdNames[i];
                try {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("Deleting molecular descriptor " + mdName + "...");
                    }
                    mdTableHandler.deleteMDTable(mdName);
                } catch (Exception e) {
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }
            ch.getConnection().commit();
        } catch (SQLException sqlException) {
        	ch.getConnection().rollback();
            // Only the "is not defined in property table" error is swallowed: it is rolled back,
            // logged at SEVERE, and the method returns normally, while any other SQL error is
            // rethrown to the caller.
            if (sqlException.getMessage().indexOf("is not defined in property table") == -1) {
                throw sqlException;
            } 
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Error while removing descriptor tables", sqlException);
            } 
            return;
        } catch (Throwable e) {
        	ch.getConnection().rollback();
            if (e instanceof Exception) {
                throw (Exception)e;
            } else {
                throw new Exception(e);
            }
        } finally {
            cm().close(ch);
        }
    }


    /**
     * Adds the default Molecular Descriptor to the database.
     */
    public static void addDefaultMd(CreateMolDescInfo molDescInfo) throws Exception {
    	ConnectionHandler ch = cm().getConnectionHandler(molDescInfo);
        MdParams mdParams = null;
        try {
        	// Table creation runs on a separate connection inside createDefaultMdTableStructure
        	// and is committed there, so the table already exists before filling starts on this
        	// connection.
        	mdParams = createDefaultMdTableStructure(molDescInfo);

        	if (logger.isLoggable(Level.FINE)) {
                logger.fine("Processing the following MD name for " + molDescInfo.getIndexTableQName() + ": " +
                        mdParams.getName());
            }

            generateStoreMdData(ch, molDescInfo, new String[]{mdParams.getName()});
            ch.getConnection().commit();
        } catch (Throwable throwable) {
            // mdParams is set only after createDefaultMdTableStructure returned, so cleanup is
            // attempted only for a table that was actually created.
            if (mdParams != null) {
               	MDTableHandler mdTableHandler = new MDTableHandler(
               			ch, molDescInfo.getIndexTableQName(), !molDescInfo.isJchemTable());
                removeMdTables(new MdParams[]{mdParams}, mdTableHandler);
            }
            if (throwable instanceof Exception) {
                throw (Exception)throwable;
            } else {
                throw new Exception(throwable);
            }
        } finally {
        	// This rollback runs on every path, including after the commit on success, so it only
        	// affects work still uncommitted at that point.
        	ch.getConnection().rollback();
        	cm().close(ch);
        }
    }

    /**
     * Autocommit is switched off so the creation is committed explicitly; the returned params
     * carry the name that callers pass on to generateStoreMdData.
     */
    public static MdParams createDefaultMdTableStructure(CreateMolDescInfo molDescInfo) throws Exception {
    	MDTableHandler mdTableHandler = null;
        MdParams params = null;
        Connection conn = null;
    	ConnectionHandler ch = cm().getConnectionHandler(molDescInfo);

        try {
        	conn = ch.getConnection();
            conn.setAutoCommit(false);
        	mdTableHandler = new MDTableHandler(ch, molDescInfo.getIndexTableQName(), !molDescInfo.isJchemTable());
        	params = MdParams.createDefaultMdConf(molDescInfo.getMdDescParams());
            mdTableHandler.createMDTable(params.getName(), params.getType(), params.getSettings(), params.getComment(), true);
            conn.commit();
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Created MD name " + molDescInfo.getIndexTableQName() + ": " +
                        params.getName());
            }
        } catch (Throwable throwable) {
        	if (conn != null) {
        		conn.rollback();
        	}
        	// Both must exist to know which table to drop; if createDefaultMdConf itself failed,
        	// nothing was created and nothing is removed.
        	if (params!= null && mdTableHandler != null) {
            	removeMdTables(new MdParams[]{params}, mdTableHandler);
            }
	        if (throwable instanceof Exception) {
                throw (Exception)throwable;
            } else {
                throw new Exception(throwable);
            }
        } finally {
        	cm().close(ch);
        }
        return params;
    }

    /**
     * Adds the Molecular Descriptor to the database.
     */
    public static void addMd(CreateMolDescInfo molDescInfo) throws Exception {
        String idxTableName = molDescInfo.getIndexTableQName();
        MdParams[] mdParamsArray = null;
        MDTableHandler mdTableHandler = null;
    	ConnectionHandler ch = cm().getConnectionHandler(molDescInfo);

        try {
        	Connection conn = ch.getConnection();
            conn.setAutoCommit(false);
            mdTableHandler = new MDTableHandler(ch, idxTableName, !molDescInfo.isJchemTable());
            // All descriptor definitions are extracted from getMdDescParams, and their tables are
            // created in one transaction committed before filling begins.
            mdParamsArray = MdParams.extractInstanceArray(ch.getConnection(), molDescInfo.getMdDescParams(), true);
            for (int i=0; i<mdParamsArray.length; i++) {
                mdParamsArray[i].createMdTable(mdTableHandler);
            }
            // Committing here makes the tables durable before the long fill; if filling fails, the
            // catch drops them again through removeMdTables.
            conn.commit();

            // The buffer is created only when FINE is enabled and joins all names into one log
            // line, e.g. "Processing the following MD name for S.T_IDX: md1, md2"; it stays null
            // otherwise and nothing is logged.
            StringBuffer debugBuffer = null;
            String[] mdNames = new String[mdParamsArray.length];
            for (int i=0; i<mdParamsArray.length; i++) {
                mdNames[i] = mdParamsArray[i].getName();
				if (logger.isLoggable(Level.FINE)) {
					if (debugBuffer == null) {
						debugBuffer = new StringBuffer("Processing the following MD name for " +
								molDescInfo.getIndexTableQName() + ": ");
					} else {
						debugBuffer.append(", ");
					}
					debugBuffer.append(mdNames[i]);
				}
            }
            if (debugBuffer != null) {
                logger.fine(debugBuffer.toString());
            }

            generateStoreMdData(ch, molDescInfo, mdNames);
            ch.getConnection().commit();
        } catch (Throwable throwable) {
        	ch.getConnection().rollback();
            if (mdParamsArray != null && mdTableHandler != null) {
                removeMdTables(mdParamsArray, mdTableHandler);
            }
            if (throwable instanceof Exception) {
                throw (Exception)throwable;
            } else {
                throw new Exception(throwable);
            }
        } finally {
            cm().close(ch);
        }
    }
    
    /**
     * Each worker the builder creates gets its own MdCreationHandler, but all of them share the
     * same mdNames and the same rCounter. After the build, the validity timestamp of the index
     * table is reset through DatabaseProperties and committed on ch.
     */
    public static void generateStoreMdData(ConnectionHandler ch, final IndexingInfo molDescInfo, final String[] mdNames) throws Exception {
    	final AtomicInteger rCounter = new AtomicInteger();
        final ConcurrentIndexBuilder cib = new ConcurrentIndexBuilder(molDescInfo.getSessionInfo().getUserName(), 
				molDescInfo.getThreadCount(), molDescInfo.getErrorHandlingMode()) {

			@Override
			protected StructHandler createStructIndexer() throws Exception {
				return new MdCreationHandler(molDescInfo, mdNames, rCounter);
			}
        };
        
        cib.build(ch, createStructureGetterSql(ch, molDescInfo),null, molDescInfo);
        
        DatabaseProperties dbProp = new DatabaseProperties(ch, true);
        TableInfo.resetTableValidityTimestamp(dbProp, molDescInfo.getIndexTableQName());
        ch.getConnection().commit();
    }

    /**
     * Adds the MD configuration to the database.
     */
    public static void addMdConf(MdManagementInfo mdInfo) throws Exception {
        String idxTableName = mdInfo.getIndexTableQName();
        MdParams[] mdParamsArray = null;
        MDTableHandler mdTableHandler = null;
        ConnectionHandler ch = cm().getConnectionHandler(mdInfo);

        try {
        	Connection conn = ch.getConnection();
            conn.setAutoCommit(false);
            mdTableHandler = new MDTableHandler(ch, idxTableName, !mdInfo.isJchemTable());
            // getData has the form "mdName:locator", split at the first colon; e.g. "Md1:cfgA"
            // gives mdName "Md1" and locator "cfgA". Without a colon indexOf gives -1, substring
            // throws, and the catch rolls back and rethrows.
            int colPos = mdInfo.getData().indexOf(':');
            String mdName = mdInfo.getData().substring(0, colPos);
            String definitionLocator = mdInfo.getData().substring(colPos + 1);
            mdParamsArray = MdParams.extractInstanceArray(ch.getConnection(), definitionLocator, false);
            for (int i=0; i<mdParamsArray.length; i++) {
            	// Each extracted definition is stored as a configuration under mdName, keyed by
            	// the definition's own name, and all of them are committed together.
            	mdTableHandler.setMDConfig(mdName, mdParamsArray[i].getName(), mdParamsArray[i].getSettings());
            }
            conn.commit();
        } catch (Throwable throwable) {
        	ch.getConnection().rollback();
            if (throwable instanceof Exception) {
                throw (Exception)throwable;
            } else {
                throw new Exception(throwable);
            }
        } finally {
            cm().close(ch);
        }
    }


    /**
     * Deletes the Molecular Descriptor Configuration from the database.
     */
    public static void delMdConf(MdManagementInfo mdInfo) throws Exception {
        String idxTableName = mdInfo.getIndexTableQName();
        MDTableHandler mdTableHandler = null;
        ConnectionHandler ch = cm().getConnectionHandler(mdInfo);   

        try {
        	Connection conn = ch.getConnection();
            conn.setAutoCommit(false);
            mdTableHandler = new MDTableHandler(ch, idxTableName, !mdInfo.isJchemTable());
            // Same split at the first colon as in addMdConf, here "mdName:configName".
            int colPos = mdInfo.getData().indexOf(':');
            String mdName = mdInfo.getData().substring(0, colPos);
            String configName = mdInfo.getData().substring(colPos + 1);
            mdTableHandler.deleteMDConfig(mdName, configName);
            conn.commit();
        } catch (Throwable throwable) {
            ch.getConnection().rollback();
        	if (throwable instanceof Exception) {
                throw (Exception)throwable;
            } else {
                throw new Exception(throwable);
            }
        } finally {
            cm().close(ch);
        }
    }

    /**
     * Tries to remove MDTables after an error.
     */
    private static void removeMdTables(MdParams[] mdParamsArray, MDTableHandler mdTableHandler) {
        // Each deletion is attempted independently and a failure is only logged, so the exception
        // that caused the cleanup is the one the caller finally sees.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Trying to remove MDTables after error in generating descriptors...");
        }
        for (MdParams mdParam : mdParamsArray) {
            String mdName = mdParam.getName();
            try {
                mdTableHandler.deleteMDTable(mdName);
            } catch (Throwable e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "Error while trying to remove table for " + mdName + ": " +
                            e.getMessage());
                }
            }

        }
    }

    /**
     * For a non-JChem table, the base table and the index table are joined on rid = ROWID. For
     * example, base S.T, column C and index S.T_IDX give "SELECT S.T_IDX.cd_id, S.T.C FROM S.T,
     * S.T_IDX where S.T_IDX.rid = S.T.ROWID". A JChem table is read directly as cd_id plus the
     * indexed column. Names are concatenated unquoted.
     */
    private static String createStructureGetterSql(ConnectionHandler ch, IndexingInfo molDescInfo) throws Exception {
        String qryForIds = null;
        if (!molDescInfo.isJchemTable()) {
             String baseTblQName = molDescInfo.getBaseSchemaName() + "." + molDescInfo.getBaseTableName();
             String idxColName = molDescInfo.getIndexedColumn();
             String idxTblQName = molDescInfo.getIndexTableQName();
             qryForIds = "SELECT " + idxTblQName + ".cd_id, " + baseTblQName + "."
                     + idxColName + " FROM " + baseTblQName + ", " + idxTblQName + " where " + idxTblQName
                     + ".rid = " + baseTblQName + ".ROWID";
         }  else {
            qryForIds = "SELECT cd_id, " + molDescInfo.getIndexedColumn() + " FROM " + molDescInfo.getIndexTableQName();
         }
        return qryForIds;
    }

}
