package beldetia.jchem.cartridge.server.task;

import beldetia.jchem.cartridge.util.JccConfig;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default ServerSide resource supervision. The resource is invalidated 
 * after a given idle timeout.
 */
public abstract class TimedResource 
	implements Resource {

	private static final Logger logger = Logger.getLogger(TimedResource.class.getName());
		
	/**
	 * The global timeout config key in the properties file.
	 */
	public static final String GLOBAL_TIMEOUT_KEY =
	        "scanresult.timeout";
	
	/**
	 * Default created scan results' timeout property value in the properties file in seconds. 
	 * 0 means no timeout.
	 */
	public static final int DEFAULT_GLOBAL_TIMEOUT = 0;

	/**
	 * Registers a resource and sets up a timer for it.
	 * 
	 * @param optionTimout timeout (in seconds) option, specified as execution parameter. 
	 * 		If it is -1, the timeout is read from the config file: an entry named
	 * 		"<i><b>subclass name</b></i>.timeout" (e.g. <code>MatchTable.timeout</code>)
	 * 		or else an entry named "scanresult.timeout" (global timeout).
	 * 		The subclass specific timeout overrides the global value.
	 * 		A timeout that is not positive means no timeout.
	 * @throws IOException
	 */
	protected TimedResource(int optionTimout) throws IOException {
		// The timer is still null while ResourceTimerImpl is being built here; its FINEST logging
		// calls this object's toString.
		this.timer = createTimer(optionTimout);
	}
	
	/**
	 * Cleans up any pending tasks associated with the resource.
	 */
	@Override
	public void dispose() throws Exception {
		// When dispose runs from the expiring task itself, this only cancels the running task and
		// clears it.
		timer.cancel();
	}

	private ResourceTimer createTimer(int optionTimeout) throws IOException {
		int effectiveTimeout = getTimeout(optionTimeout);
		// Zero or negative gives a null-object timer, so touch never throws and the getters return
		// null.
		if (effectiveTimeout <= 0) {
			return createNullTimer();
		}
		return new ResourceTimerImpl(this, effectiveTimeout);
	}

	private int getTimeout(int timeout) throws IOException {
		// Only -1 selects the config lookup; any other value, including -5, is used as is and then
		// means no timeout.
		if (timeout != -1) {
			return timeout;
		}
		return getTimeoutFromConfig();
		}

	/**
	 * @throws IOException if needed config file is not found.
	 */
	private int getTimeoutFromConfig() throws IOException {
		int resourceSpecificTimeout = getResourceSpecificTimeout();
		// A specific value of 0 or more wins, so 0 disables the timeout even if a global one is
		// set; a specific -1 falls back to the global value.
		int timeout = resourceSpecificTimeout > -1 ? resourceSpecificTimeout : getGlobalTimeout();
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Returning " + timeout + "...");
		}
		return timeout;
	}

	/**
	 * @throws IOException if needed config file is not found.
	 */
	private int getGlobalTimeout() 
		throws IOException {
		int timeout = DEFAULT_GLOBAL_TIMEOUT;
		final String s = JccConfig.getInstance().getProperty(GLOBAL_TIMEOUT_KEY);
		if (s != null) {
			// A non-numeric value throws NumberFormatException out of the constructor.
			timeout = Integer.parseInt(s); 
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Returning " + timeout + "...");
		}
		return timeout;
	}
	
	/**
	 * Searches the class name specific timeout key in the properties file.
	 * e.g. "ScanNestedLoopSearchResult.timeout"
	 * 
	 * @return the timeout for the actual search result class (-1, if it is not in the properties file)
	 * @throws IOException if error occurs while searching for the properties file
	 */
    private int getResourceSpecificTimeout() 
    	throws IOException {
		String srName = getClass().getName();
		int lastDotPos = srName.lastIndexOf('.');
		// Uses the simple name of the runtime subclass, e.g. "a.b.MatchTable" gives
		// "MatchTable.timeout"; with no dot, lastIndexOf is -1 and the full name is used.
		final String s = JccConfig.getInstance().getProperty(srName.substring(lastDotPos + 1) + ".timeout");
		if (s == null) {
			return -1;
		}
		return Integer.parseInt(s);
	}
	
	/**
	 * @return a null object resource timer. That is used when no timeout is set.
	 */
	private static ResourceTimer createNullTimer() {
		return new ResourceTimer() {
			@Override
			public void touch() { /* Do nothing */ }
			@Override
			public void cancel() { /* Do nothing */ }
			@Override
			public Integer getTimeout() { return null; }
			@Override
			public Date getLastRescheduleDate() { return null; }
		};
	}
	
	private ResourceTimer timer;
	
	/**
	 * This method is called, when result is used and 
* should reset its idle timeout.
	 */
	protected void touch() {
		timer.touch();
	}

	/**
	 * @return timeout value in seconds
	 */
	public Integer getTimeout() {
		return timer.getTimeout();
	}
	
	/**
	 * @return last rescheduled date
	 */
	public Date getLastRescheduleDate() {
		return timer.getLastRescheduleDate();
	}
	
	@Override
	public String toString() {
		long timeout = -1;
		// Null checks are needed because toString is called while the timer is still being
		// created.
		if (timer != null) {
			Integer to = timer.getTimeout();
			// The null-object timer is shown as -1.
			timeout = (to == null) ? -1 : to;
		}
		Date lastRescheduleDate = null;
		if (timer != null) {
			lastRescheduleDate = timer.getLastRescheduleDate();
		}
		return getClass().getName() + 
			"[super=" + super.toString() + ",timeout=" + timeout + ",lastRescheduled=" + lastRescheduleDate + "]";
	}
	
}
