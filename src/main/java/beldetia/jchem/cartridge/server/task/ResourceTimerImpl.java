package beldetia.jchem.cartridge.server.task;

import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ResourceTimer implementation invalidates the encapsulated resource 
 * when timeout occurs.
 *
 */
public class ResourceTimerImpl implements ResourceTimer {

	private static final Logger logger = Logger.getLogger( ResourceTimerImpl.class.getName() );
	
	/**
	 * Daemon timer, so a pending timeout never keeps the JVM alive; each instance owns its own
	 * timer thread.
	 */
	private Timer timer = new Timer(true);

	private Resource resource;
	
	private Date lastRescheduleDate;
	
	private int idleTimeout;
	
	/**
	 * Null only after cancel() or expiry; touch() then throws instead of rescheduling.
	 */
	private volatile TimerTask currentTask;
	
	/**
	 * Creates a new ResourceTimer Object. 
	 * It schedules a timeout task for the specified resource.
	 * @param resource the resource to be invalidated.
	 * @param idleTimeout timeout in seconds, must be positive.
	 */
	public ResourceTimerImpl(Resource resource, int idleTimeout) throws IOException {
		this.resource = resource;
		if (idleTimeout <= 0) {
			throw new IllegalArgumentException("Invalid timeout value: " + idleTimeout);
		}
		this.idleTimeout = idleTimeout;
		scheduleForTimeout();
	}

	/**
	 * Sets up a timeout task for the encapsulated resource.
	 */
	private void scheduleForTimeout() {
		// At most one live task per timer; callers must cancel and clear the current task before
		// calling this.
		if (currentTask != null) {
			throw new IllegalStateException(this + " has a pending timer task");
		}
		currentTask = new TimerTask() {
			@Override
			public void run() {
				synchronized (ResourceTimerImpl.this) {
					if (currentTask != this) {
						return;
					}
					currentTask = null;
					timer.cancel();
				}
				if (logger.isLoggable(Level.INFO)) {
					logger.info("Timer (timeout=" + idleTimeout + " for " + resource + " expired!");
				}
				try {
					resource.dispose();
					if (logger.isLoggable(Level.INFO)) {
						logger.info(resource + " disposed as a result of timeout.");
					}
				} catch (Throwable t) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, "Error while disposing " + resource, t);
					}
				}
			}
		};
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Scheduling timer task for " + resource + " for " + idleTimeout + " seconds...");
		}
		// Seconds to milliseconds, e.g. 30 becomes 30000.
		timer.schedule(currentTask, idleTimeout * 1000);
		// Records when the countdown restarted, not when it will fire.
		lastRescheduleDate = GregorianCalendar.getInstance().getTime();
	}
	

	/**
	 * Synchronized so cancel-and-reschedule is atomic against concurrent touch, cancel and date
	 * reads.
	 */
	private synchronized void touch(boolean reschedule) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Trying to cancel timer task for " + resource + " (reschedule=" + reschedule + ")...");
		}
		if (currentTask == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(this + " has no pending timer tasks anymore");
			}
			if (reschedule) {
				throw new IllegalStateException("Results are already unavailable (possibly due to idle timeout)");
			}
			return;
		}
		// Must cancel and clear before scheduleForTimeout, which rejects a pending task.
		currentTask.cancel();
		currentTask = null;
		if (reschedule) {
			scheduleForTimeout();
			return;
		}
		timer.cancel();
	}
	
	/**
	 * This method is called, when the encapsulated resource is used and 
	 * should reset its idle timeout.
	 */
	@Override
	public void touch() {
		touch(true);
	}
	
	/**
	 * Cancels the pending timeout task for the encapsulated resource.
	 */
	@Override
	public void cancel() {
		touch(false);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("lastRescheduled=").append(lastRescheduleDate);
		sb.append(", timeout=").append(idleTimeout);
		return sb.toString();
	}
	
	/**
	 * @return timeout value in seconds
	 */
	@Override
	public Integer getTimeout() {
		return idleTimeout;
	}
	
	/**
	 * @return last rescheduled date (touch date)
	 */
	@Override
	public synchronized Date getLastRescheduleDate() {
		return lastRescheduleDate;
	}

}
