package beldetia.jchem.cartridge.server.task;

import java.util.Date;

/**
 * ResourceTimer implementation invalidates the encapsulated resource when timeout occurs.
 */
public interface ResourceTimer {

	/**
	 * Touches the encapsulated resource.
	 */
	public abstract void touch();
	
	/**
	 * Cancels the encapsulated resource.
	 */
	public abstract void cancel();
	
	/**
	 * @return timeout in seconds or null if the resource timer is in "null object" state
	 */
	public abstract Integer getTimeout();
	
	/**
	 * @return last touch date, or null if the resource timer is in "null object" state
	 */
	public abstract Date getLastRescheduleDate();
}
