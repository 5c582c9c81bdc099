package beldetia.marvin.plugin.gui;

import beldetia.marvin.plugin.PluginResult;

import java.awt.Component;

/**
 * Interface for result views. Factory creates the view and calls init before handing it out.
 */
public interface ResultView {

    /**
     * Builds the view of the result.
     *
     * @param parent the parent component
     * @param pr the plug-in result
     */
    public void init(Component parent, PluginResult pr);

    /**
     * Shows the view; the index offsets stacked windows.
     */
    public void showView(int index);
}
