/*
 * Base for index tasks run as remote tasks: executeSynch gets a connection handler, opens a
 * client-side session and metadata helper, runs the subclass's executePayLoad, then commits. If
 * the payload or commit throws, the work is rolled back, and the handler is closed through the
 * connection manager in every case. getIndexDescriptor reads through dbSession, so it works only
 * once executeSynch has set the session.
 */
package beldetia.jchem.cartridge.servlets.indexing.operations;

import beldetia.jchem.cartridge.JcMetaDataFunctions;
import beldetia.jchem.cartridge.dbsession.ClientSideSession;
import beldetia.jchem.cartridge.dbsession.DbSession;
import beldetia.jchem.cartridge.rmi.impl.RemoteTask;
import beldetia.jchem.cartridge.servlets.JccConnectionManager;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.util.ConnectionHandler;

import java.io.IOException;
import java.util.logging.Logger;

abstract class JCartIndexBase extends RemoteTask {
	protected IndexingInfo ii;
	protected JcMetaDataFunctions metaData;
	protected ConnectionHandler ch;
	protected DbSession dbSession;

	private static final Logger logger = Logger.getLogger(JCartIndexBase.class.getName());
	protected JCartIndexDescriptor idxDesc;
	
	/**
	 * Creates a new instance
	 * @param ii
	 */
	public JCartIndexBase(IndexingInfo ii) throws IOException {
		// The timeout is computed statically because no instance fields exist yet during the super
		// call.
		super(ii.getSessionInfo(), ii.getUserAssignedId(), ii.toString(), getIndexResultTimeout(ii));
		this.ii = ii;
	}

	@Override
	public Long getMemoryUsage() throws Exception {
		return null;
	}

	public static int getIndexResultTimeout(IndexingInfo indexingInfo) {
		return -1;
	}

	protected void executeSynch() throws Exception {
		// Stays false if executePayLoad or commit throws; even a failing rollback still reaches
		// the inner finally that closes the handler.
		boolean committed = false;
		ch = JccConnectionManager.getInstance().getConnectionHandler(ii);
		try {
			dbSession = new ClientSideSession(ch.getConnection());
			metaData = new JcMetaDataFunctions(dbSession);

			executePayLoad();

			ch.getConnection().commit();
			committed = true;
		} finally {
			try {
				if (! committed) {
					ch.getConnection().rollback();
				}
			} finally {
				JccConnectionManager.getInstance().close(ch);
			}
		}
	}

	protected JCartIndexDescriptor getIndexDescriptor() throws Exception {
		// Loaded once and cached; a null result would be fetched again on each call.
		if (idxDesc == null) {
			idxDesc = JCartIndexDescriptor.get(dbSession, ii);
		}
		return idxDesc;
	}

	protected abstract void executePayLoad() throws Exception;

}
