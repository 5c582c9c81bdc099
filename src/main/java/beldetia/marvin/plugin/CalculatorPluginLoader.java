package beldetia.marvin.plugin;

import beldetia.marvin.modules.LicenseManager;

import java.awt.Component;
import java.util.Properties;

/**
 * Calculator plugin loader.
 */
public abstract class CalculatorPluginLoader {

	/**
	 * Passed to the plugin's validate method on every load.
	 */
	private static final String LICENSE_CODE = "&Io-xDq@g>;]YdfbbChH^w#zXS";

	private transient CalculatorPlugin plugin = null;
	private transient Thread thread = null;
	private String title = null;
	private String chartlabel = null;
	private String charttitle = null;


	protected final synchronized void setThread(Thread thread) {
		this.thread = thread;
	}


	protected final synchronized Thread getThread() {
		return thread;
	}


	/**
	 * Holds the lock while it waits for the previous thread to finish; an interrupt is kept
	 * pending until the wait ends.
	 * The next thread becomes current only after that.
	 */
	protected final synchronized void join(Thread next) {
		if (thread != null) {
			boolean interrupted = false;
			while (true) {
				try {
					thread.join();
					break;
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted)
				Thread.currentThread().interrupt();
		}
		thread = next;
	}


	protected void postInit(boolean isAwt) throws PluginException {
	}


	public final void setTitle(String title) {
		this.title = title;
	}


	public final String getTitle() {
		return title;
	}


	public final void setChartLabel(String chartlabel) {
		this.chartlabel = chartlabel;
	}


	public final String getChartLabel() {
		return chartlabel;
	}


	public final void setChartTitle(String charttitle) {
		this.charttitle = charttitle;
	}


	public final String getChartTitle() {
		return charttitle;
	}


	public final boolean hasChart() {
		return chartlabel != null;
	}

	/**
	 * Returns the GUI component of the parameter panel.
	 */
	public abstract Component getParameterPanel();


	/**
	 * Returns the static parameters.
	 *
	 * @see CalculatorPluginLoader#getTemporaryParameters()
	 */
	public abstract Properties getParameters();


	/**
	 * Returns the dynamic parameters from input fields.
	 *
	 * @see CalculatorPluginLoader#getParameters()
	 */
	public abstract Properties getTemporaryParameters();


	/**
	 * Verifies the property values.
	 */
	public boolean verifyParameters() {
		return true;
	}


	public abstract void updateParameters();


	public abstract void reloadParameters();


	/**
	 * Gets the class name of the implemented calculator plugin.
	 * Reconstructs the plugin class name from the class name of
	 * the implemented plugin loader class.
	 */
	protected String getPluginClassName() {
		String clname = getClass().getName();
		// Removes the 6-character "Loader" suffix. Example: MajorMicrospeciesPluginLoader gives
		// MajorMicrospeciesPlugin.
		return clname.substring(0, clname.length() - 6);
	}


	/**
	 * Returns the plugin object.
	 */
	public synchronized CalculatorPlugin getPlugin() throws PluginException {
		// Created lazily on first request; preload creates it eagerly and replaces any earlier
		// instance.
		if (plugin == null)
			plugin = load();
		return plugin;
	}


	/**
	 * Preloads the plugin.
	 */
	protected void preload() throws PluginException {
		plugin = load();
	}


	/**
	 * Loads the implemented plugin.
	 */
	private CalculatorPlugin load() throws PluginException {
		try {
			// LicenseManager.get() runs before the plugin class is loaded.
			LicenseManager.get();
			Class cl = Class.forName(getPluginClassName());
			CalculatorPlugin pl = (CalculatorPlugin)cl.newInstance();
			pl.validate(LICENSE_CODE);
			return pl;
		} catch (ClassNotFoundException e) {
			throw new PluginException(e);
		} catch (InstantiationException e) {
			throw new PluginException(e);
		} catch (IllegalAccessException e) {
			throw new PluginException(e);
		} catch (SecurityException e) {
			throw new PluginException(e);
		} catch (ClassCastException e) {
			throw new PluginException(e);
		}
	}

}
