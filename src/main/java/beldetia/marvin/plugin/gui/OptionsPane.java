package beldetia.marvin.plugin.gui;

import beldetia.marvin.plugin.CalculatorPluginLoader;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.util.CallbackIface;

import java.awt.Component;

/**
 * Interface for plug-in options panes. Factory creates the pane and calls init before handing it
 * out.
 */
public interface OptionsPane {

    /**
     * Builds the pane of the loader's parameters.
     *
     * @param loader the plug-in loader
     * @param parent the parent component
     * @param manager the host that runs the plug-in ("runPluginDisplay")
     */
    public void init(CalculatorPluginLoader loader, Component parent, CallbackIface manager)
        throws PluginException;

    public CalculatorPluginLoader getLoader();

    /** Whether the chart is to be displayed. */
    public boolean displayChart();

    public boolean isSeparateThread();

    public boolean isSeparateWindow();
}
