package beldetia.jchem.cartridge.servlets.indexing.operations;

import beldetia.jchem.cartridge.tunnel.index.IndexingInfo;
import beldetia.jchem.cartridge.util.JccConfig;
import beldetia.util.concurrent.workunitmgmt.WorkUnitManager;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class JCartIndexBaseAsync extends JCartIndexBase {
	/**
	 * Logger for this class.
	 */
	private static final Logger logger = Logger.getLogger(JCartIndexBaseAsync.class.getName());

	/*------------------------------------------------------------------------*\
	 *								 Variables
	 *------------------------------------------------------------------------*/

	/* Total amount of work, computed when asynchronous execution starts. */
	private int totalwork;
	private boolean ended;
	private Future<Exception> synchFuture;

	/*------------------------------------------------------------------------*\
	 *								 Construction
	 *------------------------------------------------------------------------*/

	/**
	 * Constructs a new instance.
	 * @param ii
	 */
	public JCartIndexBaseAsync(IndexingInfo ii) throws IOException {
		super(ii);
	}

	/*------------------------------------------------------------------------*\
	 *							   Property methods
	 *------------------------------------------------------------------------*/

	//{{{ Property methods

	//<editor-fold defaultstate="collapsed" desc="Property methods">

	protected abstract int calcTotalWork() throws Exception;

	public abstract int getSofar();

	public abstract String getOpName();

	public int getTotalWork() {
		return totalwork;
	}

	@Override
	public synchronized boolean isEnded() {
		return ended;
	}

	//</editor-fold>

	//}}} Property methods

	/*------------------------------------------------------------------------*\
	 *								 Public methods
	 *------------------------------------------------------------------------*/

	//{{{ Public methods

	//<editor-fold defaultstate="collapsed" desc="Public methods">

	/**
	 * Waits for the asynchronous execution to end, at most for the refresh period.
	 * @throws Exception the exception of the ended asynchronous execution, if any
	 * @return true if the execution has ended.
	 */
	public synchronized boolean waitForRefresh() throws Exception {
		if (ended) {
			Exception e = synchFuture.get();
			if (e != null) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest(e.getMessage());
				}
				throw e;
			}
			return true;
		}
		wait(ii.getRefreshPeriod());
		return false;
	}

	/**
	 * Executes the indexing operation, asynchronously if so configured.
	 * 
	 * @return true if it has ended after this call.
	 * @throws Exception if an error occurs
	 */
	public final boolean executeAsynch() throws Exception {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Changing longop values: totalwork=" + totalwork + ".");
		}
		boolean asynch = JccConfig.getInstance().getBoolean(
				"beldetia.jchem.cartridge.indexingIsAsynch", true);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("asynch=" + asynch);
		}
		if (asynch) {
			totalwork = calcTotalWork();
			ended = false;
			synchFuture = WorkUnitManager.getInstance().submit(new Callable<Exception>() {
				@Override
				public Exception call() {
					try {
						executeSynch();
						return null;
					} catch (Exception ex) {
						if (logger.isLoggable(Level.SEVERE)) {
							logger.log(Level.SEVERE, ex.getMessage(), ex);
						}
						return ex;
					} finally {
						notifyAllOnComplete();
					}
				}
			});
			return false;
		}
		try {
			executeSynch();
		} finally {
			dispose();
		}
		return true;
	}

	//</editor-fold>

	//}}} Public methods

	/*------------------------------------------------------------------------*\
	 *								Private methods
	 *------------------------------------------------------------------------*/

	/**
	 * Marks the execution as ended and wakes up the waiting threads.
	 */
	private synchronized void notifyAllOnComplete() {
		ended = true;
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("about to notifyAll()...");
		}
		notifyAll();
	}
}
